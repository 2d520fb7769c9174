package com.fenrorex.ai.local.synch

import com.fenrorex.ai.local.entity.Packet
import com.fenrorex.ai.local.entity.PacketBody
import com.fenrorex.universal.entity.http.BaseMsg
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.http.HttpModel
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface IService {

    @POST("/mono-biz-app/translation/confOfflinePackage")
    fun synchLocalPack(@Body msg: BaseMsg<PacketBody>): Observable<BaseReply<List<Packet>>>

    companion object {

        // The leading slash in the POST path resolves from the host root, so the webapi segment of
        // this base URL is dropped.
        // setting offline.pack.server points it at a stand-in server
        fun build(): IService = HttpModel.getRetrofitAsGsonAndRxJava(System.getProperty("offline.pack.server", "https://www.service.example") + "/webapi/").create(IService::class.java)
    }
}

/*
 * Declares a multipart upload endpoint for log files, with a companion that builds it. The JSON
 * description travels as a "description" part next to the file part.
 */
package com.fenrorex.universal.logger

import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.http.HttpModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface IUpload {

    @POST(value = "/mono-biz-app/devicelog/upfile.shtml")
    @Multipart
    fun upload(@Part("description") body: RequestBody, @Part part: MultipartBody.Part): Observable<BaseReply<String>>

    companion object {

        fun getService(): IUpload {
            // The server root comes from the system property "educate.log.server", with a fixed
            // fallback. Each call builds a new service.
            return HttpModel.getRetrofitAsGsonAndRxJava(System.getProperty("educate.log.server", "https://www.logs.example") + "/webapi/").create(IUpload::class.java)
        }
    }
}

package com.fenrorex.universal.download

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Streaming
import retrofit2.http.Url

interface IService {

    /**
     * Streaming keeps Retrofit from buffering the whole body in memory. The response tells a
     * part (206) from the whole file (200).
     */
    @Streaming
    @GET
    fun download(@Header("RANGE") range: String,
                 @Url url: String): Observable<Response<ResponseBody>>

}

/*
 * Retrofit service for the GET translate endpoint; Creator builds a new instance on its base URL
 * through the shared HttpModel Retrofit factory.
 */
package com.fenrorex.microsoft.translate

import com.fenrorex.universal.http.HttpModel
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap

interface IService {

    @GET("V2/Http.svc/Translate?")
    fun translate(@QueryMap params: Map<String, String>): Call<ResponseBody>

    object Creator {
        internal fun newService(): IService = HttpModel.getRetrofit("https://api.microsofttranslator.com")
                .create(IService::class.java)
    }
}

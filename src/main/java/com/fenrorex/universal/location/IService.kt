/*
 * Builds a Retrofit client for two endpoints and wraps it behind one interface. getLocation
 * returns a plain Call that the caller must execute or enqueue, while getLangConfig posts a
 * request body and returns an RxJava Observable of a BaseReply. Both depend on Creator attaching a
 * Gson converter and an RxJava2 call adapter.
 */
package com.fenrorex.universal.location

import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.location.LangCfgRequestBody
import com.fenrorex.universal.entity.location.LangCfgResponseBody
import com.fenrorex.universal.entity.location.Location
import com.fenrorex.universal.gson.GsonFactory
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface IService {
    @GET("json")
    fun getLocation(): Call<Location>

    @POST("mono-biz-app/translation/translationLanguageFile")
    fun getLangConfig(@Body body: LangCfgRequestBody): Observable<BaseReply<LangCfgResponseBody>>


    object Creator {
        internal fun newService(baseUrl: String): IService {
            val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
            // Connect and read timeouts are each 6 * 1000 = 6000 ms. OkHttp may retry a request
            // after a connection failure.
            val okHttpClient = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout((6 * 1000).toLong(), TimeUnit.MILLISECONDS)
                    .readTimeout((6 * 1000).toLong(), TimeUnit.MILLISECONDS)
                    .build()
            val retrofitBuilder = Retrofit.Builder().client(okHttpClient).baseUrl(baseUrl)
                    .addConverterFactory(gsonConverterFactory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            return retrofitBuilder.build().create(IService::class.java)
        }
    }
}

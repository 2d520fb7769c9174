/*
 * Builds Retrofit instances on OkHttp clients that share one setup: retry on connection failure, a
 * 3-second connect timeout, 6-second read and write timeouts, and a logging interceptor. Each
 * Retrofit factory method builds a new client through createOkHttpClient unless the caller passes
 * one in. The variants differ only in whether they add a Gson converter and an RxJava 2 call
 * adapter. Debug clients log full request and response bodies; release clients log nothing.
 */
package com.fenrorex.universal.http

import com.fenrorex.universal.gson.GsonFactory
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object HttpModel {
    /**
     * No converter is added here or in getRetrofit, so their services can only use Retrofit's
     * built-in body types.
     */
    fun getRetrofitAsDebug(baseUrl: String): Retrofit {
        val okHttpClientAsTest = getOkHttpClientAsDebug()
        return Retrofit.Builder().client(okHttpClientAsTest).baseUrl(baseUrl).build()
    }

    fun getRetrofit(baseUrl: String): Retrofit {
        val okHttpClientAsRelease = getOkHttpClient()
        return Retrofit.Builder().client(okHttpClientAsRelease).baseUrl(baseUrl).build()
    }

    fun getRetrofitAsGson(baseUrl: String): Retrofit {
        val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
        val okHttpClientAsRelease = getOkHttpClient()
        return Retrofit.Builder().client(okHttpClientAsRelease).baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).build()
    }

    /**
     * Service methods may return RxJava 2 types as well as Call, and their bodies are parsed by
     * Gson.
     */
    fun getRetrofitAsGsonAndRxJava(baseUrl: String): Retrofit {
        val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
        val okHttpClientAsRelease = getOkHttpClient()
        return Retrofit.Builder().client(okHttpClientAsRelease).baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }

    /**
     * Uses the supplied client instead of building one, for example a debug client from
     * getOkHttpClientAsDebug.
     */
    fun getRetrofitAsGsonAndRxJava(baseUrl: String, client: OkHttpClient): Retrofit {
        val gsonConverterFactory = GsonConverterFactory.create(GsonFactory.newGson())
        return Retrofit.Builder().client(client).baseUrl(baseUrl).addConverterFactory(gsonConverterFactory).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build()
    }

    fun getOkHttpClientAsDebug(): OkHttpClient {
        return createOkHttpClient(true)
    }

    fun getOkHttpClient(): OkHttpClient {
        return createOkHttpClient(false)
    }

    private fun createOkHttpClient(debug: Boolean): OkHttpClient {
        val logInterceptor = HttpLoggingInterceptor()
        // With debug false the interceptor stays in the chain but logs nothing.
        logInterceptor.level = if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        val client = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(logInterceptor)
                .connectTimeout(3000, TimeUnit.MILLISECONDS)
                .readTimeout(6000, TimeUnit.MILLISECONDS)
                .writeTimeout(6000, TimeUnit.MILLISECONDS)
                .build()
        return client
    }
}

/*
 * Lazily builds one shared Retrofit client and YouDaoService proxy, and exposes a single OCR call
 * that posts a form and returns an RxJava Observable. ocr asks getService, which asks getRetrofit
 * on first use. Both getters are static synchronized on the class, so concurrent first calls
 * create one instance of each, and later calls reuse them.
 */
package com.fenrorex.monoocr.api;

import com.fenrorex.monoocr.entity.YouDaoOcrResult;
import com.fenrorex.universal.gson.GsonFactory;

import io.reactivex.Observable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class YouDaoOcrApi
{
    private static Retrofit retrofit;
    private static YouDaoService service;

    /**
     * Built once with BASIC logging, retry on connection failure, a 6 s connect timeout, 15 s read
     * and write timeouts, the Gson from GsonFactory.getGson() and the RxJava 2 call adapter.
     */
    private static synchronized Retrofit getRetrofit()
    {
        if(retrofit == null) {
            HttpLoggingInterceptor logger = new HttpLoggingInterceptor();
            logger.setLevel(HttpLoggingInterceptor.Level.BASIC);
            GsonConverterFactory factory = GsonConverterFactory.create(GsonFactory.getGson());
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(logger)
                    .retryOnConnectionFailure(true)
                    .connectTimeout(6, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
            retrofit = new Retrofit.Builder().client(client)
                    // setting educate.scene.server points it at a stand-in server
                    .baseUrl(System.getProperty("educate.scene.server", "https://openapi.youdao.com") + "/")
                    .addConverterFactory(factory)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    private static synchronized YouDaoService getService() {
        if(service == null) {
            service = getRetrofit().create(YouDaoService.class);
        }
        return service;
    }

    /**
     * The Observable is cold, so no request is sent until someone subscribes. Threading is left to
     * the subscriber.
     */
    public static Observable<YouDaoOcrResult> ocr(Map<String,String> map) {
        return getService().ocrByForm(map);
    }
}

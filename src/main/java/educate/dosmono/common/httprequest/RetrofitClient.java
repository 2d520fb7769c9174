/*
 * Builds two lazily created Retrofit clients on one base URL, both decoding with the GsonFactory2
 * Gson and returning RxJava 2 Observables. getRetrofit makes the main client with a 10 MiB disk
 * cache, persistent cookies, cacheInterceptor and 10-second timeouts. getRetrofitWithTimeout
 * reuses that client's cache and rebuilds its own client whenever a different timeout is asked
 * for. Both pass their builders through configureClient, and both hold the class lock while
 * reading or replacing the static fields.
 */
package educate.dosmono.common.httprequest;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.httprequest.converter.GsonFactory2;
import educate.fenrorex.common.util.NetworkUtils2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * retrofit基本配置
 */
public class RetrofitClient {
    /**
     * Main client, built once by getRetrofit; getRetrofitWithTimeout reads its cache from it.
     */
    private static Retrofit retrofit;
    private static Retrofit retrofitWithTimeout;
    /**
     * Milliseconds used for the last build of retrofitWithTimeout; the first call builds
     * regardless of this starting value because that client is still null.
     */
    private static long timeout = 10000;

    public static final MediaType multipartMediaType = MediaType.parse("multipart/form-data");
    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");

    public static Retrofit getRetrofit() {
        synchronized (RetrofitClient.class) {
            if (retrofit == null) {
                // The cache sits in the app cache directory under httpclient, capped at 10 * 1024
                // * 1024 = 10,485,760 bytes.
                File file = new File(EducateApp.getInstance().getCacheDir(), "httpclient");
                Cache cache = new Cache(file, 10 * 1024 * 1024);
                // Cookies are held in memory by SetCookieCache and written through to
                // SharedPreferences, so they survive app restarts.
                PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(EducateApp.getInstance()));

                // Every timeout is 10 * 1000 = 10,000 ms; cacheInterceptor is added before
                // configureClient adds its own, and OkHttp runs interceptors in the order added.
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .cache(cache)//缓存
                        .cookieJar(cookieJar)
                        .addInterceptor(cacheInterceptor)
                        .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true);

                configureClient(builder);

                // Retrofit requires the base URL to end in a slash; relative @Url values resolve
                // against biz-app/.
                retrofit = new Retrofit.Builder()
                        .baseUrl("https://api.service.example/biz-app/")
                        .client(builder.build())
                        .addConverterFactory(GsonConverterFactory.create(GsonFactory2.getGson()))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
            }
            return retrofit;
        }
    }

    /**
     * Calls getRetrofit while already holding the class lock; Java locks are reentrant, so this
     * does not block.
     */
    public static Retrofit getRetrofitWithTimeout(long millisecond) {
        synchronized (RetrofitClient.class) {
            // Calls with 5000, 5000, then 8000 build twice: the second call reuses the client, the
            // third replaces it.
            if (retrofitWithTimeout == null || timeout != millisecond) {
                timeout = millisecond;
                // The one cache that getRetrofit opened on the "httpclient" folder is shared.
                Cache cache = ((OkHttpClient) getRetrofit().callFactory()).cache();
                // A separate jar instance, built the same way as in getRetrofit.
                PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new SharedPrefsCookiePersistor(EducateApp.getInstance()));

                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .cache(cache)//缓存
                        .cookieJar(cookieJar)
                        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true);

                // No cacheInterceptor is added to this builder, so configureClient's interceptor
                // is the only one.
                configureClient(builder);

                retrofitWithTimeout = new Retrofit.Builder()
                        .baseUrl("https://api.service.example/biz-app/")
                        .client(builder.build())
                        .addConverterFactory(GsonConverterFactory.create(GsonFactory2.getGson()))
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build();
            }
            return retrofitWithTimeout;
        }
    }

    private static void configureClient(OkHttpClient.Builder builder) {
        // The setting "educate.server" (e.g. http://127.0.0.1:8080) sends each request to that
        // server in place of the host written in its URL; unset, or for a request already sent to
        // this machine (loopback, such as the robot chat server's setting), the address stays as written.
        builder.addInterceptor(chain -> {
            // The property is read on every request, so setting or clearing it takes effect
            // without rebuilding either client; HttpUrl.parse returns null for the empty default
            // or any text that is not an http or https URL.
            okhttp3.HttpUrl server = okhttp3.HttpUrl.parse(System.getProperty("educate.server", ""));
            okhttp3.HttpUrl url = chain.request().url();
            return chain.proceed(server == null || url.host().matches("127\\..*|localhost|::1") ? chain.request() : chain.request().newBuilder().url(url.newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
        });
    }

    /**
     * 实现缓存拦截器
     */
    private static final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            // Offline, the request is forced onto the cache, so OkHttp answers only from stored
            // responses and does not try the network.
            if (!NetworkUtils2.isNetworkAvailable(EducateApp.getInstance())) {
                //无网络时修改请求的缓存策略
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            Response response = chain.proceed(request);
            // Connectivity is checked again after the call instead of reusing the first result, so
            // the two checks can differ if the network changed meanwhile.
            if (NetworkUtils2.isNetworkAvailable(EducateApp.getInstance())) {
                int maxAge = 0;
                //如果有网络，缓存数据
                return response.newBuilder().header("Cache-Control", "public" + " ,max-age=" + maxAge)
                        .removeHeader("Pragma").build();
            } else {
                // Offline, max-stale is 60 * 60 * 24 = 86,400 seconds.
                int maxStale = 60 * 60 * 24;
                //如果没有网络，取缓存数据，这里设置缓存时间为86400秒，1天
                return response.newBuilder().header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                        .removeHeader("Pragma").build();
            }
        }
    };
}

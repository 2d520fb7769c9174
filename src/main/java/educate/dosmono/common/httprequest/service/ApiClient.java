/*
 * Second Retrofit setup, used by PostPresenter, that sends JSON strings and multipart file uploads
 * through UploadService. getRetrofit builds one client with BASIC logging and 12-second connect
 * and read timeouts, sharing the GsonFactory2 Gson. getService creates the UploadService proxy
 * once on top of it, and both getters are synchronized on the class. The client has no disk cache,
 * cookie jar or educate.server redirect, so RetrofitClient's settings for those do not reach these
 * requests.
 */
package educate.dosmono.common.httprequest.service;

import educate.dosmono.common.httprequest.base.BaseParam;
import educate.dosmono.common.httprequest.converter.GsonFactory2;

import io.reactivex.Observable;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * retrofit基本配置
 */
public class ApiClient {
    private static Retrofit retrofit;
    /**
     * Created once from retrofit and reused by postJson and uploadFile.
     */
    private static UploadService service;

    public static final MediaType jsonMediaType = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType multipartMediaType = MediaType.parse("multipart/form-data");

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null) {

            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BASIC level logs only request and response lines, never bodies or file uploads.
            logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .addInterceptor(logging)
                    .connectTimeout(12, TimeUnit.SECONDS)
                    .readTimeout(12, TimeUnit.SECONDS)
                    .build();

            retrofit = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("https://api.service.example/biz-app/")
                    .addConverterFactory(GsonConverterFactory.create(GsonFactory2.getGson()))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public static synchronized UploadService getService() {
        if (service == null) {
            service = getRetrofit().create(UploadService.class);
        }
        return service;
    }

    /**
     * Guesses from the name's extension, so photo.jpg gives image/jpeg; names the map doesn't know
     * fall back to application/octet-stream.
     */
    public static String getContentType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        contentTypeFor = fileNameMap.getContentTypeFor(path);
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 字符串形式提交
     */
    public static Observable<ResponseBody> postJson(String json) {
        // The URL is read from BaseParam on each call, so a later setUrl changes where the next
        // post goes; the JSON string is sent unchanged with the JSON media type.
        return getService().postBody(BaseParam.getUrl(), RequestBody.create(jsonMediaType, json));
    }

    /**
     * requestBody方式上传文件
     */
    public static Observable<ResponseBody> uploadFile(String json, File file) {
        // The JSON text goes into the part named parameter, tagged multipart/form-data rather than
        // JSON.
        RequestBody parameter = RequestBody.create(multipartMediaType, json);
        RequestBody image = RequestBody.create(MediaType.parse(getContentType(file.getName())), file);
        // Example: /sdcard/a.jpg becomes form field file with filename a.jpg and type image/jpeg;
        // only the name is sent, not the path.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), image);

        return getService().uploadFile(parameter, part);
    }
}

/*
 * Declares the Retrofit POST endpoints; each returns an RxJava Observable of the undecoded
 * ResponseBody, so callers parse the reply themselves, and postForm sends param and from as
 * URL-encoded form fields.
 */
package educate.dosmono.common.httprequest;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 请求接口封装
 */
public interface HttpService {

    @Multipart
    @POST("https://api.service.example/biz-app/file/upload.shtml")
    Observable<ResponseBody> uploadFile(@Part("parameter") RequestBody parameter, @Part MultipartBody.Part file);

    /*通过url地址进行post提交*/
    @POST()
    Observable<ResponseBody> postJson(@Url String url, @Body RequestBody parameter);

    @POST()
    Observable<ResponseBody> postBody(@Url String url, @Body RequestBody parameter);


    /*表单形式的post提交*/
    @POST()
    @FormUrlEncoded
    Observable<ResponseBody> postForm(@Url String url
            , @Field("param") String param
            , @Field("from") String from);
}

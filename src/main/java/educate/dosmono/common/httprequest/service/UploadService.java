/*
 * Holds the two endpoints ApiClient calls: a multipart upload to a fixed absolute URL, and a
 * raw-body POST whose full target comes from @Url on each call. Both emit the undecoded
 * ResponseBody.
 */
package educate.dosmono.common.httprequest.service;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 请求接口封装
 */
public interface UploadService {

    @Multipart
    @POST("https://api.service.example/biz-app/file/upload.shtml")
    Observable<ResponseBody> uploadFile(@Part("parameter") RequestBody parameter, @Part MultipartBody.Part file);

    /*通过url地址进行post提交*/
    @POST()
    Observable<ResponseBody> postBody(@Url String url, @Body RequestBody parameter);

}

/*
 * Retrofit interface declaring the two POST endpoints the recognizers call. Each returns an RxJava
 * Observable of the reply parsed by the client's Gson converter.
 */
package com.fenrorex.monoocr.api;

import com.fenrorex.monoocr.entity.YouDaoOcrResult;
import com.fenrorex.universal.entity.http.BaseReply;
import com.fenrorex.universal.entity.ocr.OCRRespond;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface YouDaoService {

    /**
     * Sends a 'params' part carrying JSON text plus the file part. Because the path starts with
     * '/', it resolves from the host root, so any path in the base URL is not kept.
     */
    @Multipart
    @POST("/mono-biz-app/translation/imgTextTranslate.shtml")
    Observable<BaseReply<OCRRespond>> uploadPicture(@Part("params") RequestBody params,
                                                    @Part MultipartBody.Part file);

    /**
     * Each map entry becomes one URL-encoded form field.
     */
    @FormUrlEncoded
    @POST("/ocrapi")
    Observable<YouDaoOcrResult> ocrByForm(@FieldMap Map<String,String> map);

}

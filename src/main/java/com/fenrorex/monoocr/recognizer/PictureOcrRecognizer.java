/*
 * Uploads a picture together with a JSON description of its source language as one multipart POST,
 * and reports the outcome through the registered IOCRCallback. recognize builds a fresh Retrofit
 * client on every call, subscribes on the IO scheduler and delivers on the Android main thread. It
 * keeps the subscription's Disposable so cancle can stop the request. The callback must be set
 * through callback() before a reply arrives; otherwise neither results nor errors are delivered.
 */
package com.fenrorex.monoocr.recognizer;

import com.fenrorex.logger.Logger2;
import com.fenrorex.monoocr.api.YouDaoService;
import com.fenrorex.monoocr.entity.PictureRecognizeReq;
import com.fenrorex.universal.entity.http.BaseMsg;
import com.fenrorex.universal.entity.http.BaseReply;
import com.fenrorex.universal.entity.ocr.OCRRequest;
import com.fenrorex.universal.entity.ocr.OCRRespond;
import com.fenrorex.universal.gson.GsonFactory;
import com.fenrorex.universal.ocr.IOCRCallback;
import com.fenrorex.universal.ocr.IOCRRecognizer;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PictureOcrRecognizer implements IOCRRecognizer {

    /**
     * Holds only the latest request's subscription, because each recognize overwrites it.
     */
    private Disposable disposable;
    private IOCRCallback callback;

    @Override
    public void cancle(int session) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    @Override
    public void recognize(final OCRRequest request) {
        // The JSON body wraps a PictureRecognizeReq whose only field set here is the language id
        // from the request config.
        PictureRecognizeReq reqInfo = new PictureRecognizeReq();
        reqInfo.setFrom(request.getConfig().getLangId());
        BaseMsg<PictureRecognizeReq> msg = new BaseMsg<>(reqInfo);

        File file = new File(request.getImagePath());
        // The content type comes from getMimeType, which falls back to application/octet-stream
        // for unknown extensions.
        RequestBody fileBody = RequestBody.create(MediaType.parse(getMimeType(request.getImagePath())), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), fileBody);

        String ret = GsonFactory.getGson().toJson(msg);
        // The serialized JSON is sent as the 'params' part, labelled multipart/form-data.
        RequestBody ret_body = RequestBody.create(MediaType.parse("multipart/form-data"), ret);

        // this interceptor is never attached to the client
        new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        // A new client and Retrofit instance are created per call. They use the same timeouts as
        // YouDaoOcrApi, with a Gson from GsonFactory.newGson().
        Retrofit retrofit = new Retrofit.Builder()
                .client(new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(6, TimeUnit.SECONDS).readTimeout(15, TimeUnit.SECONDS).writeTimeout(15, TimeUnit.SECONDS).build())
                // setting educate.scene.server points it at a stand-in server
                .baseUrl(System.getProperty("educate.scene.server", "https://picture-ocr.example") + "/webapi/")
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.newGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).build();
        retrofit.create(YouDaoService.class).uploadPicture(ret_body, filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<BaseReply<OCRRespond>>() {
                    @Override
                    public void onSubscribe(Disposable bb) {
                        disposable = bb;
                    }

                    @Override
                    public void onNext(BaseReply<OCRRespond> baseReply) {
                        handleReply(baseReply);
                    }

                    // Code 8000 with a body goes to onResult. Code 8000 with a null body is
                    // rewritten to 59001 and falls through to onError. Code 0 reports nothing. Any
                    // other code goes to onError unchanged, e.g. 500 gives onError(session, 500).
                    public void handleReply(BaseReply<OCRRespond> reply) {
                        int code = reply.getCode();
                        Logger2.debug((Object) ("upload picture code : " + code));
                        if (code == 8000) {
                            OCRRespond body = reply.getBody();
                            if (body != null) {
                                Logger2.debug((Object) "upload picture result ok");
                                if (callback != null) {
                                    callback.onResult(body);
                                }
                            } else {
                                Logger2.warn("picture recognizer body is null");
                                code = 59001;
                            }
                        }
                        if (code != 8000 && code != 0) {
                            if (callback != null) {
                                callback.onError(request.getSession(), code);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ThrowableExtension.printStackTrace(e);
                        Logger2.error("upload picture exception : " + e.getMessage());
                        if (callback != null) {
                            callback.onError(request.getSession(), 9000);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void callback(IOCRCallback callback) {
        this.callback = callback;
    }

    /**
     * Looks up the type from the path's file name in the JDK's URLConnection file name map. A path
     * with an unmapped extension yields application/octet-stream.
     */
    private String getMimeType(String path) {
        String type;
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(path);
        if(contentTypeFor == null) {
            type = "application/octet-stream";
        } else {
            type = contentTypeFor;
        }
        return type;
    }
}

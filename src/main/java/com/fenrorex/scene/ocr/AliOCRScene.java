/*
 * Sends an image to a remote tagging service and reports the tags through an IOCRSceneCallback.
 * The constructor loads the endpoint and key pair from an asset properties file. Every report
 * checks for a null callback and is dropped if none is set, so callback must come before
 * analysisImage. analysisImage runs the request on an io thread, then parses the raw string on the
 * main thread and reports onResult or onError. Only the latest subscription is kept in task, so a
 * new call or cancel disposes one still running.
 */
package com.fenrorex.scene.ocr;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.scene.language.LanguageState;
import com.fenrorex.scene.http.AliClient;
import com.fenrorex.scene.entity.AliResult;
import com.fenrorex.scene.entity.AliTag;
import com.fenrorex.scene.entity.OCRAnalysisResult;
import com.fenrorex.scene.entity.OCRBody;
import com.fenrorex.scene.entity.OCRWord;
import com.fenrorex.scene.utils.BitmapBase64;
import com.fenrorex.scene.utils.SceneLog;
import com.fenrorex.scene.utils.UrlChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AliOCRScene implements IOCRScene {
    private IOCRSceneCallback callback;
    private String aliApi;
    private String aliAccessKeyId;
    private String aliAccessKeySecret;
    private Disposable task;

    /**
     * If the asset cannot be opened or loaded, the constructor returns early and all three request
     * fields stay null.
     */
    public AliOCRScene(Context context) {
        Properties properties = new Properties();
        try {
            InputStream open = context.getAssets().open("scene_ocr_config.properties");
            properties.load(open);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        aliApi = properties.getProperty("aliApi");
        aliAccessKeyId = properties.getProperty("aliAKId");
        aliAccessKeySecret = properties.getProperty("aliAKSecret");
    }


    @Override
    public void callback(IOCRSceneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void analysisImage(final OCRBody body) {
        // A null or empty path is reported on the calling thread before anything is scheduled.
        if (TextUtils.isEmpty(body.getPath())) {
            if (callback != null) callback.onError(body.getSession(), "图片路径为空");
            return;
        }
        // Nothing is sent until the subscribe below, and exceptions thrown here go to the error
        // consumer rather than the caller.
        Observable<String> resultObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String result = null;
                // Paths starting with http go out as image_url; any other path is read from disk
                // and sent as base64 content.
                if (UrlChecker.isUrl(body.getPath()))
                    result = requestByUrl(body.getPath());
                else
                    result = requestByContent(BitmapBase64.encodeFile(body.getPath()));
                SceneLog.debug("Ali result:" + result);
                // A null response becomes an empty string because an RxJava 2 emitter rejects
                // null; the consumer then reports it as an empty result.
                emitter.onNext(result == null ? "" : result);
            }
        });
        // Disposing the previous subscription means only the newest request can reach the
        // callback; an older one is dropped without any report.
        if (task != null && !task.isDisposed()) {
            task.dispose();
        }
        task = resultObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (callback != null) {
                            OCRAnalysisResult parse = null;
                            if (!TextUtils.isEmpty(s))
                                parse = parseResult(s);
                            if (parse != null) {
                                callback.onResult(parse);
                            } else {
                                // Reached for an empty string and for any body parseResult
                                // rejects, with the raw response appended.
                                callback.onError(body.getSession(), "返回结果为空:" + s);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        if (callback != null) callback.onError(body.getSession(), throwable.toString());
                    }
                });
    }

    /**
     * Cancels whatever request is current, whatever session is passed; clearing task makes a
     * repeated cancel a no-op.
     */
    @Override
    public void cancel(int session) {
        //取消
        if (task != null) {
            if (!task.isDisposed()) {
                task.dispose();
            }
            task = null;
        }
    }


    private String requestByUrl(String url) throws Exception {
        JSONObject object = new JSONObject();
        // type 0 goes with image_url here, type 1 with content in requestByContent; both use the
        // same endpoint and keys.
        object.put("type", 0);
        object.put("image_url", url);
        String body = object.toString();
        return AliClient.request(aliApi, body, aliAccessKeyId, aliAccessKeySecret);
    }

    private String requestByContent(String content) throws Exception {
        JSONObject object = new JSONObject();
        object.put("type", 1);
        object.put("content", content);
        String body = object.toString();
        return AliClient.request(aliApi, body, aliAccessKeyId, aliAccessKeySecret);
    }

    private OCRAnalysisResult parseResult(String result) {
        AliResult res = JSON.parseObject(result, AliResult.class);
        // Returns null unless errno is 0 and the tag list is non-empty.
        if (res != null && res.getErrno() == 0) {
            List<AliTag> tags = res.getTags();
            if (tags != null && !tags.isEmpty()) {
                OCRAnalysisResult parse = new OCRAnalysisResult();
                List<OCRWord> labels = new ArrayList<>();
                for (AliTag tag : tags) {
                    labels.add(new OCRWord(tag.getValue(), "" + tag.getConfidence()));
                }
                // The language is always CHINESE's value, whatever languageState the request
                // carried.
                parse.setLanguage(LanguageState.CHINESE.getLanguage());
                parse.setWords(labels);
                return parse;
            }
        }
        return null;
    }
}

/*
 * Sends an image to a remote tag-analysis endpoint in the requested language and reports the tags
 * through an IOCRSceneCallback. The constructor reads the endpoint and one key header from an
 * asset properties file. analysisImage builds the query URL on an io thread, sends either the URL
 * or the local path, and parses the string on the main thread. Only the latest subscription is
 * kept in task, so a new call or cancel disposes the previous one. callback must be set first,
 * since every report is skipped when it is null.
 */
package com.fenrorex.scene.ocr;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.fenrorex.scene.http.HttpException;
import com.fenrorex.scene.http.MicrosoftClient;
import com.fenrorex.scene.entity.MSResult;
import com.fenrorex.scene.entity.MSTag;
import com.fenrorex.scene.entity.OCRAnalysisResult;
import com.fenrorex.scene.entity.OCRBody;
import com.fenrorex.scene.entity.OCRWord;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class MicrosoftOCRScene implements IOCRScene {
    private IOCRSceneCallback callback;
    private Disposable task;
    /**
     * Created at declaration, so the map exists even when the constructor returns early.
     */
    private Map<String, String> requestHeaders=new HashMap<>();
    private String apiUrl;

    public MicrosoftOCRScene(Context context) {
        Properties properties = new Properties();
        try {
            InputStream open = context.getAssets().open("scene_ocr_config.properties");
            properties.load(open);
            open.close();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Adds exactly one header whose name and value both come from properties; if loading
        // fails, the map stays empty and apiUrl stays null.
        requestHeaders.put(properties.getProperty("microsoftKeyName"), properties.getProperty("microsoftKeyValue"));
        apiUrl = properties.getProperty("microsoftApi");
    }

    @Override
    public void callback(IOCRSceneCallback callback) {
        this.callback = callback;
    }

    @Override
    public void analysisImage(final OCRBody body) {
        // Both the path and the language state are required, because the language goes into the
        // URL and into the parsed result.
        if(TextUtils.isEmpty(body.getPath())|| body.getLanguageState()==null){
            if (callback != null) callback.onError(body.getSession(), "请求参数Path或language为空:"+body.toString());
            return;
        }
        Observable<String> resultObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String request_url = buildUrl(body.getLanguageState().getLanguage());
                String result = null;
                if (UrlChecker.isUrl(body.getPath()))
                    result = requestByUrl(request_url,body.getPath());
                else
                    result = requestByBinary(request_url,body.getPath());
                SceneLog.debug("Microsoft result:" + result);
                // A null response becomes an empty string, since the emitter rejects null; the
                // consumer reports it as an empty result.
                emitter.onNext(result == null ? "" : result);
            }
        });
        // Only the newest request can reach the callback; a still-running older one is disposed
        // without any report.
        if (task != null && !task.isDisposed()) {
            task.dispose();
        }
        // subscribeOn puts the network call on the io scheduler, and observeOn runs both consumers
        // on the main thread.
        task = resultObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                               @Override
                               public void accept(String s) throws Exception {
                                   if (callback != null) {
                                       OCRAnalysisResult parse = null;
                                       if (!TextUtils.isEmpty(s))
                                           parse = parseResult(s,body.getLanguageState().getLanguage());
                                       if (parse != null) {
                                           callback.onResult(parse);
                                       } else {
                                           callback.onError(body.getSession(), "返回结果为空:" + s);
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Failures are logged here before being reported; the success path
                                // logs only the raw response.
                                SceneLog.error(" Microsoft request throwable:"+throwable.toString());
                                if (callback != null)
                                    callback.onError(body.getSession(), throwable.toString());
                            }
                        });

    }

    /**
     * Cancels the current request whatever session is passed; clearing task makes a repeated
     * cancel a no-op.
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

    /**
     * The URL travels as a params entry with a null body; requestByBinary does the reverse,
     * passing the path string itself as content with no params.
     */
    private String requestByUrl(String request_url,String url) throws HttpException {
        Map<String ,String > params = new HashMap<>();
        params.put("url",url);
        return MicrosoftClient.request(request_url,requestHeaders,params,null);
    }

    private String requestByBinary(String request_url,String content) throws HttpException {
        return MicrosoftClient.request(request_url,requestHeaders,null,content);
    }

    /**
     * Appends the query directly, e.g. language en gives apiUrl followed by
     * ?visualFeatures=Tags&language=en, so apiUrl must not already contain a query.
     */
    private String buildUrl(String language){
        return new StringBuilder(apiUrl).append("?visualFeatures=Tags&language="+language).toString();
    }

    /**
     * Returns null when fastjson yields no object or the tag list is null or empty; confidence is
     * passed to OCRWord as parsed, without conversion.
     */
    private OCRAnalysisResult parseResult(String result,String language){
        MSResult res = JSON.parseObject(result, MSResult.class);
        if(res!=null){
            List<MSTag> tags = res.getTags();
            if(tags!=null && !tags.isEmpty()){
                OCRAnalysisResult parse = new OCRAnalysisResult();
                List<OCRWord> labels = new ArrayList<>();
                for(MSTag tag:tags){
                    labels.add(new OCRWord(tag.getName(),tag.getConfidence()));
                }
                parse.setLanguage(language);
                parse.setWords(labels);
                return parse;
            }
        }
        return null;
    }
}

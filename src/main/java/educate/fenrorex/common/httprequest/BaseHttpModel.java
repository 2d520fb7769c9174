/*
 * Sends HTTP requests through Retrofit's HttpService with RxJava and turns each reply into
 * RequestCallback calls. Each method builds a body (a JSON params string, an uploaded file or a
 * multipart form), posts it, reads the response text on the io scheduler and parses it into a
 * WebResultEntity. A result code of 8000 counts as success: the body is wrapped as {"body": ...}
 * and parsed into the callback's type argument. Any other code, a null result or a thrown error
 * goes to onFailed with a number. Every subscription joins one CompositeDisposable, and onDestroy
 * disposes them so no callback runs after teardown.
 */
package educate.fenrorex.common.httprequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.httprequest.HttpService;
import educate.dosmono.common.httprequest.RetrofitClient;
import educate.fenrorex.common.entity.RequestEntity;
import educate.fenrorex.common.entity.WebResultEntity;
import educate.fenrorex.common.mvp.IModel;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.net.FileNameMap;
import java.net.SocketTimeoutException;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * http 请求BaseModel
 */

public class BaseHttpModel implements IModel {

    /**
     * Media type given to the params part of the single-file upload.
     */
    public static final MediaType TYPE_FILE = MediaType.parse("multipart/form-data");

    public static final MediaType TYPE_JSON = MediaType
            .parse("application/json; charset=utf-8");//数据为json

    /**
     * Shared by all request methods; each returned Disposable is also held here until onDestroy
     * clears it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * 文件上传
     *
     * @param map      参数
     * @param file     文件
     * @param callback 回调
     * @return Disposable
     */
    protected Disposable request(Map<String, Object> map, File file, final RequestCallback callback) {
        // The params JSON travels as its own part beside the file.
        String strRequest = getParams(map);
        RequestBody requestParams =
                RequestBody.create(TYPE_FILE, strRequest);
        // The content type comes from judgeType, so the file name's extension decides it; an
        // unrecognized one becomes application/octet-stream.
        RequestBody requestFile =
                RequestBody.create(MediaType.parse(judgeType(file.getName())), file);
        // The file part always uses the form field name file and keeps the original file name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        HttpService httpService = RetrofitClient.getRetrofit().create(HttpService.class);
        Disposable disposable = httpService.uploadFile(requestParams, body)
                .map(new Function<ResponseBody, WebResultEntity>() {
                    @Override
                    public WebResultEntity apply(ResponseBody responseBody) throws Exception {
                        // OkHttp's string() reads the whole body and closes it, so the text can be
                        // read only once here.
                        return JSON.parseObject(responseBody.string(), WebResultEntity.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WebResultEntity>() {
                    @Override
                    public void accept(WebResultEntity result) throws Exception {
                        // With a null callback the reply is still parsed, but no one is notified.
                        if (callback != null) {
                            if (result == null)
                                callback.onFailed(-1);
                            else {
                                if (result.getCode() != 8000) {
                                    callback.onFailed(result.getCode());
                                } else {
                                    // The body's string form is spliced into an object whose only
                                    // key is body and parsed into callback.mType, so that type
                                    // reads its data from a body field; e.g. a body of [1,2]
                                    // becomes {"body":[1,2]}.
                                    String str = "{\"body\":" + result.getBody() + "}";
                                    callback.onSuccess(JSON.parseObject(str, callback.mType));
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("request: " + throwable.toString());
                        int errorCode = -1;
                        // Timeouts report -2 and any other error -1, so onFailed can tell them
                        // apart.
                        if (throwable instanceof SocketTimeoutException) {
                            errorCode = -2;
                        }
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
        // Tracked so onDestroy can dispose it; the same Disposable is returned so the caller can
        // cancel sooner.
        compositeDisposable.add(disposable);
        return disposable;
    }

    /**
     * Builds one multipart form from an optional params text part and every file in fileMap under
     * its key, then posts it to httpUrl. Unlike the other methods, every thrown error, timeouts
     * included, reports -1.
     */
    protected Disposable postMultiFileRequest(String httpUrl, Map<String, Object> map,
                                              Map<String, List<File>> fileMap, final RequestCallback callback) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        // A null or empty map adds no params part at all, rather than an empty JSON one.
        if (map != null && !map.isEmpty()) {
            String strRequest = getParams(map);
            builder.addFormDataPart("params",strRequest);
        }

        if (fileMap != null && fileMap.size() >0) {
            Iterator<String> it = fileMap.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Keys with a null or empty list are skipped; a list of three files adds three
                // parts under that key, each named after its file.
                if (fileMap.get(key) != null && fileMap.get(key).size() > 0) {
                    List<File> files = fileMap.get(key);
                    for (File file : files) {
                        RequestBody requestFile =
                                RequestBody.create(MediaType.parse(judgeType(file.getName())), file);
                        builder.addFormDataPart(key, file.getName(), requestFile);
                    }
                }
            }

        }
        HttpService httpService = RetrofitClient.getRetrofit().create(HttpService.class);
        Disposable disposable = httpService.postJson(httpUrl, builder.build())
                .map(new Function<ResponseBody, WebResultEntity>() {
                    @Override
                    public WebResultEntity apply(ResponseBody responseBody) throws Exception {
                        return JSON.parseObject(responseBody.string(), WebResultEntity.class);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WebResultEntity>() {
                    @Override
                    public void accept(WebResultEntity result) throws Exception {
                        if (callback != null) {
                            if (result == null)
                                callback.onFailed(-1);
                            else {
                                if (result.getCode() != 8000) {
                                    callback.onFailed(result.getCode());
                                } else {
                                    String str = "{\"body\":" + result.getBody() + "}";
                                    callback.onSuccess(JSON.parseObject(str, callback.mType));
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("request: " + throwable.toString());
                        if (callback != null) {
                            callback.onFailed(-1);
                        }
                    }
                });
        compositeDisposable.add(disposable);
        return disposable;
    }

    /**
     * Posts the params as a JSON body to httpUrl and delivers results on the Android main thread.
     * When no network is available it calls onFailed(String) at once and returns null without
     * sending, so callers get a null Disposable in that case.
     */
    protected Disposable request(String httpUrl, Map<String
            , Object> map, final RequestCallback callback) {

        if (!NetworkUtils2.isNetworkAvailable(EducateApp.getInstance())) {
            if (callback != null) {
                callback.onFailed("网络连接失败，请检查您的网络");
            }
            return null;
        }

        String bodyStr = getParams(map);

        HttpService httpService = RetrofitClient.getRetrofit().create(HttpService.class);
        Disposable disposable = httpService.postBody(httpUrl,
                RequestBody.create(TYPE_JSON, bodyStr))
                .map(new Function<ResponseBody, WebResultEntity>() {
                    @Override
                    public WebResultEntity apply(ResponseBody responseBody) throws Exception {

                        WebResultEntity result = JSON.parseObject(
                                responseBody.string(), WebResultEntity.class);
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<WebResultEntity>() {
                    @Override
                    public void accept(WebResultEntity result) throws Exception {
                        if (callback != null) {
                            if (result == null)
                                callback.onFailed(-1);
                            else {
                                if (result.getCode() != 8000) {
                                    callback.onFailed(result.getCode());
                                } else {
                                    // A success with a null body calls onSuccess(null) without
                                    // parsing; the upload methods above parse without this check.
                                    if (result.getBody() == null) {
                                        callback.onSuccess(null);
                                    } else {
                                        String str = "{\"body\":" + result.getBody() + "}";
                                        callback.onSuccess(JSON.parseObject(str, callback.mType));
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("request: " + throwable.toString());
                        int errorCode = -1;
                        if (throwable instanceof SocketTimeoutException) {
                            errorCode = -2;
                        }
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
        compositeDisposable.add(disposable);
        return disposable;
    }

    /**
     * Same flow as the JSON request above, but it uses the given Retrofit instance and skips the
     * network check.
     */
    protected Disposable request(Retrofit retrofit, String httpUrl, Map<String
            , Object> map, final RequestCallback callback) {
        String bodyStr = getParams(map);
        HttpService httpService = retrofit.create(HttpService.class);
        Disposable disposable = httpService.postBody(httpUrl,
                RequestBody.create(TYPE_JSON, bodyStr))
                .map(new Function<ResponseBody, WebResultEntity>() {
                    @Override
                    public WebResultEntity apply(ResponseBody responseBody) throws Exception {

                        WebResultEntity result = JSON.parseObject(
                                responseBody.string(), WebResultEntity.class);
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<WebResultEntity>() {
                    @Override
                    public void accept(WebResultEntity result) throws Exception {
                        if (callback != null) {
                            if (result == null)
                                callback.onFailed(-1);
                            else {
                                if (result.getCode() != 8000) {
                                    callback.onFailed(result.getCode());
                                } else {
                                    if (result.getBody() == null) {
                                        callback.onSuccess(null);
                                    } else {
                                        String str = "{\"body\":" + result.getBody() + "}";
                                        callback.onSuccess(JSON.parseObject(str, callback.mType));
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.e("request: " + throwable.toString());
                        int errorCode = -1;
                        if (throwable instanceof SocketTimeoutException) {
                            errorCode = -2;
                        }
                        if (callback != null) {
                            callback.onFailed(errorCode);
                        }
                    }
                });
        compositeDisposable.add(disposable);
        return disposable;
    }

    /**
     * Copies each map entry into a JSONObject, sets it as a RequestEntity's body and serializes
     * the entity with fastjson; e.g. a map {uid=5} gives an entity whose body is {"uid":5}. A null
     * or empty map leaves the body unset, but a serialized RequestEntity is still returned and
     * sent.
     */
    private String getParams(Map<String, Object> map) {
        RequestEntity requestEntity = new RequestEntity();
        if(map != null && !map.isEmpty()) {
            JSONObject object = new JSONObject();
            Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = iter.next();
                object.put(entry.getKey(),entry.getValue());
            }
            requestEntity.setBody(object);
        }
        return JSON.toJSONString(requestEntity);
    }

    /**
     * Looks the name up in the JDK file name map, which goes by extension; when that has no entry,
     * the generic application/octet-stream is used.
     */
    private String judgeType(String name) {
        FileNameMap filenameMap = URLConnection.getFileNameMap();
        String type = filenameMap.getContentTypeFor(name);
        return type == null ? "application/octet-stream" : type;
    }

    @Override
    public void onDestroy() {
        // clear disposes every tracked request and drops callbacks still pending, yet leaves the
        // container usable, so this model can send requests again afterwards.
        if (compositeDisposable != null) {
            if (compositeDisposable.size() > 0)
                compositeDisposable.clear();
        }
    }

}

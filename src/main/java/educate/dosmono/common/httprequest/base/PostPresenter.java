/*
 * Sends JSON posts and file uploads through ApiClient and turns each reply into a PostCallback
 * result on the Android main thread. postAsyn picks the ApiClient call, Observable subscribes on
 * the IO scheduler and observes on the main thread, and analysis reads the body and checks its
 * code. On success the body is parsed into the callback's type; otherwise a toast may appear and
 * onFailed runs. init must run first, because the context, dialog and error text come from
 * BasePresenter.init.
 */
package educate.dosmono.common.httprequest.base;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import educate.dosmono.common.httprequest.service.ApiClient;
import educate.dosmono.common.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;

import okhttp3.ResponseBody;

public class PostPresenter extends BasePresenter {
    public final String TAG = getClass().getName();
    /**
     * Reply code treated as success; the same 8000 as ResultCode.SUCCESS.
     */
    public final int SUCCESS = 8000;

    @Override
    public void init(Context context) {
        super.init(context);
    }

    /**
     * path is posted as the JSON request body to BaseParam's static URL; the waiting dialog opens
     * only when dialogShow is true.
     */
    public void postAsyn(String path, PostCallback postCallback) {
        showDialog();
        Observable(path, ApiClient.postJson(path), postCallback);
    }

    /**
     * path becomes the text part named parameter beside the file; no dialog is opened here, though
     * analysis still tries to close one.
     */
    public void postAsyn(String path, File file, PostCallback postCallback) {
        Observable(path, ApiClient.uploadFile(path, file), postCallback);
    }

    /**
     * The reply, any error and every callback arrive on the Android main thread.
     */
    public void Observable(final String path, Observable<ResponseBody> observable, final PostCallback postCallback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new Observer<Object>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        // The observer is typed Object, so the item is cast back to the
                        // ResponseBody the ApiClient calls emit.
                        handleResponse((ResponseBody) o);
                    }

                    private void handleResponse(ResponseBody response) {
                        analysis(path, response, postCallback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.i(TAG, "onError-----" + e.toString());
                        // Shows the generic network message set in init, then notifies
                        // postCallback.
                        error(error);
                        postCallback.onFailed();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    public void analysis(final String path, final ResponseBody response, final PostCallback postCallback) {
        try {
            // The dialog closes first, so it goes away whatever the reply turns out to be.
            cancelProgress();
            // string() reads the whole body and closes it, so it can be read only once; a read
            // failure is printed and ends in onFailed.
            String json = response.string();
            LogUtils.i(TAG, "post: " + BaseParam.getUrl() + path);
            BaseBean bean = BaseBean.getBean(json);
            LogUtils.i(TAG, "json: " + json);

            switch (bean.getCode()) {
                case SUCCESS:
                    // The text of bean.getBody() is spliced unquoted into {"body": ...} and parsed
                    // by fastjson into mType, so that type needs a body field; a body of [1,2] is
                    // parsed from {"body":[1,2]}.
                    postCallback.onSuccess(JSON.parseObject("{\"body\":" + bean.getBody() + "}", postCallback.mType));
                    // This return is the only path that skips onFailed.
                    return;
                default:
                    // A code that ResultCode does not list shows no toast.
                    ResultCode resultCode = ResultCode.fromTypeCode(bean.getCode());
                    error(resultCode != null ? resultCode.getInfo() : null);
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after any code other than 8000, or after a read error.
        postCallback.onFailed();
    }

    /**
     * Closes the dialog even when dialogShow is false, and shows a toast only for non-null info.
     */
    public void error(String info) {
        cancelMyProgress();
        if (info != null){
            showToast(info);
        }
    }
}

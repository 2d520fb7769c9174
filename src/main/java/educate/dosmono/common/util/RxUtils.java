/*
 * Runs an Observable source on the IO scheduler and delivers its results on the Android main
 * thread to a BaseDataCallback. It returns the Disposable that cancels the subscription.
 */
package educate.dosmono.common.util;

import educate.fenrorex.common.httprequest.BaseDataCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {
  public static <T> Disposable subscribeWithCallback(BaseDataCallback<T> callback, ObservableOnSubscribe<T> source) {
    return Observable.create(source)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(objectResultBeanBaseModel -> {
          if (callback != null) {
            // onSuccess and onFinish run for each emitted item; a source that completes without
            // emitting calls neither, since no completion handler is given.
            callback.onSuccess(objectResultBeanBaseModel);
            callback.onFinish();
          }
        }, throwable -> {
          if (callback != null) {
            callback.onFail(throwable.getMessage());
            callback.onFinish();
          }
        });
  }
}

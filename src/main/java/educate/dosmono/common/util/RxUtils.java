package educate.dosmono.common.util;

import educate.fenrorex.common.httprequest.BaseDataCallback;

import io.reactivex.q;

public class RxUtils {
  /**
   * callback may be null. onFinish always follows exactly one of onSuccess or onFail.
   */
  public static <T> io.reactivex.b.b subscribeWithCallback(BaseDataCallback<T> callback, q<T> source) {
    return io.reactivex.n.create(source)
        .subscribeOn(io.reactivex.g.a.b())
        .observeOn(io.reactivex.a.b.a.a())
        .subscribe(objectResultBeanBaseModel -> {
          if (callback != null) {
            callback.onSuccess(objectResultBeanBaseModel);
            callback.onFinish();
          }
        }, throwable -> {
          if (callback != null) {
            // getMessage() can be null, so onFail may receive null.
            callback.onFail(throwable.getMessage());
            callback.onFinish();
          }
        });
  }
}

/*
 * RxJava error handler that logs a Throwable and passes it to a RequestCallback as an int code: -2
 * for a socket timeout, the carried code for an ApiException, and -1 for anything else.
 */
package educate.fenrorex.common.httprequest;

import educate.dosmono.common.util.LogUtils;

import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;

public class ErrorConsumer implements Consumer {

    RequestCallback callback;

    @Override
    public void accept(Object o) throws Exception {
        // Raw Consumer, so the argument is cast; a non-Throwable throws ClassCastException.
        handleError((Throwable) o);
    }

    public ErrorConsumer(RequestCallback callback) {
        this.callback = callback;
    }

    public void handleError(Throwable throwable) throws Exception {
        LogUtils.e("request error:" + throwable.toString());
        if (callback != null) {
            int errorCode = -1;
            if (throwable instanceof SocketTimeoutException) {
                errorCode = -2;
            } else if (throwable instanceof ApiException) {
                errorCode = ((ApiException) throwable).getErrorCode();
            }
            if (callback != null) {
                callback.onFailed(errorCode);
            }
        }

    }
}

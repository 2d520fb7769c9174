/*
 * Callback base for typed results: subclasses implement onSuccess and onFinish, and onFail shows
 * the message as a toast unless overridden.
 */
package educate.fenrorex.common.httprequest;

import educate.dosmono.common.app.EducateApp;
import educate.dosmono.common.util.ToastUtil;

public abstract class BaseDataCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onFinish();

    public void onFail(String msg) {
        ToastUtil.show(EducateApp.getInstance(), msg);
    }
}

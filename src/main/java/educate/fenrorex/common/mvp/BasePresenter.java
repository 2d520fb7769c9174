package educate.fenrorex.common.mvp;

import android.content.Context;
import android.content.Intent;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.b.a;
import io.reactivex.b.b;
import io.reactivex.q;

/**
 * Base for presenters: keeps the view and context, and ties every subscription added here to
 * onDestroy.
 */
public class BasePresenter<V extends IView> implements IPresenter {

    protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected V mView;
    private a compositeDisposable = new a();

    /**
     * Context stays null on this path, so subclasses must not rely on mContext.
     */
    public BasePresenter(V mView) {
        this(null, mView);
    }

    public BasePresenter(Context mContext, V mView) {
        this.mView = mView;
        this.mContext = mContext;
        // onCreate runs inside the constructor, before subclass field initializers, so overrides
        // must not read subclass fields.
        onCreate();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void initData(Intent bundle) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Cleared here, so any late callback reaching the presenter after destroy sees a null
        // view.
        mView = null;
        mContext = null;
        if (compositeDisposable != null && compositeDisposable.b() > 0) {
            compositeDisposable.a();// 保证Activity结束时取消所有正在执行的订阅
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void addDisposable(b disposable) {
        // Null disposables are ignored.
        if (disposable != null)
            compositeDisposable.a(disposable);
    }

    /*将请求返回的数据进行统一转换接收*/
    @Override
    public <T> void handleDisposable(BaseDataCallback<T> callback, q<T> observable) {
        // Registered so that onDestroy cancels it with the rest.
        addDisposable(RxUtils.subscribeWithCallback(callback, observable));
    }

}

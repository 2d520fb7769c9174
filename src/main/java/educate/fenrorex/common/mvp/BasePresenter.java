/*
 * Base presenter for the MVP layer that holds a context and a view and leaves every lifecycle hook
 * empty except onDestroy. Rx subscriptions are collected in one CompositeDisposable, through
 * addDisposable or handleDisposable. onDestroy then cancels them and drops the view and context
 * references.
 */
package educate.fenrorex.common.mvp;

import android.content.Context;
import android.content.Intent;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import educate.dosmono.common.mvp.IPresenter;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

public class BasePresenter<V extends IView> implements IPresenter {

    protected final String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected V mView;
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    public BasePresenter(V mView) {
        // The context stays null on this path, so any code that uses mContext must cope with null.
        this(null, mView);
    }

    public BasePresenter(Context mContext, V mView) {
        this.mView = mView;
        this.mContext = mContext;
        // This runs inside the constructor, so a subclass override executes before the subclass's
        // own field initializers have run.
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
        // After teardown, any later use of mView or mContext sees null, so late callbacks must
        // check before using them.
        mView = null;
        mContext = null;
        if (compositeDisposable != null && compositeDisposable.size() > 0) {
            // clear disposes every added subscription but keeps the container usable, so
            // addDisposable still works after onDestroy.
            compositeDisposable.clear();// 保证Activity结束时取消所有正在执行的订阅
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void addDisposable(Disposable disposable) {
        // Null disposables are ignored.
        if (disposable != null)
            compositeDisposable.add(disposable);
    }

    /*将请求返回的数据进行统一转换接收*/
    @Override
    public <T> void handleDisposable(BaseDataCallback<T> callback, ObservableOnSubscribe<T> observable) {
        // The subscription returned by RxUtils is tracked so that onDestroy can cancel it.
        addDisposable(RxUtils.subscribeWithCallback(callback, observable));
    }

}

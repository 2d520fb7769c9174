package educate.dosmono.common.mvp;

import android.content.Intent;

import educate.fenrorex.common.httprequest.BaseDataCallback;

import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

/**
 * The screen lifecycle a presenter follows: IMVPActivity and IMVPFragment hand each of their
 * callbacks on to it, and subscriptions added here end with onDestroy.
 */
public interface IPresenter {

    void onCreate();

    void initData(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void addDisposable(Disposable disposable);

    <T> void handleDisposable(BaseDataCallback<T> callback, ObservableOnSubscribe<T> observable);
}

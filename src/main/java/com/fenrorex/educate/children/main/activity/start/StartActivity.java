/*
 * Decides at launch whether to open the home screen or the login screen. It checks a stored user
 * id, cached credentials and a profile-complete flag, in that order, and any missing piece sends
 * the user to login. When all are present, it logs into the message service off the main thread
 * after a 250 ms delay, then opens home on success or login otherwise. Every route finishes this
 * activity. `onDestroy` cancels a pending login and releases the service connector.
 */
package com.fenrorex.educate.children.main.activity.start;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.R;
import com.fenrorex.library.evaluation.UserIdStore;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.PreferenceUtil;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class StartActivity extends IMVPActivity<IPresenter> implements IView {

    private Disposable loginDisposable;
    private MessageServiceConnector loginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme, no-title and fullscreen are applied before `super.onCreate`, because Android
        // requires window features to be requested before content is added.
        setTheme(R.style.AppTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.main_activity_start;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void setupActivityComponent() {
        // The connector is created before `checkLoginState`, since `login` calls it.
        loginService = new MessageServiceConnector(this);
        // Registers the app with the WeChat open SDK API when the start screen is set up.
        final IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        checkLoginState();
    }

    private void checkLoginState() {
        // A stored `monoId` of -1 means no user has signed in yet, so the cached credentials are
        // not even read.
        if (Long.parseLong(UserHelper.getMonoId(mContext)) == -1L) {
            openLogin();
            return;
        }
        LoginRes res = LoginCache.getLogin();
        // All three cached fields must be non-empty; if any one is missing, the user must sign in
        // again.
        if (res == null || TextUtils.isEmpty(res.account) || TextUtils.isEmpty(res.psw) || TextUtils.isEmpty(res.monoid)) {
            openLogin();
            return;
        }
        // The flag defaults to false when absent. An incomplete profile goes to login with the
        // "params" extra instead of attempting a login.
        boolean userInfoComplete = (boolean) PreferenceUtil.getValueInScope(mContext, "user_info_full", false, false);
        if (!userInfoComplete) {
            openLoginWithParams();
            return;
        }
        login(res.monoid, res.account, res.psw);
    }


    private void login(final String monoId, final String account, final String password) {
        // `Observable.just("")` only carries a trigger. The real work is the `loginService.login`
        // call in `map`, which runs off the main thread, while the result is handled on the main
        // thread.
        loginDisposable = Observable.just("")
                .delay(250, TimeUnit.MILLISECONDS)
                .map(new Function<String, String>() {

                    @Override
                    public String apply(String s) throws Exception {
                        LoginResult loginResult = loginService.login(monoId, account, password);
                        // A null result becomes SERVERERROR, so the subscriber only ever compares
                        // enum names. Anything except SUCCESS leads to the login screen.
                        return loginResult != null ? loginResult.name() : LoginResult.SERVERERROR.name();
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (LoginResult.SUCCESS.name().equals(s)) {
                            // The id is saved with a "mono" prefix; for example, `monoId` "123" is
                            // stored as "mono123".
                            UserIdStore.saveUserId(StartActivity.this, "mono" + monoId);
                            openMain();
                        } else {
                            openLogin();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An exception during login is treated like a failed login.
                        openLogin();
                    }
                });
    }

    private void openLoginWithParams() {
        Intent intent = new Intent("com.fenrorex.educate.children.login.Login");
        intent.putExtra("params", true);
        launchActivity(intent);
        killMyself();
    }

    private void openLogin() {
        launchActivity(new Intent("com.fenrorex.educate.children.login.Login"));
        killMyself();
    }

    private void openMain() {
        startActivity(new Intent("com.fenrorex.educate.children.main.home"));
        killMyself();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a login still in flight from opening another screen after this activity
        // is gone.
        if (loginDisposable != null) {
            loginDisposable.dispose();
            loginDisposable = null;
        }
        if (loginService != null) {
            loginService.onDestroy();
        }
    }
}

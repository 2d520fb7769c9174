/*
 * Decides where the start screen goes. The constructor records the start time and runs loadUser,
 * which reads the user off the main thread. An incomplete profile leads to the flagged login
 * screen, missing cached credentials lead to plain login, and saved credentials lead to an
 * automatic chat login through a fresh MessageServiceConnector. Every outcome is posted as a
 * delayed message to WelcomeHandler, whose code picks openMain, openLoginWithFlag or openLogin;
 * onDestroy drops queued messages and the connector.
 */
package com.fenrorex.educate.children.login.activity.welcome;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.fenrorex.asmack.imenum.LoginResult;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.service.MessageServiceConnector;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.children.login.activity.login.LoginActivity;

import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;

public class WelcomePresenter extends BasePresenter<WelcomeContract.WelcomeViewContract> implements WelcomeContract.WelcomePresenterContract {

    private final Context context;
    /**
     * Baseline for the delay of every routing message, set once in the constructor.
     */
    private long startTime;
    private MessageServiceConnector chatService;
    /**
     * Cached credentials read in handleUser and used later by autoLogin; this is only set when the
     * profile is complete.
     */
    private LoginRes loginInfo;
    /**
     * Receives the delayed routing messages; onDestroy clears its queue.
     */
    private WelcomeHandler handler = new WelcomeHandler(this);

    public WelcomePresenter(Context context,WelcomeContract.WelcomeViewContract view) {
        super(view);
        this.context = context;
        // A connector exists from the start; the saved-credentials branch destroys it and replaces
        // it with one that logs in once connected.
        chatService = new MessageServiceConnector(context);
        startTime = System.currentTimeMillis();
        loadUser();
    }

    @SuppressLint("CheckResult")
    private void loadUser() {
        Observable.create(new ObservableOnSubscribe<UserEntity>() {

            @Override
            public void subscribe(ObservableEmitter<UserEntity> e) throws Exception {
                // Reading the user runs on an io thread; any exception here reaches the error
                // consumer and routes to plain login.
                e.onNext(mView.getUserEntity());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

            @Override
            public void accept(Object o) throws Exception {
                handleUser((UserEntity) o);
            }

            public void handleUser(UserEntity user) throws Exception {
                LogUtils.i(user.toString());
                // Each branch waits until at least 1200 ms have passed since start
                if(TextUtils.isEmpty(user.getNickName()) || TextUtils.isEmpty(user.getGradeInfo()) || TextUtils.isEmpty(user.getLearnTime())){
                    // An empty nickname, grade info or learn time posts message 2. Example: if the
                    // user loads 450 ms after start, the delay is max(0, 1200 - 450) = 750 ms;
                    // after 1500 ms it is max(0, -300) = 0, so the message is sent at once.
                    handler.sendEmptyMessageDelayed(2,Math.max(0,1200 - (System.currentTimeMillis()-startTime)));
                } else {
                    loginInfo = LoginCache.getLogin();
                    // A missing cache, account or password posts message 0.
                    if(loginInfo == null ||
                            TextUtils.isEmpty(loginInfo.account) ||
                            TextUtils.isEmpty(loginInfo.psw)){
                        handler.sendEmptyMessageDelayed(0,Math.max(0,1200 - (System.currentTimeMillis()-startTime)));
                    } else {
                        if(chatService != null){
                            chatService.onDestroy();
                        }
                        // Nothing is posted here; routing waits until the new connector reports a
                        // connection and autoLogin answers.
                        chatService = new MessageServiceConnector(context){
                            @Override
                            public void onServiceConnected() {
                                super.onServiceConnected();
                                autoLogin();
                            }
                        };
                    }
                }
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                handleError((Throwable) o);
            }

            public void handleError(Throwable e) throws Exception {
                handler.sendEmptyMessageDelayed(0,Math.max(0,1200 - (System.currentTimeMillis()-startTime)));
            }
        });
    }

    @SuppressLint("CheckResult")
    private void autoLogin(){
         Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(chatService.login(loginInfo.monoid,loginInfo.account,loginInfo.psw) == LoginResult.SUCCESS);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {

                @Override
                public void accept(Object o) throws Exception {
                    handleLoginResult((Boolean) o);
                }

                public void handleLoginResult(Boolean result) throws Exception {
                    handler.sendEmptyMessageDelayed((result?1:0), Math.max(0,1200 - (System.currentTimeMillis()-startTime)));
                }
            }, new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    handleError((Throwable) o);
                }

                public void handleError(Throwable e) throws Exception {
                    handler.sendEmptyMessageDelayed(0,Math.max(0,1200 - (System.currentTimeMillis()-startTime)));
                }
            });
    }

    /**
     * Like openLogin, but passes a true params extra to the login screen. Each open method
     * navigates and closes this screen only while the view is attached; otherwise the message has
     * no effect.
     */
    private void openLoginWithFlag() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("params",true);
        if(mView != null){
            mView.launchActivity(intent);
            mView.killMyself();
        }
    }

    public void openLogin(){
        Intent intent = new Intent(context, LoginActivity.class);
        if(mView != null){
            mView.launchActivity(intent);
            mView.killMyself();
        }
    }

    public void openMain(){
        // The main screen is started by an action string rather than by class.
        Intent intent = new Intent("com.fenrorex.educate.children.main.home");
        if(mView != null){
            mView.launchActivity(intent);
            mView.killMyself();
        }
    }


    /**
     * Clearing the handler queue stops a pending delayed message from navigating after the
     * presenter is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(chatService != null){
            chatService.onDestroy();
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Reads the presenter through a weak reference and ignores a message once that reference has
     * been cleared.
     */
    private class WelcomeHandler extends Handler{

        private WeakReference<WelcomePresenter> presenterRef;

        public WelcomeHandler(WelcomePresenter presenter){
            this.presenterRef = new WeakReference<WelcomePresenter>(presenter);
        }

        // 1: open main screen, 2: open login with flag, anything else: open login
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(presenterRef != null && presenterRef.get() != null){
                WelcomePresenter presenter = presenterRef.get();
                if(msg.what == 1){
                    presenter.openMain();
                } else if(msg.what == 2){
                    presenter.openLoginWithFlag();
                }else{
                    presenter.openLogin();
                }
            }
        }
    }
}

/*
 * Loads the current user off the main thread, shows that user's intro text in the view, and sends
 * edited signatures to the server. initData calls loadUser, which keeps a user only when its
 * monoId is non-empty; submitSignature does nothing until that user is set. After a successful
 * update, the new intro goes into the cached user and UserDbHelper persists it on an io thread.
 * The presenter then reports success and closes the view. onDestroy releases the disposable and
 * the EducationApi.
 */
package com.fenrorex.educate.children.me.activity.signature;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONException;

public class SignaturePresenterImpl extends BasePresenter<SignatureContract.SignatureView> implements SignatureContract.SignaturePresenter {

    /**
     * Assigned by both loadUser and updateLocalUser; onDestroy disposes whatever subscription it
     * holds at that moment.
     */
    private Disposable disposable;
    /**
     * Stays null unless a user with a non-empty monoId was loaded.
     */
    private UserEntity user;
    private final EducationApi educationApi = new EducationApi();

    public SignaturePresenterImpl(Context mContext, SignatureContract.SignatureView mView) {
        super(mContext, mView);
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);

        loadUser();
    }

    private void loadUser() {
        disposable = Observable.create(new ObservableOnSubscribe<UserEntity>() {
            @Override
            public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                // Runs on an io thread through subscribeOn. A missing user is replaced by an empty
                // entity because RxJava 2 rejects null items.
                UserEntity user = mView.getUserEntity();
                if (user == null) {//用户为空时发送空的用户对象
                    user = new UserEntity();
                }
                emitter.onNext(user);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserEntity>() {
                    @Override
                    public void accept(UserEntity user) throws Exception {
                        //如果user存在Monoid为空，则是默认空数据，不需要使用，有正常的用户才需要使用
                        if (!TextUtils.isEmpty(user.getMonoId())) {
                            // Delivered on the main thread through observeOn, where the view may
                            // be updated.
                            SignaturePresenterImpl.this.user = user;
                            mView.showSignature(SignaturePresenterImpl.this.user.getIntro());
                        }
                    }
                });
    }

    public void submitSignature(final String signature) {
        // Without a loaded user the request is skipped with no loading indicator and no hint.
        if (user != null) {
            mView.showLoading(R.string.text_is_submit);
            // Sends the monoId and the new text. Local state changes only after the server accepts
            // them.
            educationApi.updateIntro(user.getMonoId(), signature, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    String body = data;
                    mView.hideLoading();
                    // Updated before the database write so that updateLocalUser stores the new
                    // intro.
                    user.setIntro(signature);
                    updateLocalUser();
                }

                @Override
                public void onFailed(int code) {
                    LogUtils.i("error:" + code);
                    mView.hideLoading();
                    // Turns the numeric code into a message shown in the hint view.
                    mView.showHint(ToastUtil.getErrorMessage(mContext, code));
                }
            });
        }
    }

    private void updateLocalUser() {
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // If this write throws, onNext is skipped and the error consumer only logs, so the
                // screen stays open.
                UserDbHelper.updateUser(user);
                emitter.onNext("");
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String str) throws Exception {
                        // The result is set before killMyself so the caller receives RESULT_OK.
                        mView.onSaveSuccess();
                        mView.killMyself();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        LogUtils.i("error:" + e.toString());
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops a pending callback from reaching the view after destruction.
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (educationApi != null) {
            educationApi.onDestroy();
        }
    }
}

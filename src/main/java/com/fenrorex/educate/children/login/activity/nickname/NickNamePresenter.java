/*
 * Drives the nickname step. It reads the current user off the main thread, sends a validated
 * nickname to the server, writes the name into the local user record and then opens SexActivity.
 * The user stored by loadUser is the state the later steps rely on, and submitNickname only sends
 * a request once that user is set. When SexActivity returns RESULT_OK, the view is told the
 * nickname was saved and is closed, which passes success back to the registration screen.
 * onDestroy disposes the held subscription and releases the API client.
 */
package com.fenrorex.educate.children.login.activity.nickname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.login.activity.sex.SexActivity;

import educate.fenrorex.common.api.EducationApi;
import educate.dosmono.common.data.UserDbHelper;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.login.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;

public class NickNamePresenter extends BasePresenter<NickNameContract.View2> implements NickNameContract.Presenter {
    /**
     * Set only when the loaded user has a mono id; otherwise it stays null.
     */
    private UserEntity user;
    private final EducationApi repository;
    /**
     * Holds the most recent Rx subscription; the one from loadUser is replaced once saveNickname
     * subscribes, and onDestroy disposes whichever one is held.
     */
    private Disposable disposable;

    public NickNamePresenter(Context context, NickNameContract.View2 view) {
        super(context, view);
        repository = new EducationApi();
    }

    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        loadUser();
    }

    private void loadUser() {
        // The view's user is read on an io thread and delivered on the main thread; a null user is
        // replaced by a new entity, so the consumer always receives an object.
        disposable = Observable
                .create(new ObservableOnSubscribe<UserEntity>() {
                    @Override
                    public void subscribe(ObservableEmitter<UserEntity> emitter) throws Exception {
                        UserEntity user = mView.getUserEntity();
                        emitter.onNext(user == null ? new UserEntity() : user);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserEntity>() {
                    @Override
                    public void accept(UserEntity user) throws Exception {
                        // A user whose mono id is null or empty is not kept, so user remains null.
                        if (!TextUtils.isEmpty(user.getMonoId())) {
                            NickNamePresenter.this.user = user;
                        }
                    }
                });
    }

    /**
     * The checks run in order: name format, then network, then a loaded user, and the first check
     * that fails shows its message and stops. With no loaded user, a valid name on an available
     * network does nothing.
     */
    public void submitNickname(final String inputName) {
        if (!NetworkUtil.isValidName(inputName)) {
            mView.showHint(R.string.nickname_error);
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else if (user != null) {
            mView.showLoading(R.string.text_is_submit);
            repository.updateNickname(user.getMonoId(), inputName, new RequestCallback<String>() {

                @Override
                public void onSuccess(String nickname) throws JSONException {
                    if (mView != null) mView.hideLoading();
                    // Saves the name that was submitted, not the string the server returned.
                    saveNickname(inputName);
                }

                @Override
                public void onFailed(int errorCode) {
                    LogUtils.i("error:" + errorCode);
                    if (mView != null) mView.hideLoading();
                    super.onFailed(errorCode);
                }
            });
        }
    }

    private void saveNickname(final String nickname) {
        // The in-memory user is changed before the database write, so it holds the new name even
        // if the write fails; in that case only a log line is written and SexActivity is not
        // opened.
        user.setNickName(nickname);
        disposable = Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        UserDbHelper.updateUser(user);
                        emitter.onNext("");
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Consumer<String>() {
                            @Override
                            public void accept(String o) throws Exception {
                                navigateToSex();
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                LogUtils.i("error:" + e.toString());
                            }
                        }
                );
    }

    private void navigateToSex() {
        if (mView != null) {
            Intent sexIntent = new Intent(mContext, SexActivity.class);
            // onActivityResult below matches request code 0.
            mView.launchActivityForResult(sexIntent, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as leaving SexActivity without RESULT_OK, keeps this screen open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (mView != null) {
                mView.onNicknameSaved();
                mView.killMyself();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposable != null) {
            if (!disposable.isDisposed()) disposable.dispose();
            disposable = null;
        }
        if (repository != null) repository.onDestroy();
    }
}

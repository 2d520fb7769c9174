/*
 * Drives account rebinding. initData reads the account from the view's user entity, stores it and
 * shows it. checkPassword validates the password, checks the network and verifies the password
 * against that account. When verification succeeds, the dialog is dismissed and NewPhoneActivity
 * opens with request 0. An OK result from it sets RESULT_OK on the view and closes it. The stored
 * account is the state shared between these steps, so checkPassword does nothing until initData's
 * callback has set it.
 */
package com.fenrorex.educate.children.me.activity.security.bindaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.security.newaccount.NewPhoneActivity;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

public class BindAccountPresenter extends BasePresenter<BindAccountContract.BindAccountViewContract> implements BindAccountContract.BindAccountPresenterContract {
    public BindAccountPresenter(Context mContext, BindAccountContract.BindAccountViewContract mView) {
        super(mContext, mView);
    }

    /**
     * Set only by initData's callback. While it is null or empty, checkPassword returns at once.
     */
    private String account;
    @Override
    public void initData(Intent intent) {
        super.initData(intent);
        BaseDataCallback callback = new BaseDataCallback() {
            @Override
            public void onSuccess(Object data) {
                applyAccount((String) data);
            }

            public void applyAccount(String value) {
                account = value;
                mView.showAccount(account);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFail(String errorMessage) {

            }
        };
        ObservableOnSubscribe<String> onSubscribe = new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                UserEntity userEntity = mView.getUserEntity();
                // A missing user entity gives "", which keeps account empty and makes
                // checkPassword a no-op.
                e.onNext(userEntity == null? "" : userEntity.getAccount());
            }
        };
        RxUtils.subscribeWithCallback(callback, onSubscribe);
    }

    private final EducationApi accountRequester = new EducationApi();
    public void checkPassword(final String password) {
        // Returns silently with no error when no account is known.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // The format check runs before any network use, and its error is shown inside the dialog.
        if (!NetworkUtil.isValidPassword(password)) {
            mView.showPwdError(mContext.getString(R.string.error_pwd));
            return;
        }

        // With no network, the error goes through the view's general message, not the dialog.
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }

        // Every callback path below calls hideLoading to match this showLoading.
        mView.showLoading();
        RequestCallback callback = new RequestCallback<String>() {
            @Override
            public void onSuccess(String entity) throws JSONException {
                onPasswordChanged(entity);
            }

            // The returned string is not inspected; any success moves on to the new-phone screen.
            public void onPasswordChanged(String result) throws JSONException {
                mView.hideLoading();
                openNewPhone();
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                // Code 9007 gets the original-password message, and every other code gets
                // ToastUtil's mapped message, all shown in the dialog.
                if (errorCode == 9007) {
                    mView.showPwdError(mContext.getString(R.string.error_original_pwd));
                } else {
                    mView.showPwdError(ToastUtil.getErrorMessage(mContext, errorCode));
                }
            }
        };
        accountRequester.verifyPassword(account, password, callback);
    }

    private void openNewPhone() {
        // The dialog is closed before the next screen opens. Request code 0 must match the check
        // in onActivityResult.
        mView.dismissDialog();
        mView.launchActivityForResult(new Intent(mContext, NewPhoneActivity.class), 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is set before killMyself, so SecurityActivity gets OK for its request 1 and
        // reloads the account.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mView.finishWithSuccess();
            mView.killMyself();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes the destroy on to the request helper when the presenter is destroyed.
        if (accountRequester != null) {
            accountRequester.onDestroy();
        }
    }
}

/*
 * Validates and submits a password change for the logged-in account. initData reads the account
 * from the view's user entity through an Rx callback and caches it in userAccount. changePassword
 * needs that cache filled, then checks the new password format and the network, calls the API, and
 * reports success or errors back to the view. On success it shows a message, marks the result OK
 * and closes the view, and onDestroy releases the API helper.
 */
package com.fenrorex.educate.children.me.activity.security.pwd;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;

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

public class PwdChangePresenter extends BasePresenter<PwdChangeContract.View2> implements PwdChangeContract.Presenter {

    private String userAccount;
    private final EducationApi requestHelper = new EducationApi();

    public PwdChangePresenter (Context context, PwdChangeContract.View2 view) {
        super(context, view);
    }

    @Override
    public void initData (Intent intent) {
        super.initData(intent);
        // The emitter sends an empty string when the view has no user, which leaves userAccount
        // empty so changePassword keeps returning early.
        RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
            @Override
            public void onFinish () {

            }

            @Override
            public void onSuccess (String s) {
                setUserAccount(s);
            }

            @Override
            public void onFail (String message) {
            }

            public void setUserAccount (String userAccount) {
                PwdChangePresenter.this.userAccount = userAccount;
            }

        }, new ObservableOnSubscribe<String>() {

            @Override
            public void subscribe (ObservableEmitter<String> e) throws Exception {
                UserEntity user = mView.getUserEntity();
                e.onNext(null == user ? "" : user.getAccount());
            }
        });
    }

    public void changePassword (String oldPwd, String newPwd) {
        // Checks run in order: account known, new password valid per NetworkUtil.isValidPassword,
        // then network up. The first failure stops the call, and a missing account returns without
        // any message.
        if (TextUtils.isEmpty(userAccount)) {
            return;
        }
        if (!NetworkUtil.isValidPassword(newPwd)) {
            mView.showError(mContext.getString(R.string.error_pwd));
            return;
        }
        if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
            return;
        }

        // 修改密码
        mView.showLoading();
        requestHelper.modifyPassword(userAccount, oldPwd, null, newPwd, new RequestCallback<String>() {
            @Override
            public void onSuccess (String resultData) throws JSONException {
                mView.hideLoading();
                showSuccessAndExit();
            }

            @Override
            public void onFailed (int status) {
                // Loading is hidden in both callbacks. Status 9007 gets the dedicated
                // original-password string, and any other status is mapped by
                // ToastUtil.getErrorMessage.
                mView.hideLoading();
                // 9007: 原密码错误
                if (status == 9007) {
                    mView.showError(mContext.getString(R.string.error_original_pwd));
                } else {
                    mView.showError(ToastUtil.getErrorMessage(mContext, status));
                }
            }
        });

    }

    /**
     * The OK result is set through onPwdChanged before killMyself, so it is already in place when
     * the view closes.
     */
    private void showSuccessAndExit () {
        mView.showMessage(R.string.hint_change_pwd_success);
        mView.onPwdChanged();
        mView.killMyself();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        if (null != requestHelper) {
            requestHelper.onDestroy();
        }
    }
}

/*
 * Handles the code-based password reset: it reads the account from the starting intent, shows it
 * and starts the resend countdown, then resends codes and submits the new password on request.
 * Server failures are shown as inline hints on the screen, while network and success notices go
 * through showMessage. After a successful change it sets RESULT_OK and closes the screen, which
 * the change-password presenter takes as success.
 */
package com.fenrorex.educate.children.me.activity.security.code;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import org.json.JSONException;

/**
 * <p>
 * 通过手机重置密码的输入新密码的界面逻辑
 * </p>
 */
public class CodeChangePresenter extends BasePresenter<CodeChangeContract.View2> implements CodeChangeContract.Presenter {
    private final EducationApi requestManager = new EducationApi();

    // 数据成员
    private String accountName;

    public CodeChangePresenter(Context context, CodeChangeContract.View2 view) {
        super(context, view);
    }

    @Override
    public void initData(Intent mIntentData) {
        super.initData(mIntentData);

        // Without an intent, accountName stays null, and sendCode and changePassword then return
        // without doing anything.
        if (mIntentData == null) {
            return;
        }
        accountName = mIntentData.getStringExtra("params");

        // ChangePwdPresenter opens this screen only after a code was sent, so the countdown starts
        // at once.
        mView.showPhone(accountName);
        mView.startCountdown();
    }

    /*============================= 逻辑处理 =============================*/
    public void sendCode() {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        if (NetworkUtils2.isNetworkConnected(mContext)) {
            mView.showLoading();
            // A successful resend shows a notice and restarts the countdown, which disables the
            // resend button again.
            requestManager.sendVerificationCode(accountName, 2, new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    onCodeSent(result);
                }

                public void onCodeSent(String result) {
                    mView.hideLoading();
                    mView.showMessage(R.string.code_change_send_success);
                    mView.startCountdown();
                }

                @Override
                public void onFailed(int resultCode) {
                    mView.hideLoading();

                    // 9002 gets its own text; any other code is turned into a message by ToastUtil
                    // and shown in the hint line.
                    if (resultCode == 9002) {
                        mView.showHint(mContext.getString(R.string.error_account_not_exist));
                    }
                    else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext, resultCode));
                    }
                }
            });
        } else {
            mView.showMessage(R.string.error_network);
        }
    }

    public void changePassword(String code, String password) {
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        // The password rule here comes from NetworkUtil and runs before the network check, so a
        // rejected password never reaches the server.
        if (!NetworkUtil.isValidPassword(password)) {
            mView.showHint(mContext.getString(R.string.error_pwd));
            return;
        }

        if (NetworkUtils2.isNetworkConnected(mContext)) {
            mView.showLoading();
            requestManager.modifyPassword(accountName, null, code, password, new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    onChangeSuccess(result);
                }

                public void onChangeSuccess(String result) throws JSONException {
                    mView.hideLoading();
                    finishChange();
                }

                @Override
                public void onFailed(int resultCode) {
                    mView.hideLoading();

                    // Three result codes have dedicated hints, 9002, 9007 and 9012, shown as the
                    // account, wrong-code and expired-code messages; others fall back to
                    // ToastUtil.
                    if (resultCode == 9002) {
                        mView.showHint(mContext.getString(R.string.error_account_not_exist));
                    } else if (resultCode == 9007) {
                        mView.showHint(mContext.getString(R.string.error_code_error));
                    } else if (resultCode == 9012) {
                        mView.showHint(mContext.getString(R.string.error_code_past_due));
                    } else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext, resultCode));
                    }
                }
            });
        } else {
            mView.showMessage(R.string.error_network);
        }
    }

    /*============================== 私有方法 ==============================*/
    private void finishChange() {
        // The result is set before killMyself, so it is in place when the screen closes;
        // ChangePwdPresenter then sees RESULT_OK for request code 1 and closes as well.
        mView.showMessage(R.string.hint_change_pwd_success);
        mView.finishWithSuccess();

        mView.killMyself();
    }

    /*============================== 系统回调 ==============================*/
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestManager != null) {
            requestManager.onDestroy();
        }
    }
}

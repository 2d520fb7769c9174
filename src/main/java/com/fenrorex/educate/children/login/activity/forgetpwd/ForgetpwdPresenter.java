/*
 * Checks input, then runs the two password-reset requests through one EducationApi. sendCode
 * checks the phone format and the network, requests a code, and on success shows a toast and tells
 * the view to start its countdown. resetPassword also checks the password, calls modifyPassword,
 * and on success shows a message, sets the OK result and closes the view. Failures hide the loader
 * and map certain error codes to their own hint strings; all others fall back to
 * ToastUtil.getErrorMessage. onDestroy releases the API object.
 */
package com.fenrorex.educate.children.login.activity.forgetpwd;

import android.content.Context;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;
import educate.dosmono.login.R;

import org.json.JSONException;

public class ForgetpwdPresenter extends BasePresenter<ForgetpwdContract.View2> implements ForgetpwdContract.Presenter {

    private final EducationApi accountRequest;

    public ForgetpwdPresenter(Context context, ForgetpwdContract.View2 view) {
        super(context,view);
        accountRequest = new EducationApi();

    }

    public void sendCode(String phone) {
        // Checks run in order, and the first one that fails stops the request: format problems go
        // to the inline hint, and a missing network goes to a message.
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {

            // The loader shows only when a request is actually sent, and each callback hides it.
            mView.showLoading();

            accountRequest.sendVerificationCode(phone, 2, new RequestCallback<String>() {

                @Override
                public void onSuccess(String response) throws JSONException {
                    // The response text is passed on but not read; success alone triggers the
                    // toast and the countdown.
                    handleCodeSent(response);
                }

                public void handleCodeSent(String phone) {
                    mView.hideLoading();
                    mView.showMessage(R.string.login_send_success);
                    mView.startCountDown();
                }

                @Override public void onFailed(int errorCode) {

                    mView.hideLoading();

                    // This single code gets its own hint; every other failure uses the generic
                    // message for its code.
                    if (errorCode == 9002) {
                        mView.showHint(mContext.getString(R.string.error_account_not_exist));
                    } else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext,errorCode));
                    }
                }
            });
        }
    }

    public void resetPassword(final String phone, String code, final String password) {

        // The same early-exit chain as sendCode, with a password check placed before the network
        // check.
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtil.isValidPassword(password)) {
            mView.showHint(mContext.getString(R.string.error_pwd));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {

            mView.showLoading();

            accountRequest.modifyPassword(phone, null  , code, password, new RequestCallback<String>() {

                @Override
                public void onSuccess(String response) throws JSONException {
                    handleResetSuccess(response);
                }

                public void handleResetSuccess(String response) throws JSONException {
                    mView.hideLoading();
                    finishPasswordReset();

                }

                @Override public void onFailed(int errorCode) {

                    mView.hideLoading();

                    // Three codes get their own hints; any other code falls back to the generic
                    // message.
                    if (errorCode == 9002) {
                        mView.showHint(mContext.getString(R.string.error_account_not_exist));
                    } else if (errorCode == 9007) {
                        mView.showHint(mContext.getString(R.string.error_code_error));
                    } else if (errorCode == 9012) {
                        mView.showHint(mContext.getString(R.string.error_code_past_due));
                    } else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext,errorCode));
                    }
                }
            });
        }
    }

    /**
     * The order matters: the result is set before killMyself, so it is already in place when the
     * view goes away.
     */
    private void finishPasswordReset() {

        mView.showMessage(R.string.hint_change_pwd_success);
        mView.finishWithSuccess();
        mView.killMyself();
    }


    @Override public void onDestroy() {
        // The base presenter cleanup runs first, then the request object is released.
        super.onDestroy();

        if (accountRequest != null) {
            accountRequest.onDestroy();
        }
    }
}

/*
 * Requests a verification code for the entered number and, once it is sent, opens
 * NewAccountActivity with request code 0. Validation and failure messages go to the view's hint
 * text. A RESULT_OK coming back for that request closes this screen with RESULT_OK as well.
 */
package com.fenrorex.educate.children.me.activity.security.newaccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fenrorex.educate.children.me.R;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.NetworkUtil;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.ToastUtil;

import org.json.JSONException;

public class NewPhonePresenterImpl extends BasePresenter<NewPhoneContract.NewPhoneView> implements NewPhoneContract.NewPhonePresenter {


    private final EducationApi repository;

    public NewPhonePresenterImpl(Context context, NewPhoneContract.NewPhoneView view) {
        super(context, view);
        repository = new EducationApi();
    }

    public void sendCode(String phone) {
        // Format errors go to the hint text, while network errors go through showMessage instead.
        if (!NetworkUtil.isPhoneNumber(phone)) {
            mView.showHint(mContext.getString(R.string.error_phone));
        } else if (!NetworkUtils2.isNetworkAvailable(mContext)) {
            mView.showMessage(R.string.error_network);
        } else {
            mView.showLoading();
            repository.sendVerificationCode(phone, 4, new RequestCallback<String>() {
                @Override
                public void onSuccess(String data) throws JSONException {
                    onCodeSent(data);
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    // Same code-to-string mapping as sendCode on the verification screen, shown
                    // here as a hint.
                    if (code == 9001) {
                        mView.showHint(mContext.getString(R.string.bind_account_exit));
                    } else if (code == 9007) {
                        mView.showHint(mContext.getString(R.string.error_code_error));
                    } else if (code == 9012) {
                        mView.showHint(mContext.getString(R.string.error_code_past_due));
                    } else if (code == 9006) {
                        mView.showHint(mContext.getString(R.string.error_account_unlawful));
                    } else {
                        mView.showHint(ToastUtil.getErrorMessage(mContext, code));
                    }

                }

                public void onCodeSent(String data) {
                    mView.hideLoading();
                    mView.showMessage(R.string.bind_send_success);
                    // Clears any earlier hint so it is gone when the user returns.
                    mView.showHint("");
                    // Request code 0 is the value onActivityResult checks. mContext must be an
                    // Activity, since start casts it.
                    NewAccountActivity.start(mContext, phone, 0);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as backing out of verification, leaves this screen open so
        // another number can be tried.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            mView.finishWithResult();
            mView.killMyself();
        }
    }
}

/*
 * Drives the change-password screen: it looks up the signed-in account once, then either asks the
 * server for a verification code and opens the code-based reset screen, or opens the
 * password-change screen. Both child screens are started for a result, and a RESULT_OK from either
 * makes this screen report success and close. Requests go through one EducationApi instance that
 * is released in onDestroy.
 */
package com.fenrorex.educate.children.me.activity.security.changepwd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.activity.security.code.CodeChangeActivity;
import com.fenrorex.educate.children.me.activity.security.pwd.PwdChangeActivity;

import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import org.json.JSONException;

/**
 * <p>
 * 修改密码
 * </p>
 */
public class ChangePwdPresenter extends BasePresenter<ChangePwdContract.View2> implements ChangePwdContract.Presenter {
    private final EducationApi requestManager = new EducationApi();

    // 数据成员
    private String accountName;

    public ChangePwdPresenter(Context context, ChangePwdContract.View2 view) {
        super(context, view);
    }

    @Override
    public void initData(Intent mIntentData) {
        super.initData(mIntentData);

        // Reads the account from the view's user entity and stores it in accountName; a missing
        // user yields an empty string, which makes verifyAccount do nothing.
        RxUtils.subscribeWithCallback(new BaseDataCallback() {
            @Override
            public void onSuccess(Object account) {
                handleAccount((String) account);
            }

            public void handleAccount(String account) {
                accountName = account;
            }

            @Override
            public void onFinish() {
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                UserEntity user = mView.getUserEntity();
                e.onNext(user == null ? "" : user.getAccount());
            }
        });
    }

    /*============================== 逻辑处理 ==============================*/
    public void verifyAccount() {
        // Returns silently while the account is unknown or empty, for example before the lookup in
        // initData has delivered or when no user is signed in.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }

        if (NetworkUtils2.isNetworkConnected(mContext)) {
            mView.showLoading();
            // On success the code-based reset screen is opened with request code 1, which
            // onActivityResult listens for.
            requestManager.sendVerificationCode(accountName, 2, new RequestCallback<String>() {
                @Override
                public void onSuccess(String result) throws JSONException {
                    onCodeSent(result);
                }

                public void onCodeSent(String result) {
                    mView.hideLoading();

                    CodeChangeActivity.start(mContext, accountName, 1);
                }

                @Override
                public void onFailed(int resultCode) {
                    mView.hideLoading();

                    // Result 9002 gets its own message; every other failure code goes to the
                    // callback's default handling.
                    if (resultCode == 9002) {
                        mView.showMessage(R.string.error_account_not_exist);
                    } else {
                        super.onFailed(resultCode);
                    }
                }
            });
        } else {
            mView.showMessage(R.string.error_network);
        }
    }

    public void launchPwdChange() {
        // Request code 0 is one of the two codes that onActivityResult handles.
        Intent intent = new Intent(mContext, PwdChangeActivity.class);
        mView.launchActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both child flows end the same way: on RESULT_OK the view forwards success to its own
        // caller and then closes, while any other result code leaves this screen open.
        switch (requestCode) {
            case 0:
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    mView.onPasswordChanged();

                    mView.killMyself();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (requestManager != null) {
            requestManager.onDestroy();
        }
    }
}

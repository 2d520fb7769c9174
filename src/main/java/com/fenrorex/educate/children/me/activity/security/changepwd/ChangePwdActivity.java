/*
 * Shows the change-password screen, whose two rows hand off to the presenter. The phone row asks
 * for a verification code and then opens the code-based reset screen, and the other row opens the
 * password-change screen. When either child screen reports success, the presenter calls
 * onPasswordChanged, which passes RESULT_OK on to this screen's caller.
 */
package com.fenrorex.educate.children.me.activity.security.changepwd;

import android.os.Bundle;
import android.view.View;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;

/**
 * <p>
 * 修改密码
 * </p>
 */
public class ChangePwdActivity extends IMVPActivity<ChangePwdPresenter> implements ChangePwdContract.View2 {
    @Override
    public int initContextView(Bundle mSavedState) {
        return R.layout.me_activity_change_pwd;
    }

    @Override
    public int initTitleRes() {
        return R.string.change_pwd_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new ChangePwdPresenter(mContext, this);

        findViewById(R.id.change_pwd_rl_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.verifyAccount();
            }
        });
        findViewById(R.id.change_pwd_rl_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.launchPwdChange();
            }
        });
    }

    @Override
    public void initData(Bundle mSavedState) {
    }

    @Override
    public void onPasswordChanged() {
        // Only sets the result; the presenter closes the activity right after this call.
        setResult(RESULT_OK);
    }
}

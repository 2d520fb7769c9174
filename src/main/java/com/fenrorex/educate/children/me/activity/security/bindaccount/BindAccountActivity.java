/*
 * Screen for changing the bound account. The change button opens a password dialog, and the
 * confirmed password goes to the presenter's checkPassword. The presenter reports back through the
 * contract methods: account text, dialog errors, dialog dismissal, and a success result.
 * finishWithSuccess only sets RESULT_OK; the presenter closes the screen separately with
 * killMyself.
 */
package com.fenrorex.educate.children.me.activity.security.bindaccount;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.dialog.EditPwdDialog;

import educate.dosmono.common.activity.IMVPActivity;

public class BindAccountActivity extends IMVPActivity<BindAccountPresenter> implements View.OnClickListener, BindAccountContract.BindAccountViewContract, EditPwdDialog.OnPwdConfirmListener {
    private TextView accountText;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_bind_account;
    }

    @Override
    public int initTitleRes() {
        return R.string.bing_phone_title;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter is created here, before the button listener can call checkPassword.
        mPresenter = new BindAccountPresenter(mContext, this);
        accountText = findViewById(R.id.bind_tv_account);
        findViewById(R.id.bind_btn_change).setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bind_btn_change) {
            // Any visible dialog is dismissed before a new one is shown, so two password dialogs
            // never stack.
            if (pwdDialog != null && pwdDialog.isVisible()) {
                pwdDialog.dismiss();
                pwdDialog = null;
            }
            // This activity is set as the listener so the confirmed password reaches onConfirm.
            pwdDialog = EditPwdDialog.showDialog(getSupportFragmentManager());
            pwdDialog.setListener(this);
        }
    }


    private EditPwdDialog pwdDialog;

    @Override
    public void showAccount(String account) {
        if (!TextUtils.isEmpty(account)) {
            accountText.setText(account);
        }
    }

    @Override
    public void showPwdError(String message) {
        // Errors are shown only while the dialog is visible and are dropped otherwise.
        if (pwdDialog != null && pwdDialog.isVisible()) {
            pwdDialog.showError(message);
        }
    }

    @Override
    public void dismissDialog() {
        if (pwdDialog != null && pwdDialog.isVisible()) {
            pwdDialog.dismiss();
        }
    }

    @Override
    public void finishWithSuccess() {
        // Only the result is set here; closing is done by the presenter's later killMyself call.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void onConfirm(String password) {
        mPresenter.checkPassword(password);
    }
}

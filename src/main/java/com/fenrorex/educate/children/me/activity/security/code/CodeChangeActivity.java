/*
 * Shows the screen where a user enters the verification code sent to their account and a new
 * password. Input listeners keep the clear icons and the confirm button in step with the two
 * fields, and they strip anything but ASCII letters and digits from the password. Taps are
 * forwarded to the presenter, which calls back into the view to show the account, hints and the
 * resend countdown, and to set RESULT_OK for the caller.
 */
package com.fenrorex.educate.children.me.activity.security.code;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.listener.ITimeCountCallback;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.TimeCounter;

import java.util.regex.Pattern;

/**
 * <p>
 * 通过验证码重置密码的新密码输入界面
 * </p>
 */
public class CodeChangeActivity extends IMVPActivity<CodeChangePresenter> implements View.OnClickListener, CodeChangeContract.View2 {
    // 视图成员
    private TextView phoneText;
    private TextView hintText;
    private Button codeButton;
    private Button sureButton;
    private ImageView clearCodeIcon;
    private ImageView clearPwdIcon;
    private EditText codeInput;
    private EditText pwdInput;
    private TimeCounter countDownTimer;

    /*========================================= 系统回调 =========================================*/
    public static void start(Context context, String account, int requestCode) {
        // The account travels in the "params" extra, which the presenter reads in initData. The
        // context must be an Activity because of the cast needed to start for a result, and
        // requestCode comes back to that activity's result handler.
        Intent intent = new Intent(context, CodeChangeActivity.class);
        intent.putExtra("params", account);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public int initContextView(Bundle mSavedState) {
        return R.layout.me_activity_code_change;
    }

    @Override
    public int initTitleRes() {
        return R.string.code_change_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new CodeChangePresenter(mContext,this);

        phoneText = findViewById(R.id.code_tv_phone);
        hintText = findViewById(R.id.code_tv_hint);
        codeButton = findViewById(R.id.code_bt_code);
        sureButton = findViewById(R.id.code_bt_sure);
        clearCodeIcon = findViewById(R.id.code_iv_clear_code);
        clearPwdIcon = findViewById(R.id.login_iv_clear_pwd);
        codeInput = findViewById(R.id.code_et_code);
        pwdInput = findViewById(R.id.code_et_pwd);

        codeButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        clearPwdIcon.setOnClickListener(this);
        codeInput.addTextChangedListener(codeWatcher);
        codeInput.setOnFocusChangeListener(codeFocusListener);
        pwdInput.addTextChangedListener(pwdWatcher);
        pwdInput.setOnFocusChangeListener(pwdFocusListener);
    }

    @Override
    public void initData(Bundle mSavedState) {
        // startCountdown dereferences this timer, so it must not run before this method.
        countDownTimer = new TimeCounter(60000, 1000);
        countDownTimer.setCallback(countDownCallback);
    }

    /*================================ 私有方法 ================================*/
    private final View.OnFocusChangeListener codeFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The clear icon shows only while the field has focus and holds text, so leaving a
            // field hides its icon.
            String text = codeInput.getText().toString();
            clearCodeIcon.setVisibility(hasFocus && !TextUtils.isEmpty(text) ? View.VISIBLE : View.INVISIBLE);
        }
    };
    /**
     * Same rule as for the code field: the icon is visible only with focus and non-empty text.
     */
    private final View.OnFocusChangeListener pwdFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String text = pwdInput.getText().toString();
            clearPwdIcon.setVisibility(hasFocus && !TextUtils.isEmpty(text) ? View.VISIBLE : View.INVISIBLE);
        }
    };
    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Unlike the focus listener, this shows the icon whenever text exists, then rechecks
            // whether the confirm button may be enabled.
            String text = codeInput.getText().toString();
            clearCodeIcon.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            refreshSureEnabled();
        }
    };
    private final TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 密码只保留字母和数字
            String text = pwdInput.getText().toString();
            // Removes every character outside a-z, A-Z and 0-9, so typing "ab#1" leaves "ab1".
            String oldText = Pattern.compile("[^a-zA-Z0-9]").matcher(text).replaceAll("").trim();
            if (!text.equals(oldText)) {
                // setText fires the watchers again, but the cleaned text then equals itself, so
                // the loop stops; the cursor is moved to the end, here position 3.
                pwdInput.setText(oldText);
                pwdInput.setSelection(oldText.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = pwdInput.getText().toString();
            clearPwdIcon.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            refreshSureEnabled();
        }
    };
    private final ITimeCountCallback countDownCallback = new ITimeCountCallback() {
        @Override
        public void onFinish() {
            // After the countdown ends, the button is enabled again with its normal size and
            // resend label.
            codeButton.setEnabled(true);
            codeButton.setTextSize(14f);
            codeButton.setText(R.string.text_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setEnabled(false);
            codeButton.setTextSize(12f);
            // Whole seconds left, truncated: 45500 ms shows as 45.
            codeButton.setText(getString(R.string.text_resend_progress, (int) (millisUntilFinished / 1000)));
        }
    };

    private void refreshSureEnabled() {
        String code = codeInput.getText().toString();
        String password = pwdInput.getText().toString();
        boolean isCodeOk = !TextUtils.isEmpty(code);
        // The code only has to be non-empty, while the password needs at least 6 characters; for
        // example, code "1234" with "abc12" keeps the button disabled and "abc123" enables it.
        boolean isPasswordOk = !TextUtils.isEmpty(password) && password.length() >= 6;

        sureButton.setEnabled(isCodeOk && isPasswordOk);
    }

    @Override
    public void showPhone(String phone) {
        phoneText.setText(getString(R.string.code_change_code_phone, phone));
    }

    @Override
    public void startCountdown() {
        countDownTimer.start();
    }

    @Override
    public void showHint(String hint) {
        hintText.setText(hint);
    }

    @Override
    public void finishWithSuccess() {
        // Only sets the result; the presenter closes the screen afterwards, and the caller checks
        // for RESULT_OK.
        this.setResult(RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.code_bt_code) {
            mPresenter.sendCode();
        } else if (v.getId() == R.id.code_bt_sure) {
            // Texts are passed as typed; the presenter checks the password with its own rule
            // before sending.
            String code = codeInput.getText().toString();
            String password = pwdInput.getText().toString();

            mPresenter.changePassword(code, password);
        } else if (v.getId() == R.id.code_iv_clear_code) {
            clearCodeIcon.setVisibility(View.INVISIBLE);
            // Clearing the field also fires its watcher, which again hides the icon and refreshes
            // the button.
            codeInput.setText("");
            sureButton.setEnabled(false);
        } else if (v.getId() == R.id.login_iv_clear_pwd) {
            clearPwdIcon.setVisibility(View.INVISIBLE);
            pwdInput.setText("");
            sureButton.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Hides the soft keyboard whenever the screen stops being visible.
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (countDownTimer != null) {
            // Cancelling stops further ticks from updating the button after the activity is
            // destroyed.
            countDownTimer.cancel();
            countDownTimer = null;
        }

        if (codeInput != null) {
            codeInput.removeTextChangedListener(codeWatcher);
        }
        if (pwdInput != null) {
            pwdInput.removeTextChangedListener(pwdWatcher);
        }
    }
}

/*
 * Password reset screen. The user types a phone number, a verification code and a new password.
 * Text watchers keep the clear icons and the done button in step with the input, and clicks pass
 * trimmed values to ForgetpwdPresenter. The presenter calls back through View2 to start the
 * countdown, show a hint or report success. A 60-second TimeCounter locks the send-code button
 * after the presenter reports a code was sent. The presenter is built in setupActivityComponent
 * and the timer in initData; onDestroy unhooks the watchers and cancels the timer.
 */
package com.fenrorex.educate.children.login.activity.forgetpwd;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.listener.ITimeCountCallback;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.TimeCounter;
import educate.dosmono.login.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 忘记密码
 */

public class ForgetpwdActivity extends IMVPActivity<ForgetpwdPresenter> implements View.OnClickListener, ForgetpwdContract.View2 {

    private EditText phoneEdit;
    private ImageView clearPhoneButton;
    private EditText codeEdit;
    private ImageView clearCodeButton;
    private Button codeButton;
    private EditText pwdEdit;
    private ImageView clearPwdButton;
    private Button doneButton;
    /**
     * Inline line for the presenter's validation and server error text; it is overwritten on every
     * showHint call and never cleared here.
     */
    private TextView hintText;

    /**
     * Built in initData, so startCountDown depends on initData having already run.
     */
    private TimeCounter countDownTimer;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_forgetpwd;
    }

    @Override
    public int initTitleRes() {
        return R.string.forget_title;
    }

    @Override
    public void setupActivityComponent() {
        // Built before the click listeners are attached, so onClick can always reach mPresenter.
        mPresenter = new ForgetpwdPresenter(mContext, this);

        phoneEdit = findViewById(R.id.forget_et_phone);
        clearPhoneButton = findViewById(R.id.forget_iv_clear_phone);
        codeEdit = findViewById(R.id.forget_et_code);
        clearCodeButton = findViewById(R.id.forget_iv_clear_code);
        codeButton = findViewById(R.id.forget_bt_code);
        pwdEdit = findViewById(R.id.forget_et_pwd);
        clearPwdButton = findViewById(R.id.forget_iv_clear_pwd);
        doneButton = findViewById(R.id.forget_bt_done);
        hintText = findViewById(R.id.forget_tv_hint);

        clearPhoneButton.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        clearPwdButton.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        // Each field has its own text watcher, but all three share one focus listener that tells
        // them apart by view id.
        phoneEdit.addTextChangedListener(phoneWatcher);
        phoneEdit.setOnFocusChangeListener(focusListener);
        codeEdit.addTextChangedListener(codeWatcher);
        codeEdit.setOnFocusChangeListener(focusListener);
        pwdEdit.addTextChangedListener(pwdWatcher);
        pwdEdit.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void initData(Bundle bundle) {

        // 60000 ms in total with a 1000 ms tick, so onTick fires about once a second for one
        // minute.
        countDownTimer = new TimeCounter(60 * 1000, 1000);
        countDownTimer.setCallback(timeCountCallback);

    }

    /**
     * While a field has focus, its clear icon shows only if the field has text; when focus leaves,
     * the icon hides even if text remains. The watchers show the icon whenever text exists,
     * whatever the focus.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean focused) {

            if (view.getId() == R.id.forget_et_pwd) {
                // 密码编辑框
                String pwd = pwdEdit.getText().toString();
                clearPwdButton.setVisibility(focused && !TextUtils.isEmpty(pwd) ? View.VISIBLE : View.INVISIBLE);
            } else if (view.getId() == R.id.forget_et_code) {
                // 验证码编辑框
                String code = codeEdit.getText().toString();
                clearCodeButton.setVisibility(focused && !TextUtils.isEmpty(code) ? View.VISIBLE : View.INVISIBLE);
            } else if (view.getId() == R.id.forget_et_phone) {
                // 电话号码编辑框
                String phone = phoneEdit.getText().toString();
                clearPhoneButton.setVisibility(focused && !TextUtils.isEmpty(phone) ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String phone = phoneEdit.getText().toString();
            // After every edit the clear icon follows emptiness, and the done button state is
            // checked again.
            clearPhoneButton.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
            updateSubmitState();
        }
    };

    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            String code = codeEdit.getText().toString();
            clearCodeButton.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
            updateSubmitState();
        }
    };

    private final TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // 只保留字母和数字
            String pwd = pwdEdit.getText().toString();
            // Matches every character that is not an ASCII letter or digit.
            String regEx = "[^a-zA-Z0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(pwd);
            String validStr = m.replaceAll("").trim();

            // For example, "ab c1!" becomes "abc1". setText fires this watcher again, but the
            // second pass finds nothing to strip, so it does not loop. The cursor is then moved to
            // the end.
            if (!pwd.equals(validStr)) {
                pwdEdit.setText(validStr);
                pwdEdit.setSelection(validStr.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String pwd = pwdEdit.getText().toString();
            clearPwdButton.setVisibility(TextUtils.isEmpty(pwd) ? View.INVISIBLE : View.VISIBLE);
            updateSubmitState();
        }
    };

    /**
     * Drives the send-code button while the timer runs: disabled with smaller text showing the
     * seconds left, then re-enabled with the resend label.
     */
    private final ITimeCountCallback timeCountCallback = new ITimeCountCallback() {
        @Override
        public void onFinish() {

            codeButton.setEnabled(true);
            codeButton.setTextSize(14);
            codeButton.setText(R.string.text_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            codeButton.setEnabled(false);
            codeButton.setTextSize(12);
            // Integer division truncates, so 59500 ms left shows as 59.
            codeButton.setText(getString(R.string.text_resend_progress,
                    (int) (millisUntilFinished / 1000)));
        }
    };

    /**
     * Checks only length and emptiness, not content: the phone must be exactly 11 characters, the
     * code exactly 6 and the password at least 6. For example, a 10-character phone keeps the
     * button disabled. The presenter checks the format.
     */
    private void updateSubmitState() {

        String phone = phoneEdit.getText().toString();
        boolean phoneOk = !TextUtils.isEmpty(phone) && phone.length() == 11;

        String code = codeEdit.getText().toString();
        boolean codeOk = !TextUtils.isEmpty(code) && code.length() == 6;

        String pwd = pwdEdit.getText().toString();
        boolean pwdOk = !TextUtils.isEmpty(pwd) && pwd.length() >= 6;

        doneButton.setEnabled(phoneOk && codeOk && pwdOk);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.forget_bt_code) {
            // 发送验证码
            String phone = phoneEdit.getText().toString().trim();
            // The countdown does not start here; it starts only when the presenter calls
            // startCountDown after the code request succeeds.
            mPresenter.sendCode(phone);

        } else if (view.getId() == R.id.forget_bt_done) {

            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            // All three values are trimmed before being sent, and the presenter checks them again.
            mPresenter.resetPassword(phone, code, pwd);

        } else if (view.getId() == R.id.forget_iv_clear_phone) {
            clearPhoneButton.setVisibility(View.INVISIBLE);
            phoneEdit.setText("");
            // Disabled directly as well, although clearing the text also fires the watcher, which
            // disables it again through updateSubmitState.
            doneButton.setEnabled(false);
        } else if (view.getId() == R.id.forget_iv_clear_code) {
            clearCodeButton.setVisibility(View.INVISIBLE);
            codeEdit.setText("");
            doneButton.setEnabled(false);
        } else if (view.getId() == R.id.forget_iv_clear_pwd) {
            clearPwdButton.setVisibility(View.INVISIBLE);
            pwdEdit.setText("");
            doneButton.setEnabled(false);
        }
    }

    @Override
    public void startCountDown() {
        countDownTimer.start();
    }


    @Override public void showHint(String hint) {
        hintText.setText(hint);
    }

    @Override public void finishWithSuccess() {
        // Only sets the result. Closing the screen is left to the presenter, which calls
        // killMyself right after this.
        setResult(Activity.RESULT_OK);
    }

    @Override
    protected void onStop() {
        // Closes the soft keyboard whenever the screen leaves view, so it does not stay open over
        // the next screen.
        super.onStop();

        // 关闭软键盘
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        // Watchers come off and the timer is cancelled so no callback reaches these views after
        // destruction.
        super.onDestroy();

        if (phoneEdit != null) {
            phoneEdit.removeTextChangedListener(phoneWatcher);
        }
        if (pwdEdit != null) {
            pwdEdit.removeTextChangedListener(pwdWatcher);
        }
        if (codeEdit != null) {
            codeEdit.removeTextChangedListener(codeWatcher);
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


}

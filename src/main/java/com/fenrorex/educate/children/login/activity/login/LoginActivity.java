/*
 * Runs the login screen, which has two modes: phone number plus SMS code, and account plus
 * password. setupActivityComponent binds the views, click, text and focus listeners and a
 * 60-second resend countdown, and initData picks the tab from the last cached login. Every text
 * change runs refreshLoginButton, which enables login only when the inputs reach the required
 * lengths. Send-code and login clicks pass trimmed input to LoginPresenter, which calls back into
 * startCountdown, showHint and isPhoneTabSelected. The selected mode is held only in the
 * visibility of the code row.
 */
package com.fenrorex.educate.children.login.activity.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.util.LoginCache;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.listener.ITimeCountCallback;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.TimeCounter;
import educate.dosmono.login.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 登录(1、验证码 2、普通)
 */
public class LoginActivity extends IMVPActivity<LoginPresenter> implements View.OnClickListener, LoginContract.ViewContract {

    /**
     * tabLeft selects code login and tabRight selects password login. switchTab disables the tab
     * for the current mode, so only the other tab reacts to clicks.
     */
    private TextView tabLeft, tabRight;

    private EditText phoneEdit;
    private ImageView clearPhoneIcon;
    /**
     * Shown only in code mode. isPhoneTabSelected reads its visibility, so this layout also serves
     * as the mode flag.
     */
    private RelativeLayout codeLayout;
    private ImageView clearCodeIcon;
    private EditText codeEdit;
    private Button sendCodeButton;
    private LinearLayout pwdLayout;
    /**
     * eyeIcon's tag holds the drawable id it currently shows, because the onClick toggle cannot
     * read the image back from the ImageView.
     */
    private ImageView clearPwdIcon, eyeIcon;
    private EditText pwdEdit;

    private TextView registerText, resetPwdText;
    private Button loginButton;
    /**
     * Inline error text. showHint sets it and switchTab clears it.
     */
    private TextView hintText;

    /**
     * Set to null in onDestroy after cancel, so it is not reused once the screen is gone.
     */
    private TimeCounter countDownTimer;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    @Override
    public void setupActivityComponent() {
        // The activity is passed twice, once as the Context and once as the ViewContract the
        // presenter calls back into.
        mPresenter = new LoginPresenter(this, this);

        tabLeft = findViewById(R.id.login_tv_tab_left);
        tabRight = findViewById(R.id.login_tv_tab_right);
        phoneEdit = findViewById(R.id.login_et_phone);
        clearPhoneIcon = findViewById(R.id.login_iv_clear_phone);
        codeLayout = findViewById(R.id.login_rl_code);
        clearCodeIcon = findViewById(R.id.login_iv_clear_code);
        codeEdit = findViewById(R.id.login_et_code);
        sendCodeButton = findViewById(R.id.login_bt_code);
        pwdLayout = findViewById(R.id.login_ll_pwd);
        clearPwdIcon = findViewById(R.id.login_iv_clear_pwd);
        eyeIcon = findViewById(R.id.login_iv_eye);
        // Seeding the tag with the closed-eye id makes the first eye click take the reveal branch
        // in onClick.
        eyeIcon.setTag(R.mipmap.login_ic_eye_close);
        pwdEdit = findViewById(R.id.login_et_pwd);
        registerText = findViewById(R.id.login_tv_register);
        resetPwdText = findViewById(R.id.login_tv_reset_pwd);
        loginButton = findViewById(R.id.login_bt_login);
        hintText = findViewById(R.id.login_tv_hint);

        tabLeft.setOnClickListener(this);
        tabRight.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        clearPhoneIcon.setOnClickListener(this);
        clearCodeIcon.setOnClickListener(this);
        clearPwdIcon.setOnClickListener(this);
        eyeIcon.setOnClickListener(this);
        registerText.setOnClickListener(this);
        resetPwdText.setOnClickListener(this);
        loginButton.setOnClickListener(this);

        // Each field gets its own watcher, but all three share one focus listener that dispatches
        // on the view id.
        phoneEdit.addTextChangedListener(phoneWatcher);
        phoneEdit.setOnFocusChangeListener(focusListener);
        pwdEdit.addTextChangedListener(pwdWatcher);
        pwdEdit.setOnFocusChangeListener(focusListener);
        codeEdit.addTextChangedListener(codeWatcher);
        codeEdit.setOnFocusChangeListener(focusListener);

        // Runs 60,000 ms in total and ticks every 1,000 ms. onTick turns the remaining time into
        // whole seconds for the button label.
        countDownTimer = new TimeCounter(60 * 1000, 1000);
        countDownTimer.setCallback(countDownCallback);

        setTitleBar(R.id.login_title);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // LoginPresenter.saveLoginRes writes loginType 0 for code login and 1 for password login,
        // so 0 reopens the code tab here.
        LoginRes loginRes = LoginCache.getLogin();
        if (loginRes != null && !TextUtils.isEmpty(loginRes.phone)) {
            phoneEdit.setText(loginRes.phone);
            // Puts the cursor after the prefilled number rather than at its start.
            phoneEdit.setSelection(loginRes.phone.length());
            switchTab(loginRes.loginType == 0);
        } else {
            // With no cached phone, the screen opens in code mode.
            switchTab(true);
        }
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    /**
     * Switches mode by showing one input row and hiding the other, and swaps the phone field's
     * hint. It then re-runs refreshLoginButton, because the field that must be filled in has
     * changed.
     */
    private void switchTab(boolean phoneTab) {
        tabLeft.setEnabled(!phoneTab);
        tabRight.setEnabled(phoneTab);
        codeLayout.setVisibility(phoneTab ? View.VISIBLE : View.GONE);
        pwdLayout.setVisibility(phoneTab ? View.GONE : View.VISIBLE);
        phoneEdit.setHint(phoneTab ? R.string.login_hint_phone : R.string.login_hint_account);
        hintText.setText("");
        refreshLoginButton();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.login_tv_tab_left) {
            switchTab(true);
        } else if (v.getId() == R.id.login_tv_tab_right) {
            switchTab(false);
        } else if (v.getId() == R.id.login_bt_code) {
            // Only trimmed here. LoginPresenter.sendVerifyCode checks the number format and shows
            // a hint if it fails.
            String phone = phoneEdit.getText().toString().trim();
            mPresenter.sendVerifyCode(phone);
        } else if (v.getId() == R.id.login_tv_register) {
            mPresenter.openRegister();
        } else if (v.getId() == R.id.login_tv_reset_pwd) {
            mPresenter.openForgetPwd();
        } else if (v.getId() == R.id.login_bt_login) {
            // All three fields are read whatever the mode. The presenter uses code or pwd
            // according to isPhoneTabSelected.
            String phone = phoneEdit.getText().toString().trim();
            String code = codeEdit.getText().toString().trim();
            String pwd = pwdEdit.getText().toString().trim();
            mPresenter.login(phone, code, pwd);
        } else if (v.getId() == R.id.login_iv_clear_phone) {
            // Emptying the field also fires phoneWatcher, which runs refreshLoginButton again on
            // the empty text.
            clearPhoneIcon.setVisibility(View.INVISIBLE);
            phoneEdit.setText("");
            loginButton.setEnabled(false);
        } else if (v.getId() == R.id.login_iv_clear_code) {
            clearCodeIcon.setVisibility(View.INVISIBLE);
            codeEdit.setText("");
            loginButton.setEnabled(false);
        } else if (v.getId() == R.id.login_iv_clear_pwd) {
            clearPwdIcon.setVisibility(View.INVISIBLE);
            pwdEdit.setText("");
            loginButton.setEnabled(false);
        } else if (v.getId() == R.id.login_iv_eye) {
            // The null check guards the unboxing cast of the tag to int.
            if (eyeIcon.getTag() != null && (int) eyeIcon.getTag() == R.mipmap.login_ic_eye_close) {
                //可见
                eyeIcon.setImageResource(R.mipmap.login_ic_eye_open);
                eyeIcon.setTag(R.mipmap.login_ic_eye_open);
                // HideReturnsTransformationMethod shows the password as plain text, and
                // PasswordTransformationMethod in the else branch masks it again.
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //不可见
                eyeIcon.setImageResource(R.mipmap.login_ic_eye_close);
                eyeIcon.setTag(R.mipmap.login_ic_eye_close);
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            // Puts the cursor back at the end of the password after the display mode changes.
            pwdEdit.setSelection(pwdEdit.getText().toString().length());
        }
    }

    @Override
    public void startCountdown() {
        countDownTimer.start();
    }

    /**
     * Enables login only when the phone text is exactly 11 characters and the second field fits
     * the mode: exactly 6 characters for a code, at least 6 for a password. For example, an
     * 11-character phone with a 5-character code leaves the button disabled, and one more
     * character enables it. codeFlag holds the result for either field.
     */
    private void refreshLoginButton() {
        boolean phoneFlag = false, codeFlag = false;

        String phone = phoneEdit.getText().toString();
        if (!TextUtils.isEmpty(phone) && phone.length() == 11) {
            phoneFlag = true;
        }
        if (isPhoneTabSelected()) {
            String code = codeEdit.getText().toString();
            if (!TextUtils.isEmpty(code) && code.length() == 6) {
                codeFlag = true;
            }
        } else {
            String pwd = pwdEdit.getText().toString();
            if (!TextUtils.isEmpty(pwd) && pwd.length() >= 6) {
                codeFlag = true;
            }
        }
        loginButton.setEnabled(phoneFlag && codeFlag);
    }

    @Override
    public boolean isPhoneTabSelected() {
        // The null check lets this run before setupActivityComponent has bound codeLayout, and it
        // returns false in that case.
        return codeLayout != null && codeLayout.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showHint(int strRes) {
        // Takes a string resource id, and the text stays shown until the next call or tab switch.
        hintText.setText(strRes);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops being visible, for example when a
        // registration or profile screen opens on top.
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the watchers and cancels the countdown, so no tick or text callback touches this
        // activity's views after it is destroyed.
        super.onDestroy();
        if (phoneEdit != null)
            phoneEdit.removeTextChangedListener(phoneWatcher);
        if (pwdEdit != null)
            pwdEdit.removeTextChangedListener(pwdWatcher);
        if (codeEdit != null)
            codeEdit.removeTextChangedListener(codeWatcher);
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Shows the clear icon only while the phone field has text, then re-runs refreshLoginButton.
     */
    private final TextWatcher phoneWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEdit.getText().toString();
            if (TextUtils.isEmpty(phone))
                clearPhoneIcon.setVisibility(View.INVISIBLE);
            else
                clearPhoneIcon.setVisibility(View.VISIBLE);
            refreshLoginButton();
        }
    };

    /**
     * Same pattern as phoneWatcher, applied to the code field and clearCodeIcon.
     */
    private final TextWatcher codeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = codeEdit.getText().toString();
            if (TextUtils.isEmpty(code))
                clearCodeIcon.setVisibility(View.INVISIBLE);
            else
                clearCodeIcon.setVisibility(View.VISIBLE);
            refreshLoginButton();
        }
    };

    private final TextWatcher pwdWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Removes every character that is not an ASCII letter or digit as it is typed. For
            // example, "ab c!1" becomes "abc1" and the cursor moves to the end.
            String pwd = pwdEdit.getText().toString();
            String regEx = "[^a-zA-Z0-9]";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(pwd);
            String newPwd = matcher.replaceAll("").trim();
            // setText runs this watcher again, but the filtered text then equals itself, so the
            // check stops the recursion.
            if (!pwd.equals(newPwd)) {
                pwdEdit.setText(newPwd);
                pwdEdit.setSelection(newPwd.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String pwd = pwdEdit.getText().toString();
            if (TextUtils.isEmpty(pwd))
                clearPwdIcon.setVisibility(View.INVISIBLE);
            else
                clearPwdIcon.setVisibility(View.VISIBLE);
            refreshLoginButton();
        }
    };

    /**
     * A clear icon shows only while its field has focus and is not empty, so leaving a field hides
     * its icon.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.login_et_pwd) {
                String pwd = pwdEdit.getText().toString();
                if (hasFocus && !TextUtils.isEmpty(pwd))
                    clearPwdIcon.setVisibility(View.VISIBLE);
                else
                    clearPwdIcon.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.login_et_code) {
                String code = codeEdit.getText().toString();
                if (hasFocus && !TextUtils.isEmpty(code))
                    clearCodeIcon.setVisibility(View.VISIBLE);
                else
                    clearCodeIcon.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.login_et_phone) {
                String phone = phoneEdit.getText().toString();
                if (hasFocus && !TextUtils.isEmpty(phone))
                    clearPhoneIcon.setVisibility(View.VISIBLE);
                else
                    clearPhoneIcon.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Drives the send-code button during the 60-second wait.
     */
    private final ITimeCountCallback countDownCallback = new ITimeCountCallback() {
        @Override
        public void onFinish() {
            // When the countdown ends, the button is enabled again at size 14 with the resend
            // label.
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextSize(14);
            sendCodeButton.setText(R.string.text_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextSize(12);
            // While counting, the button is disabled at size 12 and shows the whole seconds left.
            // For example, 45,300 ms remaining shows 45.
            sendCodeButton.setText(getString(R.string.text_resend_progress, (int) (millisUntilFinished / 1000)));
        }
    };

}

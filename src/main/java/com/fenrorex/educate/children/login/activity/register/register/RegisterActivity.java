/*
 * Collects a phone number, a verification code and a password for sign-up and passes them to
 * RegisterPresenter, which makes the requests. Three text watchers show or hide each field's clear
 * icon and recompute whether submit is enabled. A shared focus listener hides a field's clear icon
 * whenever that field loses focus. After a code is sent, the presenter calls startCountDown, which
 * runs a 60 second countdown during which the send button is disabled and shows the seconds left;
 * onRegisterSuccess marks the result RESULT_OK once registration and the nickname step finish.
 */
package com.fenrorex.educate.children.login.activity.register.register;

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

import com.fenrorex.educate.children.login.activity.agreement.AgreementActivity;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.listener.ITimeCountCallback;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.TimeCounter;
import educate.dosmono.login.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends IMVPActivity<RegisterPresenter> implements View.OnClickListener, RegisterContract.View2 {
    EditText phoneEditText;
    EditText codeEditText;
    EditText passwordEditText;
    Button sendCodeButton;
    Button submitButton;
    private ImageView clearPhoneButton;
    private ImageView clearCodeButton;
    private ImageView clearPasswordButton;
    private TextView hintText;
    /**
     * Created in initData, so startCountDown needs initData to have run first.
     */
    private TimeCounter countDownTimer;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_register;
    }

    @Override
    public int initTitleRes() {
        return R.string.register_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new RegisterPresenter(this, this);
        phoneEditText = findViewById(R.id.register_et_phone);
        clearPhoneButton = findViewById(R.id.register_iv_clear_phone);
        codeEditText = findViewById(R.id.register_et_code);
        clearCodeButton = findViewById(R.id.register_iv_clear_code);
        sendCodeButton = findViewById(R.id.register_bt_code);
        passwordEditText = findViewById(R.id.register_et_pwd);
        clearPasswordButton = findViewById(R.id.register_iv_clear_pwd);
        submitButton = findViewById(R.id.register_bt_enter);
        hintText = findViewById(R.id.register_tv_hint);
        clearPhoneButton.setOnClickListener(this);
        clearCodeButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.register_tv_agreement).setOnClickListener(this);
        phoneEditText.addTextChangedListener(phoneWatcher);
        phoneEditText.setOnFocusChangeListener(focusListener);
        codeEditText.addTextChangedListener(codeWatcher);
        codeEditText.setOnFocusChangeListener(focusListener);
        passwordEditText.addTextChangedListener(passwordWatcher);
        passwordEditText.setOnFocusChangeListener(focusListener);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A total of 60,000 ms with a 1,000 ms tick, giving one tick per second for a minute.
        countDownTimer = new TimeCounter(1000 * 60, 1000);
        countDownTimer.setCallback(countCallback);
    }

    @Override
    public void startCountDown() {
        countDownTimer.start();
    }

    @Override
    public void showHint(String hint) {
        hintText.setText(hint);
    }

    @Override
    public void onRegisterSuccess() {
        setResult(RESULT_OK);
    }

    /**
     * Enables submit only when the phone has exactly 11 characters, the code exactly 6 and the
     * password at least 6. For example, an 11-character phone, a 6-character code and a
     * 5-character password leave submit disabled, and one more password character enables it.
     * Lengths are counted on untrimmed text; the presenter checks the format later.
     */
    private void updateSubmitState() {
        String phone = phoneEditText.getText().toString();
        boolean phoneValid = !TextUtils.isEmpty(phone) && phone.length() == 11;
        String code = codeEditText.getText().toString();
        boolean codeValid = !TextUtils.isEmpty(code) && code.length() == 6;
        String password = passwordEditText.getText().toString();
        boolean passwordValid = !TextUtils.isEmpty(password) && password.length() >= 6;
        submitButton.setEnabled(phoneValid && codeValid && passwordValid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.register_bt_code) {
            // Only the phone is needed to request a code; the presenter validates it and starts
            // the countdown after the request succeeds.
            String phone = phoneEditText.getText().toString().trim();
            mPresenter.sendVerificationCode(phone);
        } else if (v.getId() == R.id.register_bt_enter) {
            String phone = phoneEditText.getText().toString().trim();
            String code = codeEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            // The code and password are trimmed here, although the password filter has already
            // removed spaces.
            mPresenter.register(phone, code, password);
        } else if (v.getId() == R.id.register_iv_clear_phone) {
            clearPhoneButton.setVisibility(View.INVISIBLE);
            // Setting empty text also fires this field's watcher, which hides the icon again and
            // recomputes submit; submit stays disabled because an empty field fails its length
            // rule.
            phoneEditText.setText("");
            submitButton.setEnabled(false);
        } else if (v.getId() == R.id.register_iv_clear_code) {
            clearCodeButton.setVisibility(View.INVISIBLE);
            codeEditText.setText("");
            submitButton.setEnabled(false);
        } else if (v.getId() == R.id.register_iv_clear_pwd) {
            clearPasswordButton.setVisibility(View.INVISIBLE);
            passwordEditText.setText("");
            submitButton.setEnabled(false);
        } else if (v.getId() == R.id.register_tv_agreement) {
            launchActivity(new Intent(this, AgreementActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (phoneEditText != null) phoneEditText.removeTextChangedListener(phoneWatcher);
        if (codeEditText != null) codeEditText.removeTextChangedListener(codeWatcher);
        if (passwordEditText != null) passwordEditText.removeTextChangedListener(passwordWatcher);
        // Stops the countdown that startCountDown began.
        if (countDownTimer != null) countDownTimer.cancel();
    }

    /**
     * Shared by all three fields, which it tells apart by view id; a clear icon shows only while
     * its field has focus and holds text.
     */
    private final View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v.getId() == R.id.register_et_pwd) {
                String password = passwordEditText.getText().toString();
                clearPasswordButton.setVisibility(!hasFocus || TextUtils.isEmpty(password) ? View.INVISIBLE : View.VISIBLE);
            } else if (v.getId() == R.id.register_et_code) {
                String code = codeEditText.getText().toString();
                clearCodeButton.setVisibility(!hasFocus || TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
            } else if (v.getId() == R.id.register_et_phone) {
                String phone = phoneEditText.getText().toString();
                clearPhoneButton.setVisibility(!hasFocus || TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    };

    private final TextWatcher phoneWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Runs after every phone edit, including the clear done by the icon, so the icon tracks
        // whether the field is empty and the submit state is refreshed.
        @Override
        public void afterTextChanged(Editable s) {
            String phone = phoneEditText.getText().toString();
            clearPhoneButton.setVisibility(TextUtils.isEmpty(phone) ? View.INVISIBLE : View.VISIBLE);
            updateSubmitState();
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
            String code = codeEditText.getText().toString();
            clearCodeButton.setVisibility(TextUtils.isEmpty(code) ? View.INVISIBLE : View.VISIBLE);
            updateSubmitState();
        }
    };

    private final TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // Removes every character outside a-z, A-Z and 0-9 as it is typed, so entering "ab#1"
        // leaves "ab1". Writing the filtered text back fires this watcher again, but the second
        // pass finds nothing to remove, and the equality check then stops the recursion. The
        // cursor is moved to the end because setText discards the previous cursor position.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String entry = passwordEditText.getText().toString();
            Pattern p = Pattern.compile("[^a-zA-Z0-9]");
            Matcher m = p.matcher(entry);
            entry = m.replaceAll("");
            entry = entry.trim();
            if (!s.toString().equals(entry)) {
                passwordEditText.setText(entry);
                passwordEditText.setSelection(entry.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // After a filtered rewrite this runs on the final text, so the icon and submit state
            // reflect only the allowed characters.
            String password = passwordEditText.getText().toString();
            clearPasswordButton.setVisibility(TextUtils.isEmpty(password) ? View.INVISIBLE : View.VISIBLE);
            updateSubmitState();
        }
    };

    /**
     * Drives the send-code button from the countdown: each tick disables it and shows a smaller
     * label, and the finish restores the resend label and enables it again.
     */
    private final ITimeCountCallback countCallback = new ITimeCountCallback() {
        @Override
        public void onFinish() {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextSize(14);
            sendCodeButton.setText(R.string.text_resend);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextSize(12);
            // Shows whole seconds left, truncated, so 45,300 ms remaining shows 45.
            sendCodeButton.setText(getString(R.string.text_resend_progress, (int) (millisUntilFinished / 1000)));
        }
    };
}

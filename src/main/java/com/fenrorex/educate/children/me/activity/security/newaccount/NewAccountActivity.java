/*
 * Screen that takes the six-character code sent to a new phone number and binds that number to the
 * account. The number comes in the launching intent. The activity shows it, starts a 60-second
 * countdown that locks the send button, and passes send and submit clicks to
 * NewAccountPresenterImpl. The presenter answers through the view methods: startCountdown after
 * each sent code, showError on failure, and, once the number is saved, finishWithResult followed
 * by killMyself, which returns RESULT_OK to the caller.
 */
package com.fenrorex.educate.children.me.activity.security.newaccount;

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

/**
 * 新手机号的验证界面
 */
public class NewAccountActivity extends IMVPActivity<NewAccountPresenterImpl> implements View.OnClickListener, NewAccountContract.NewAccountView {

    private EditText codeEt;
    private Button codeButton;

    private ImageView clearCodeView;
    private Button doneButton;
    private TextView phoneView;
    private TextView hintView;
    /**
     * Target number read from the launching intent; every send and bind request in this screen
     * uses it.
     */
    private String phone;

    /**
     * Opens this screen for a result, with the number in the "params" extra. The context must be
     * an Activity, because it is cast in order to call startActivityForResult; the given code
     * comes back to the caller's onActivityResult.
     */
    public static void start(Context context, String phone, int code) {
        Intent intent = new Intent(context, NewAccountActivity.class);
        intent.putExtra("params", phone);
        ((Activity) context).startActivityForResult(intent, code);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_new_account;
    }

    @Override
    public int initTitleRes() {
        return R.string.bing_phone_code_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new NewAccountPresenterImpl(mContext, this);
        codeEt = findViewById(R.id.account_et_code);
        clearCodeView = findViewById(R.id.account_iv_clear_code);
        codeButton = findViewById(R.id.account_bt_code);
        doneButton = findViewById(R.id.account_bt_done);
        hintView = findViewById(R.id.account_tv_hint);
        phoneView = findViewById(R.id.code_tv_phone);

        clearCodeView.setOnClickListener(this);
        codeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        codeEt.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData(Bundle arguments) {
        // 60 000 ms in total with a tick every 1 000 ms, so the send button stays locked for about
        // a minute. It is created before the phone check so that onDestroy always has a timer to
        // cancel.
        timer = new TimeCounter(60 * 1000L, 1000L);
        timer.setCallback(timeCallback);

        phone = getIntent().getStringExtra("params");
        // A code was already sent before this screen opened, so the countdown starts at once. With
        // no number there is nothing to verify, and the screen closes.
        if (!TextUtils.isEmpty(phone)) {
            phoneView.setText(getString(R.string.code_change_code_phone, phone));
            startCountdown();
        } else {
            killMyself();
        }
    }

    private void updateDoneState() {
        String code = codeEt.getText().toString();
        // Only an entry of exactly six characters enables done, and the empty check adds nothing
        // beyond the length test. For example, five characters keep it off and six turn it on. The
        // length counts spaces, while onClick trims the text before sending.
        boolean show = !TextUtils.isEmpty(code) && code.length() == 6;
        doneButton.setEnabled(show);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = codeEt.getText().toString();
            // INVISIBLE rather than GONE keeps the icon's layout space while the field is empty.
            clearCodeView.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
            updateDoneState();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_bt_code) {
            // Resend. On success the presenter calls startCountdown, which locks the button again.
            mPresenter.sendCode(phone);
        } else if (v.getId() == R.id.account_bt_done) {
            //验证码
            String code = codeEt.getText().toString().trim();
            // The presenter saves the new number and closes this screen on success, or reports the
            // failure through showError.
            mPresenter.bindNewPhone(phone, code);
        } else if (v.getId() == R.id.account_iv_clear_code) {
            clearCodeView.setVisibility(View.INVISIBLE);
            codeEt.setText("");
            // setText("") also fires the watcher, which applies this same hidden and disabled
            // state.
            doneButton.setEnabled(false);
        }

    }

    private final ITimeCountCallback timeCallback = new ITimeCountCallback() {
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
            // Shows whole seconds left, truncated: 45 900 ms left displays 45.
            codeButton.setText(NewAccountActivity.this.getString(R.string.text_resend_progress, (int) (millisUntilFinished / 1000)));
        }
    };
    private TimeCounter timer;

    @Override
    public void startCountdown() {
        timer.start();
    }

    @Override
    public void showError(String message) {
        hintView.setText(message);
    }

    @Override
    public void finishWithResult() {
        // Only records RESULT_OK for the caller; the presenter calls killMyself separately to
        // close the screen.
        setResult(RESULT_OK);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen leaves view.
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a destroy that happens before setup has run. Cancelling the timer
        // stops ticks from updating the button after the screen is gone.
        if (codeEt != null) {
            codeEt.removeTextChangedListener(textWatcher);
        }
        if (timer != null) {
            timer.cancel();
        }
    }
}

/*
 * Screen where the user enters the new phone number. The done button unlocks at 11 characters and
 * passes the trimmed number to NewPhonePresenterImpl. The presenter requests a code and opens
 * NewAccountActivity for it. When that screen returns RESULT_OK, the presenter calls
 * finishWithResult and killMyself here, which passes the success further back.
 */
package com.fenrorex.educate.children.me.activity.security.newaccount;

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
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.common.util.LogUtils;

/**
 * 绑定新手机号
 */
//绑定新的手机号
public class NewPhoneActivity extends IMVPActivity<NewPhonePresenterImpl> implements View.OnClickListener, NewPhoneContract.NewPhoneView {

    private EditText phoneEt;
    private ImageView clearPhoneView;
    private Button doneButton;
    private TextView hintView;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_new_phone;
    }

    @Override
    public int initTitleRes() {
        return R.string.bing_phone_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new NewPhonePresenterImpl(mContext, this);
        phoneEt = findViewById(R.id.phone_et_phone);
        clearPhoneView = findViewById(R.id.phone_iv_clear_phone);

        hintView = findViewById(R.id.phone_tv_hint);
        doneButton = findViewById(R.id.phone_bt_done);
        clearPhoneView.setOnClickListener(this);
        doneButton.setOnClickListener(this);

        phoneEt.addTextChangedListener(textWatcher);
    }

    /**
     * Nothing to load; the screen starts with an empty field.
     */
    @Override
    public void initData(Bundle arguments) {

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
            String content = phoneEt.getText().toString();
            clearPhoneView.setVisibility(TextUtils.isEmpty(content) ? View.INVISIBLE : View.VISIBLE);
            updateDoneState();
        }
    };

    private void updateDoneState() {
        String content = phoneEt.getText().toString();
        // Enabled only at exactly 11 characters, so both 10 and 12 keep it off. Spaces count
        // toward the length.
        boolean show = !TextUtils.isEmpty(content) && content.length() == 11;
        doneButton.setEnabled(show);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.phone_bt_done) {
            // The text is trimmed here, and the presenter's format check then decides whether a
            // code is requested.
            String phone = phoneEt.getText().toString().trim();
            mPresenter.sendCode(phone);
        }
        // setText("") also fires the watcher, which applies the same hidden and disabled state.
        if (v.getId() == R.id.phone_iv_clear_phone) {
            clearPhoneView.setVisibility(View.INVISIBLE);
            phoneEt.setText("");
            doneButton.setEnabled(false);
        }

    }

    @Override
    public void showHint(String message) {
        // String concatenation turns a null message into the text null for the log.
        LogUtils.i("" + message);
        hintView.setText(message);
    }

    @Override
    public void finishWithResult() {
        // Only sets the result; the presenter closes the screen with killMyself right after this.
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
        // The null check covers a destroy that happens before setupActivityComponent ran.
        if (phoneEt != null) {
            phoneEt.removeTextChangedListener(textWatcher);
        }
    }
}

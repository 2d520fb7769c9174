/*
 * Lets the user type a nickname and hands the trimmed text to NickNamePresenter, which validates
 * it, uploads it and stores it. The layout views are bound in setupActivityComponent, and the
 * watcher and click handler read those fields directly, so the binding must run before either
 * fires. A text watcher keeps the clear icon and the confirm button in step with whether the field
 * is empty. The presenter reports back through showHint and onNicknameSaved, and onNicknameSaved
 * marks the result RESULT_OK so the screen that opened this one can continue.
 */
package com.fenrorex.educate.children.login.activity.nickname;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;
import educate.dosmono.login.R;

public class NickNameActivity extends IMVPActivity<NickNamePresenter> implements View.OnClickListener, NickNameContract.View2 {

    EditText nicknameEditText;
    Button confirmButton;
    private ImageView clearButton;
    private TextView hintText;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_user_nickname;
    }

    @Override
    public int initTitleRes() {
        return R.string.nickname_title;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter receives this activity both as its Context and as the view it calls back.
        mPresenter = new NickNamePresenter(this, this);
        nicknameEditText = findViewById(R.id.nickname_et_text);
        clearButton = findViewById(R.id.nickname_iv_clear);
        confirmButton = findViewById(R.id.nickname_bt_enter);
        hintText = findViewById(R.id.nickname_tv_hint);
        confirmButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        nicknameEditText.addTextChangedListener(nicknameWatcher);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showHint(@StringRes int textId) {
        hintText.setText(textId);
    }

    @Override
    public void onNicknameSaved() {
        setResult(RESULT_OK);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.nickname_bt_enter) {
            // The text is trimmed here, but the watcher enables the button on untrimmed text, so a
            // field of only spaces is submitted as an empty string and is left to the presenter's
            // name check.
            String inputName = nicknameEditText.getText().toString().trim();
            mPresenter.submitNickname(inputName);
        } else if (v.getId() == R.id.nickname_iv_clear) {
            clearButton.setVisibility(View.INVISIBLE);
            // Setting empty text also fires the watcher, which applies the same hidden icon and
            // disabled button again.
            nicknameEditText.setText("");
            confirmButton.setEnabled(false);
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
        if (nicknameEditText != null) nicknameEditText.removeTextChangedListener(nicknameWatcher);
    }

    private final TextWatcher nicknameWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text hides the clear icon and disables confirm; any character, even a space,
            // shows the icon and enables confirm.
            String nickname = nicknameEditText.getText().toString();
            clearButton.setVisibility(TextUtils.isEmpty(nickname) ? View.INVISIBLE : View.VISIBLE);
            confirmButton.setEnabled(!TextUtils.isEmpty(nickname));
        }
    };
}

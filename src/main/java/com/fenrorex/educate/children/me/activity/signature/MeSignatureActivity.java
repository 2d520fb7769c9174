/*
 * Lets the user edit a short profile signature. A text watcher strips every character outside
 * ASCII letters, digits and the CJK range on each change, and toggles a clear icon. Save clicks
 * send the trimmed text to SignaturePresenterImpl. The presenter fills the field through
 * showSignature, reports failures through showHint and calls onSaveSuccess once the change is
 * stored. setupActivityComponent binds the views before attaching the watcher, and onDestroy
 * detaches it again.
 */
package com.fenrorex.educate.children.me.activity.signature;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MeSignatureActivity extends IMVPActivity<SignaturePresenterImpl> implements View.OnClickListener, SignatureContract.SignatureView {

    private TextView saveView;
    private EditText editText;
    private ImageView clearView;
    private TextView hintView;
    /**
     * Kept in a field so the same watcher instance can be removed in onDestroy.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String txt = editText.getText().toString();
            // 过滤掉非法字符，仅允许字母、数字和汉字
            Pattern pattern = Pattern.compile("[^a-zA-Z0-9\u4e00-\u9fa5]");
            Matcher matcher = pattern.matcher(txt);
            String text = matcher.replaceAll("").trim();
            // setText re-enters this watcher, and the second pass finds nothing to strip, so this
            // equality check ends the recursion. Example: typing "ab!" leaves "ab" with the cursor
            // at position 2.
            if (!txt.equals(text)) {
                editText.setText(text);
                editText.setSelection(text.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String txt = editText.getText().toString();
            // INVISIBLE rather than GONE keeps the icon's layout space reserved.
            clearView.setVisibility(TextUtils.isEmpty(txt) ? View.INVISIBLE : View.VISIBLE);
        }
    };

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_signature;
    }

    @Override
    public int initTitleRes() {
        return R.string.signature_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new SignaturePresenterImpl(mContext, this);
        saveView = findViewById(R.id.signature_tv_save);
        editText = findViewById(R.id.signature_et_text);
        clearView = findViewById(R.id.signature_iv_clear);
        hintView = findViewById(R.id.signature_tv_hint);
        saveView.setOnClickListener(this);
        clearView.setOnClickListener(this);
        editText.addTextChangedListener(textWatcher);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showHint(String hint) {
        hintView.setText(hint);
    }

    @Override
    public void onSaveSuccess() {
        // Only records RESULT_OK; the presenter closes the screen afterwards through killMyself.
        setResult(RESULT_OK);
    }

    @Override
    public void showSignature(String txt) {
        // A null or empty signature leaves the field and icon as they are. Text set here passes
        // through the watcher, so stored characters outside the allowed set are stripped before
        // display.
        if (!TextUtils.isEmpty(txt)) {
            clearView.setVisibility(View.VISIBLE);
            editText.setText(txt);
            editText.setSelection(txt.length());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.signature_tv_save) {
            // An empty field is submitted as an empty string; no length check happens on either
            // side.
            String signature = editText.getText().toString().trim();
            mPresenter.submitSignature(signature);
        } else if (v.getId() == R.id.signature_iv_clear) {
            // setText("") also fires afterTextChanged, which would hide the icon too.
            clearView.setVisibility(View.INVISIBLE);
            editText.setText("");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the soft keyboard whenever the screen leaves the foreground.
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guards a destroy that happens before setupActivityComponent bound the field.
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
        }
    }
}

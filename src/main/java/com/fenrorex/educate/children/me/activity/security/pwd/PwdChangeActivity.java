/*
 * Screen for changing the password, with fields for the old and new password, a clear icon on
 * each, a confirm button and an inline hint line. Text watchers strip every character that is not
 * an ASCII letter or digit as it is typed, toggle the clear icon and re-check whether the button
 * may be enabled. Focus listeners show a field's clear icon only while that field has focus and
 * holds text. The confirm click hands both strings to PwdChangePresenter, which answers through
 * showError or onPwdChanged.
 */
package com.fenrorex.educate.children.me.activity.security.pwd;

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

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.InputMethodUtil;

import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class PwdChangeActivity extends IMVPActivity<PwdChangePresenter> implements View.OnClickListener, PwdChangeContract.View2 {

    private ImageView oldClearView, newClearView;
    private EditText oldPwdEdit, newPwdEdit;
    private Button   sureButton;
    private TextView hintText;

    /**
     * On focus change the icon is shown only if the field both has focus and holds text, and
     * losing focus always hides it.
     */
    private final View.OnFocusChangeListener oldFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange (View v, boolean hasFocus) {
            String pwd = oldPwdEdit.getText().toString();
            oldClearView.setVisibility((hasFocus && !TextUtils.isEmpty(pwd)) ? View.VISIBLE : View.INVISIBLE);
        }
    };
    private final View.OnFocusChangeListener newFocusListener = new View.OnFocusChangeListener() {
        public void onFocusChange (View v, boolean hasFocus) {
            String pwd = newPwdEdit.getText().toString();
            newClearView.setVisibility((hasFocus && !TextUtils.isEmpty(pwd)) ? View.VISIBLE : View.INVISIBLE);
        }
    };

    private final TextWatcher oldTextWatcher = new TextWatcher() {
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

        // Rebuilds the text without non-alphanumeric characters and writes it back only when it
        // differs. setText fires this watcher again, but the second pass finds nothing to strip,
        // so the equals check ends the loop. For example, typing "ab c!" yields "abc", and the
        // cursor moves to index 3, the end.
        public void onTextChanged (CharSequence s, int start, int before, int count) {
            String pwd = oldPwdEdit.getText().toString();
            String newStr = Pattern.compile("[^a-zA-Z0-9]") // 过滤非字母数字字符
                    .matcher(pwd)
                    .replaceAll("")
                    .trim();
            if (!pwd.equals(newStr)) {
                oldPwdEdit.setText(newStr);
                oldPwdEdit.setSelection(newStr.length());
            }
        }

        // Runs after every edit, including the rewrite made by the filter above, so the clear icon
        // and button state follow the final text.
        public void afterTextChanged (Editable s) {
            String pwd = oldPwdEdit.getText().toString();
            oldClearView.setVisibility(TextUtils.isEmpty(pwd) ? View.INVISIBLE : View.VISIBLE);
            refreshSureButton();
        }
    };

    private final TextWatcher newTextWatcher = new TextWatcher() {
        public void beforeTextChanged (CharSequence s, int start, int count, int after) {}

        public void onTextChanged (CharSequence s, int start, int before, int count) {
            String pwd = newPwdEdit.getText().toString();
            String newStr = Pattern.compile("[^a-zA-Z0-9]") // 过滤非字母数字字符
                    .matcher(pwd)
                    .replaceAll("")
                    .trim();
            if (!pwd.equals(newStr)) {
                newPwdEdit.setText(newStr);
                newPwdEdit.setSelection(newStr.length());
            }
        }

        public void afterTextChanged (Editable s) {
            String pwd = newPwdEdit.getText().toString();
            newClearView.setVisibility(TextUtils.isEmpty(pwd) ? View.INVISIBLE : View.VISIBLE);
            refreshSureButton();
        }
    };

    @Override
    public int initContextView (Bundle savedInstanceState) {
        return R.layout.me_activity_pwd_change;
    }

    @Override
    public int initTitleRes () {
        return R.string.pwd_change_title;
    }

    /**
     * Creates the presenter, then looks up the views before attaching listeners, because the
     * watchers and focus listeners dereference these fields.
     */
    @Override
    public void setupActivityComponent () {
        mPresenter = new PwdChangePresenter(mContext, this);
        oldClearView = findViewById(R.id.pwd_iv_old);
        newClearView = findViewById(R.id.pwd_iv_new);
        oldPwdEdit = findViewById(R.id.pwd_et_old);
        newPwdEdit = findViewById(R.id.pwd_et_new);
        hintText = findViewById(R.id.pwd_tv_hint);
        sureButton = findViewById(R.id.pwd_bt_sure);
        // setup
        oldClearView.setOnClickListener(this);
        newClearView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        oldPwdEdit.addTextChangedListener(oldTextWatcher);
        oldPwdEdit.setOnFocusChangeListener(oldFocusListener);
        newPwdEdit.addTextChangedListener(newTextWatcher);
        newPwdEdit.setOnFocusChangeListener(newFocusListener);
    }

    @Override
    public void initData (Bundle savedInstanceState) {
    }

    /**
     * The button is enabled only when both fields hold at least 6 characters, so old "abc123" (6)
     * with new "abc12" (5) leaves it disabled. Only length is checked here, and the format rule is
     * applied by the presenter.
     */
    private void refreshSureButton () {
        String pwd1 = oldPwdEdit.getText().toString();
        String pwd2 = newPwdEdit.getText().toString();
        boolean p1Enable = !TextUtils.isEmpty(pwd1) && pwd1.length() >= 6;
        boolean p2Enable = !TextUtils.isEmpty(pwd2) && pwd2.length() >= 6;
        sureButton.setEnabled(p1Enable && p2Enable);
    }

    /**
     * The clear icons empty their field and disable the button directly. The confirm button sends
     * the field text, which the watchers have already reduced to letters and digits.
     */
    public void onClick (View v) {
        if (v.getId() == R.id.pwd_iv_old) {
            oldClearView.setVisibility(View.INVISIBLE);
            oldPwdEdit.setText("");
            sureButton.setEnabled(false);
        } else if (v.getId() == R.id.pwd_iv_new) {
            newClearView.setVisibility(View.INVISIBLE);
            newPwdEdit.setText("");
            sureButton.setEnabled(false);
        } else if (v.getId() == R.id.pwd_bt_sure) {
            String oldPwd = oldPwdEdit.getText().toString();
            String newPwd = newPwdEdit.getText().toString();
            mPresenter.changePassword(oldPwd, newPwd);
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Hides the soft keyboard whenever the screen stops, for instance when it closes after a
        // successful change.
        InputMethodUtil.closeSoftKeyboard(this);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // These fields stay null if setupActivityComponent never assigned them, hence the checks
        // before removing the watchers.
        if (null != oldPwdEdit) {
            oldPwdEdit.removeTextChangedListener(oldTextWatcher);
        }
        if (null != newPwdEdit) {
            newPwdEdit.removeTextChangedListener(newTextWatcher);
        }
    }

    @Override
    public void showError (String msg) {
        // Errors appear in the inline hint text on the screen.
        hintText.setText(msg);
    }

    @Override
    public void onPwdChanged () {
        // Only marks the result as OK, and the presenter closes the screen right after calling
        // this.
        setResult(Activity.RESULT_OK);
    }

}

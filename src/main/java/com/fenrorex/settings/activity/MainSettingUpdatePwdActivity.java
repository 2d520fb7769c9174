/*
 * Shows two number input fields for a new password and its confirmation, with a title chosen by
 * the "type" extra. The first field's listener stores its completed entry in firstInput. The
 * second field's listener compares its own entry against that value, and only after the first
 * field has completed.
 */
package com.fenrorex.settings.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.base.BasicLongKeyActivity;
import com.fenrorex.settings.view.NumberInputView;

/**
 * 修改密码
 */
public class MainSettingUpdatePwdActivity extends BasicLongKeyActivity {

    private TextView titleView;
    private NumberInputView inputView;
    private NumberInputView confirmInputView;
    private int pwdType;
    /**
     * Stays null until the first field completes, and the confirmation listener returns early
     * while it is null.
     */
    private String firstInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputView = findViewById(R.id.numberinputview);
        confirmInputView = findViewById(R.id.numberinputview_comfirm);
        titleView = findViewById(R.id.tv_d);

        // The type defaults to 257 when the extra is absent. 257 shows the new-password title, 258
        // shows the confirm title, and any other value keeps the layout's own title text.
        pwdType = getIntent().getIntExtra("type", 257);
        if (pwdType == 257) {
            titleView.setText(getString(R.string.new_pwd));
        } else if (pwdType == 258) {
            titleView.setText(getString(R.string.comfirm_new_pwd));
        }


        inputView.setListener(new NumberInputView.InputListener() {
            @Override
            public void onComplete(String data) {
                firstInput = data;
            }

            @Override
            public void onEnter() {
            }

        });

        confirmInputView.setListener(new NumberInputView.InputListener() {
            @Override
            public void onComplete(String data) {
                if (firstInput == null) {

                    return;
                }
                if (firstInput.equals(data)) {

                    return;
                }

            }

            @Override
            public void onEnter() {

            }

        });


    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_updatepwd;
    }

    @Override
    public void onBackClick(View view) {
        // Back here only hides the first input field's keyboard.
        inputView.hideKeyboard();

    }


}

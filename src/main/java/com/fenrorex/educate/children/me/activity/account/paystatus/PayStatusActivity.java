/*
 * Shows a payment status screen and always ends with RESULT_OK, whether the user taps the done
 * button or the toolbar back icon. A caller opens it through start and gets the result in its own
 * onActivityResult. The layout and title come from initContextView and initTitleRes.
 * setupActivityComponent binds the views and wires both exit paths.
 */
package com.fenrorex.educate.children.me.activity.account.paystatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public class PayStatusActivity extends IMVPActivity<IPresenter> implements View.OnClickListener, IView {
    private ImageView iconView;
    private TextView hintView;
    private Button doneButton;

    /**
     * The context is cast to Activity so startActivityForResult can be used; passing any other
     * Context, such as an application context, throws ClassCastException.
     */
    public static void start(Context context, int requestCode) {
        Intent intent = new Intent(context, PayStatusActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_pay_status;
    }

    @Override
    public int initTitleRes() {
        return R.string.account_pay_title;
    }

    @Override
    public void setupActivityComponent() {
        iconView = findViewById(R.id.status_iv_icon);
        hintView = findViewById(R.id.status_tv_hint);
        doneButton = findViewById(R.id.status_btn_done);
        doneButton.setOnClickListener(this);
        // Back sets the same RESULT_OK as the done button, so the caller cannot tell the two exits
        // apart.
        initToolbar(educate.fenrorex.common.R.drawable.bt_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                killMyself();
            }
        });
    }

    @Override
    public void initData(Bundle bundle) {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.status_btn_done) {
            setResult(RESULT_OK);
            killMyself();
        }
    }
}

/*
 * Deprecated birth-date screen that sets its title and a save label in the title bar and registers
 * itself as the click listener for that label. setTvFunction forwards to BirthdayRequest.save.
 * initView depends on the title views the TitleBarActivity base class provides.
 */
package com.fenrorex.educate.children.me.activity.userinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.fenrorex.educate.children.me.R;

import educate.dosmono.common.activity.base.TitleBarActivity;

@Deprecated
public class BirthdayActivity extends TitleBarActivity implements BirthdayView {

    String placeholder = "";
    BirthdayRequest birthdayRequest = new BirthdayRequest();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void initView() {
        super.initView();
        mTv_title.setText("出生日期");
        mTv_function.setText("保存");
        mTv_function.setOnClickListener(this);
    }

    @Override
    public void setTvFunction() {

        birthdayRequest.save();
    }

    @Override
    public Context getContext() {
        return this;
    }
}

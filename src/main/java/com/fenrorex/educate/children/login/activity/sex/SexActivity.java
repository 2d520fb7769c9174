/*
 * Lets the user pick a gender with two buttons and hands the choice to SexPresenter, which submits
 * it, stores it and opens the grade screen. When that screen comes back with OK, the presenter
 * calls onGenderSaved here, so this screen reports RESULT_OK to its caller before it is closed.
 */
package com.fenrorex.educate.children.login.activity.sex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.login.R;

public class SexActivity extends IMVPActivity<SexPresenter> implements View.OnClickListener,SexContract.SexViewContract {

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_sex;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void setupActivityComponent() {
        //初始化Presenter
        mPresenter = new SexPresenter(this,this);
        findViewById(R.id.user_bt_boy).setOnClickListener(this);
        findViewById(R.id.user_bt_girl).setOnClickListener(this);
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void onClick(View v) {
        // Boy sends 1 and girl sends 0; taps on any other view do nothing.
        if (v.getId() == R.id.user_bt_boy){
            mPresenter.submitGender(1);
        } else if (v.getId() == R.id.user_bt_girl){
            mPresenter.submitGender(0);
        }
    }

    @Override
    public void onGenderSaved() {
        setResult(Activity.RESULT_OK);
    }
}

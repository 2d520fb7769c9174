/*
 * Start screen that shows a name and a version label in a custom font and creates
 * WelcomePresenter, which picks and opens the next screen and then closes this one. The activity
 * itself holds no routing logic.
 */
package com.fenrorex.educate.children.login.activity.welcome;

import android.os.Bundle;
import android.widget.TextView;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.FontUtil;
import educate.dosmono.login.R;

@Deprecated
public class WelcomeActivity extends IMVPActivity<WelcomePresenter> implements WelcomeContract.WelcomeViewContract {

    private TextView nameView;
    private TextView versionView;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_start;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Labels are found and styled before the presenter is built, because its constructor already
     * starts the routing work.
     */
    @Override
    public void setupActivityComponent() {
        nameView = findViewById(R.id.start_tv_name);
        versionView = findViewById(R.id.start_tv_version);
        FontUtil.applyFont(this,nameView);
        FontUtil.applyFont(this,versionView);

        //初始化Presenter
        mPresenter = new WelcomePresenter(this,this);
    }

    @Override
    public int initTitleRes() {
        return 0;
    }
}

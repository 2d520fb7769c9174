/*
 * Deprecated screen that shows the measuring layout and puts a fixed title into the title view it
 * inherits from its MVP base activity.
 */
package com.fenrorex.educate.children.me.activity.measuring;

import android.os.Bundle;

import com.fenrorex.educate.children.me.R;

import educate.fenrorex.common.mvp.old.MVPBaseActivity;

@Deprecated
public class MeasuringActivity extends MVPBaseActivity<MeasuringView,MeasuringPresenter> implements MeasuringView{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measuring);
    }

    @Override
    public void initView() {
        // The base initView runs first so that the inherited title view is ready before its text
        // is set.
        super.initView();
        mTv_title.setText("测评");
    }
}

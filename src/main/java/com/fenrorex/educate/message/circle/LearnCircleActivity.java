/*
 * Hosts the reading-circle list: the start type decides whether the title shows the shared circle
 * (type 0) or the user's own notes, and the same value goes to a LearnCircleFragment placed in the
 * content container. initToolbar binds the custom toolbar's back, title and more buttons, where
 * more opens the note editor. initData later sets the title on the view that initToolbar bound, so
 * it relies on initToolbar running first.
 */
package com.fenrorex.educate.message.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.fenrorex.educate.message.R;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.widget.textview.StrokeTextView;

/**
 * @description 读书圈/我的读书笔记列表页面
 */
public class LearnCircleActivity extends IMVPActivity<IPresenter> implements IView {

    private ImageView backButton;
    private StrokeTextView titleView;
    private ImageView moreButton;
    /**
     * Stays 0 when the intent has no extras or no EXTRA_TYPE, since Bundle.getInt defaults to 0.
     */
    private int diaryType = 0;

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, LearnCircleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_TYPE",type);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_learn_circle;
    }

    @SuppressLint("CheckResult")
    @Override
    public void setupActivityComponent() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            diaryType = bundle.getInt("EXTRA_TYPE");
        }

        // The player library is configured before the fragment is added.
        PlayerConfig.setUseDefaultNetworkEventProducer(true);
        PlayerLibrary.init(getApplication());

        titleView.setText((diaryType == 0 ? getString(R.string.message_learn_circle) : getString(R.string.my_learn_diary)));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.lc_content, LearnCircleFragment.newInstance(diaryType),
                LearnCircleFragment.class.getName());
        // commitAllowingStateLoss avoids an exception if the state was already saved, at the cost
        // of losing the transaction on restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public int initTitleRes() {
        return R.string.message_learn_circle;
    }

    @Override
    protected void initToolbar(int leftIconId) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setAlpha(1);
            // An empty toolbar title leaves the visible text to the custom titleView.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);

            backButton = toolbar.findViewById(R.id.img_learn_circle_back);
            moreButton = toolbar.findViewById(R.id.tv_learn_circle_more);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditLearnDiaryActivity.start(LearnCircleActivity.this);
                }
            });

            titleView = toolbar.findViewById(R.id.titleBar);
            setTitle(getString(R.string.message_learn_circle));
            backButton.setImageResource(leftIconId);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

}

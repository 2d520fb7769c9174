/*
 * Tab with three entries into learning features, plus a red dot that marks new circle messages.
 * The first entry opens LearnCircleActivity in the app. The other two fire implicit intents by
 * action string. A BasePresenter made in initView owns the RxBus subscription that drives the dot.
 * An event whose entity is null hides the dot, and any other entity shows it.
 */
package com.fenrorex.educate.message.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrorex.asmack.holder.CircleMessageHolder;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.circle.LearnCircleActivity;

import educate.dosmono.common.activity.IMVPFragment;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CircleFragment extends IMVPFragment<IPresenter> implements IView {
    private LinearLayout rjLayout;
    private LinearLayout kcLayout;
    private LinearLayout spLayout;
    private ImageView dotImageView;

    public static CircleFragment newInstance() {
        CircleFragment circleFragment = new CircleFragment();
        Bundle bundle = new Bundle();
        circleFragment.setArguments(bundle);
        return circleFragment;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_circle, container, false);
    }

    @Override
    public void setupFragmentComponent() {
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        // The presenter exists only to hold the disposable added below.
        mPresenter = new BasePresenter<>(this);
        dotImageView = view.findViewById(R.id.home_circle_iv_dot);
        rjLayout = view.findViewById(R.id.home_circle_ll_rj);
        kcLayout = view.findViewById(R.id.home_circle_ll_kc);
        spLayout = view.findViewById(R.id.home_circle_ll_sp);
        rjLayout.setOnClickListener(view1 -> {
            dotImageView.setVisibility(View.GONE);
            // Posting a holder with a null entity tells all subscribers, this fragment's own dot
            // included, that the circle messages have been seen.
            RxBus.getInstance().post(new CircleMessageHolder(null));
            LearnCircleActivity.start(getContext(), 0);
        });
        // Opens whatever activity handles this action; nothing in this class checks that one is
        // installed.
        kcLayout.setOnClickListener(view1 -> launchActivity(new Intent("com.educate.children.curriculum.choice")));
        spLayout.setOnClickListener(view1 -> launchActivity(new Intent("com.fenrorex.educate.children.learning")));
        // The dot is shown only while the latest holder carries a non-null entity; the main-thread
        // observer is needed because the dot's visibility changes here.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(CircleMessageHolder.class).observeOn(AndroidSchedulers.mainThread()).subscribe(simpleMessage -> dotImageView.setVisibility(simpleMessage.getEntity() == null ? View.GONE : View.VISIBLE)));
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }
}

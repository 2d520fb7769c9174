/*
 * Shows the learn-time choices as a three-column grid, reusing ChooseGradeBean items, and passes
 * the tapped one to LearnTimePresenter. The presenter fills the grid through showLearnTimes and,
 * after saving, calls onLearnTimeSaved before closing, which is how ChooseGradePresenter learns
 * that this step completed.
 */
package com.fenrorex.educate.children.login.activity.learn;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.educate.children.login.bean.ChooseGradeBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.login.R;

import java.util.List;

public class LearnTimeActivity extends IMVPActivity<LearnTimePresenter>
    implements LearnTimeContract.View {

    private BaseQuickAdapter<ChooseGradeBean.BodyBean,BaseViewHolder> adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_learn_time;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new LearnTimePresenter(this, this);

        // Unlike the grade grid, no item decoration is added here, so the cells use only the
        // spacing of their item layout.
        RecyclerView recyclerView = findViewById(R.id.learn_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<ChooseGradeBean.BodyBean,BaseViewHolder>() {

            @Override
            protected int getLayoutResId() {
                return R.layout.login_item_learn;
            }

            @Override
            protected void convert(BaseViewHolder helper, ChooseGradeBean.BodyBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, ChooseGradeBean.BodyBean item) {
                // Each cell shows the option's gradeInfo text; only taps on learn_tv_layout are
                // reported to the child click listener below.
                helper.setText(R.id.learn_tv_content, item.getGradeInfo()).addOnClickListener(R.id.learn_tv_layout);

            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(android.view.View view, int position) {
                // The position maps to the adapter's current list, so the option in the tapped
                // cell is what the presenter submits.
                mPresenter.submitLearnTime(adapter.getItem(position));
            }
        });
    }

    @Override
    public void showLearnTimes(List<ChooseGradeBean.BodyBean> bodyBeans) {
        adapter.refreshData(bodyBeans);
    }

    @Override
    public void onLearnTimeSaved() {
        // ChooseGradePresenter closes its own screen only when it gets RESULT_OK from this
        // activity under request code 0.
        setResult(RESULT_OK);
    }
}

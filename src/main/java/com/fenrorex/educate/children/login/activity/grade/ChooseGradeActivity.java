/*
 * Shows the grade choices as a three-column grid and hands the tapped choice to
 * ChooseGradePresenter, which loads the list and saves the pick. The presenter calls back
 * showGrades to fill the grid and onGradeSaved to set the result before it closes the screen.
 */
package com.fenrorex.educate.children.login.activity.grade;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenrorex.educate.children.login.bean.ChooseGradeBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.common.widget.recyclerview.decoration.GridItemDecoration;
import educate.dosmono.login.R;

import java.util.List;

public class ChooseGradeActivity extends IMVPActivity<ChooseGradePresenter> implements GradeContract.View {

    private RecyclerView recyclerView;
    private BaseQuickAdapter<ChooseGradeBean.BodyBean,BaseViewHolder> adapter;

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_grade;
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
        // The presenter keeps this activity as both its context and its view; the click listener
        // below reaches it through mPresenter, so that field must be set here.
        mPresenter = new ChooseGradePresenter(this, this);

        recyclerView = findViewById(R.id.grade_recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The 50 dp gap is converted to pixels for the current screen density before it is given
        // to the grid decoration.
        recyclerView.addItemDecoration(new GridItemDecoration(DimenUtils.dpToPx(this, 50.0F)));
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<ChooseGradeBean.BodyBean,BaseViewHolder>() {

            @Override
            protected int getLayoutResId() {
                return R.layout.login_item_grade;
            }

            @Override
            protected void convert(BaseViewHolder helper, ChooseGradeBean.BodyBean item) {
                bindItem(helper, item);
            }

            protected void bindItem(BaseViewHolder helper, ChooseGradeBean.BodyBean item) {
                // Only taps on the grade_tv_layout child are registered, and they reach the
                // item-child click listener set below rather than a whole-item listener.
                helper.setText(R.id.grade_tv_content, item.getGradeInfo()).addOnClickListener(R.id.grade_tv_layout);

            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(android.view.View view, int position) {
                // position indexes the adapter's current list, so the item passed on is the grade
                // shown in the tapped cell.
                mPresenter.submitGrade(adapter.getItem(position));
            }
        });
    }

    @Override
    public void showGrades(List<ChooseGradeBean.BodyBean> bodyBeans) {
        // Replaces the grid content with the list the presenter loaded; the presenter calls this
        // only with a non-empty list.
        adapter.refreshData(bodyBeans);
    }

    @Override
    public void onGradeSaved() {
        // Only the result is recorded here; the presenter calls killMyself right after, and that
        // is when the caller receives RESULT_OK.
        setResult(RESULT_OK);
    }
}

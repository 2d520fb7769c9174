/*
 * Lets the user pick a school from a list and reports success back to the caller.
 * setupActivityComponent builds the presenter and an adapter whose rows show one line of text. The
 * presenter pushes the fetched schools in through showSchools, and a tapped row goes back to the
 * presenter's selectSchool. Once the choice is stored, onSaveSuccess marks the result as
 * RESULT_OK.
 */
package com.fenrorex.educate.children.me.activity.userinfo.school;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.SchoolBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SchoolActivity extends IMVPActivity<SchoolPresenter> implements
        SchoolContract.ViewContract, BaseQuickAdapter.OnItemClickListener {

    private BaseQuickAdapter<SchoolBean.BodyBean, BaseViewHolder> adapter;
    /**
     * Every school received so far. showSchools appends to this list rather than replacing it, and
     * the adapter is refreshed from it.
     */
    private List<SchoolBean.BodyBean> schools = new ArrayList<>();

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_school;
    }

    @Override
    public int initTitleRes() {
        return R.string.school_title;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new SchoolPresenter(mContext, this);
        RecyclerView recyclerView = findViewById(R.id.school_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each row reuses the gender list item layout and shows only the school name.
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<SchoolBean.BodyBean, BaseViewHolder>() {
            @Override
            protected int getLayoutResId() {
                return R.layout.list_item_gender;
            }

            @Override
            protected void convert(BaseViewHolder holder, SchoolBean.BodyBean item) {
                bindSchool(holder, item);
            }

            protected void bindSchool(BaseViewHolder holder,SchoolBean.BodyBean item) {
                holder.setText(R.id.item_text_choice,item.getSchoolname());
            }
        });
        // This must come after the adapter field is assigned above, since the listener is set on
        // that field.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onSaveSuccess() {
        // This only sets the result code. The presenter calls killMyself right after to close the
        // screen.
        setResult(RESULT_OK);
    }

    @Override
    public void showSchools(List<SchoolBean.BodyBean> body) {
        schools.addAll(body);
        adapter.refreshData(schools);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The whole item at the tapped position is passed on, and the presenter sends its name to
        // the server.
        SchoolBean.BodyBean schoolBean = adapter.getItem(position);
        mPresenter.selectSchool(schoolBean);
    }
}

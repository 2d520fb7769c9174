/*
 * Lists course class types in a RecyclerView and sends a tapped item to ChoicePresenter. The
 * presenter fills the list through showClassTypes, and the activity reports a saved choice by
 * setting RESULT_OK for its caller.
 */
package com.fenrorex.educate.children.curriculum.activity.choice;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.fenrorex.educate.children.curriculum.R;
import com.fenrorex.educate.children.curriculum.activity.CurriculumMVPActivity;
import com.fenrorex.educate.children.curriculum.bean.ClassTypeBean;

import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.common.widget.recyclerview.decoration.LinearItemDecoration;

import java.util.List;

/**
 * Function: 课程设置【课程类别】
 */
public class CurriculumChoiceActivity extends CurriculumMVPActivity<ChoicePresenter> implements ChoiceContract.View2 {
    private BaseQuickAdapter<ClassTypeBean.BodyBean.ClassTypeListBean, BaseViewHolder> adapter;
    /**
     * The listener reads the adapter field when a tap happens, so it only works after
     * setupActivityComponent has assigned the adapter.
     */
    private final BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // A tap passes the bound item to the presenter, which skips it if it equals the stored
            // type.
            mPresenter.selectClassType(adapter.getItem(position));
        }
    };

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.curriculum_activity_curriculum_choice;
    }

    @Override
    public int initTitleRes() {
        return R.string.choice_title;
    }

    @Override
    public void setupActivityComponent() {
        // The presenter is built here with this activity as both context and view, before the list
        // exists. Its data loading comes through initData in the base flow.
        mPresenter = new ChoicePresenter(this, this);
        RecyclerView id_recl = findViewById(R.id.choice_recyclerView);
        id_recl.setLayoutManager(new LinearLayoutManager(this));
        // Adds spacing of 15 with a transparent colour between rows.
        id_recl.addItemDecoration(new LinearItemDecoration(this, 15, R.color.transparent));
        adapter = new BaseQuickAdapter<ClassTypeBean.BodyBean.ClassTypeListBean, BaseViewHolder>() {
            @Override
            protected void convert(BaseViewHolder helper, ClassTypeBean.BodyBean.ClassTypeListBean item) {
                bindItem(helper, item);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.curriculum_item_choice;
            }

            protected void bindItem(BaseViewHolder helper, ClassTypeBean.BodyBean.ClassTypeListBean item) {
                // classLanguage 3 fills the en_ name and description views; any other value fills
                // the zh_ views. The choice_ll_zh group gets false in the first case and true in
                // the second. Both show the name followed by the language name, for example a name
                // "Grade 1" and language name "English" give "Grade 1English".
                if (item.getClassLanguage() == 3) {
                    helper.setText(R.id.choice_iv_en_name, item.getName() + item.getClassLanguageName())
                            .setText(R.id.choice_iv_en_description, item.getDescribe())
                            .setGone(R.id.choice_ll_zh, false);
                } else {
                    helper.setGone(R.id.choice_ll_zh, true)
                            .setText(R.id.choice_iv_zh_name, item.getName() + item.getClassLanguageName())
                            .setText(R.id.choice_iv_zh_description, item.getDescribe());
                }
                // The background image is loaded from the item's URL whichever layout branch was
                // used.
                ImageLoaderUtil.displayImage(CurriculumChoiceActivity.this.mContext, item.getUrl(), (ImageView) helper.getView(R.id.choice_iv_bg));
            }
        };
        adapter.setOnItemClickListener(itemClickListener);
        id_recl.setAdapter(adapter);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    @Override
    public void showClassTypes(List<ClassTypeBean.BodyBean.ClassTypeListBean> result) {
        // Replaces the adapter's data with the list from the server.
        adapter.refreshData(result);
    }

    @Override
    public void showChoiceSaved() {
        // Only sets the result. The presenter decides whether this screen then closes.
        setResult(RESULT_OK);
    }
}

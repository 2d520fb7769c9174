/*
 * Lists people in the same grade as the current user. initData asks the presenter for them using
 * the user's monoId. Results arrive through refrash: the first non-empty batch becomes the
 * adapter's list, and later batches are appended to it. Tapping a row opens FriendInfoActivity
 * with that row's monoId.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.contract.ISameGradeContract;
import com.fenrorex.educate.message.chat.entity.SameGradeBean;
import com.fenrorex.educate.message.chat.presenter.SameGradePresenter;
import com.fenrorex.educate.message.ui.LinearDivider;

import educate.dosmono.common.activity.IMVPActivity;

import java.util.List;

/**
 * @desc: 同年级的人页面
 */

public class SameGradeActivity extends IMVPActivity<SameGradePresenter> implements ISameGradeContract.View {
    private RecyclerView recyclerView;
    private BaseSingleAdapter<SameGradeBean.BodyBean> adapter;
    /**
     * Holds the list reference received from the presenter, which the adapter also shows after
     * setNewData.
     */
    private List<SameGradeBean.BodyBean> bodies;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_same_grade);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_same_grade;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_same_grade;
    }

    @Override
    public void setupActivityComponent() {
        recyclerView = findViewById(R.id.same_grade_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearDivider(this, 1, R.color.teacher_divider_line));
        // The adapter starts with null data, so the empty view set below shows until the first
        // batch arrives.
        adapter = new BaseSingleAdapter(R.layout.item_new_friend, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, Object item) {
                SameGradeBean.BodyBean body = (SameGradeBean.BodyBean) item;
                bindBody(helper, body);
            }

            public void bindBody(BaseViewHolder helper, SameGradeBean.BodyBean body) {
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.setEmptyView(getEmptyView("没有同年级的人"));
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<SameGradeBean.BodyBean> userBeans = SameGradeActivity.this.adapter.getData();
                // The size check stops a tap from reaching get when the data list is empty.
                if (userBeans.size() > 0) {
                    //跳转到陌生人资料信息页面
                    FriendInfoActivity.start(SameGradeActivity.this,userBeans.get(position).getMonoId());
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        if (mPresenter == null) {
            mPresenter = new SameGradePresenter(this, this);
        }
        mPresenter.querySameGradePeople(getUserEntity().getMonoId(), false);
    }

    @Override
    public void refrash(List<SameGradeBean.BodyBean> bodies) {
        // When no list is held yet, or the held list is empty, the incoming list is adopted as it
        // is. Otherwise its items are appended, so a batch of 3 followed by a batch of 2 shows 5
        // rows.
        if (this.bodies == null || this.bodies.size() == 0) {
            this.bodies = bodies;
            adapter.setNewData(this.bodies);
        } else {
            this.bodies.addAll(bodies);
            adapter.notifyDataSetChanged();
        }
    }
}

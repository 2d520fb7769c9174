/*
 * Shows the user's group notifications and lets them open, accept or clear them, with all data
 * work handled by GroupNotifyPresenter. The list arrives through refresh, the view callback. Its
 * first call builds the RecyclerView adapter and each later call only swaps the adapter's data. A
 * reload is requested in initData, on every resume and on every Marker event posted to RxBus. Each
 * reload goes through loadNotify, which creates the presenter if it does not exist yet. The
 * toolbar's clear action is hidden while the list is empty, and the RxBus subscription is kept so
 * onDestroy can dispose it.
 */
package com.fenrorex.educate.message.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.holder.Marker;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.adapter.GroupNotiAdapter;
import com.fenrorex.educate.message.chat.contract.IGroupNotifyContract;
import com.fenrorex.educate.message.chat.presenter.GroupNotifyPresenter;
import com.fenrorex.educate.message.ui.LinearDivider;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 群通知列表界面
 */

public class GroupNotiActivity extends IMVPActivity<GroupNotifyPresenter> implements IGroupNotifyContract.View{

    private ImageView backButton;
    private StrokeTextView titleView;
    private View clearView;
    private RecyclerView recyclerView;
    /**
     * Stays null until the first refresh, which is how refresh tells the one-time setup apart from
     * later data updates.
     */
    private GroupNotiAdapter adapter ;

    /**
     * Marker-event subscription made in setupActivityComponent; kept so onDestroy can stop further
     * reloads.
     */
    private Disposable subscription;


    /**
     * No extras are passed; the screen loads its own list once running.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, GroupNotiActivity.class);
        context.startActivity(intent);
    }


    @Override
    public void refresh(List<NotiListEntity> datas) {
        // A null or empty list hides the clear action and a list of one or more items shows it.
        // clearView is looked up in initToolbar, so that must have run before any refresh.
        if(datas == null || datas.size() == 0){
            clearView.setVisibility(View.GONE);
        }else{
            clearView.setVisibility(View.VISIBLE);
        }
        // Layout manager, divider and listeners are set only on the first call, so repeated
        // refreshes do not stack extra dividers.
        if(adapter != null){
            adapter.setNewData(datas);
        }else{
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.addItemDecoration(new LinearDivider(this, LinearLayoutManager.VERTICAL, R.color.teacher_divider_line));
            adapter = new GroupNotiAdapter(this,R.layout.item_group_noti, datas);
            adapter.setEmptyView(getEmptyView("暂时没有群通知消息"));
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // The position indexes the adapter's current data list, so it matches what
                    // setNewData last delivered.
                    NotiListEntity item = GroupNotiActivity.this.adapter.getData().get(position);
                    // Dissolved-group notices open nothing; every other query type opens
                    // JoinGroupApplyActivity with the tapped entity.
                    if(!item.getQuery().equals(ImQueryCode.ROOM_DISSOLVE.getQuery())) {
                        JoinGroupApplyActivity.start(GroupNotiActivity.this, item);
                    }
                }
            });
            adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    // A click on a child view inside a row sends that row straight to the
                    // presenter's agreeApply, without opening the detail screen.
                    NotiListEntity uint = GroupNotiActivity.this.adapter.getData().get(position);
                    mPresenter.agreeApply(uint);
                }
            });
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_group_noti;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_group_notify;
    }

    @SuppressLint("CheckResult")
    @Override
    public void setupActivityComponent() {
         // Only the list is looked up here; the back, clear and title views come from initToolbar.
         recyclerView = findViewById(R.id.rv_group_noti);


        //收到事件时刷新群通知
        subscription = RxBus.getInstance().toObservable(Marker.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Events are delivered on the main thread. The Marker's content is not
                        // read, so any posted Marker causes a full reload.
                        onMarkerEvent((Marker) o);
                    }
                    public void onMarkerEvent(Marker event) {
                        loadNotify();
                    }
                });
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData(Bundle savedInstanceState) {
        // First load. onResume also calls loadNotify, so showing the screen can request the list
        // more than once.
        loadNotify();
    }

    @Override
    protected void initToolbar(int resource) {
        // If the layout has no such toolbar, the back, clear and title views are left unset.
        Toolbar toolbar = findViewById(R.id.tb_group_noti_toolbar);
        if (toolbar != null) {
            // The toolbar's own title is blanked so the text shows only in the custom title view.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);
            backButton = toolbar.findViewById(R.id.iv_group_noti_back);
            clearView = toolbar.findViewById(R.id.tv_group_noti_clear);
            clearView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter does the clearing; the visible list changes only when refresh
                    // is called again.
                    mPresenter.clearAllNotify();
                }
            });
            titleView = toolbar.findViewById(R.id.tv_group_noti_title);
            // Calls the String overload below, which writes into titleView, so titleView must be
            // found first.
            setTitle(getString(R.string.message_group_notify));
            backButton.setImageResource(resource);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setTitle(String text) {
        // Writes to the custom toolbar title rather than the action bar title.
        titleView.setText(text);
    }


    /**
     * Creates the presenter on first use, so a reload works whichever lifecycle callback reaches
     * here first. The result comes back through refresh.
     */
    private void loadNotify(){
        if(mPresenter == null){
            mPresenter = new GroupNotifyPresenter(this,this);
        }
        mPresenter.getGroupNotify();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes only a subscription that is still live, so repeated teardown does nothing
        // extra.
        if(subscription != null && !subscription.isDisposed()){
            subscription.dispose();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the screen. For example, after a request is handled in
        // JoinGroupApplyActivity, the row shows its new state.
        loadNotify();
    }
}

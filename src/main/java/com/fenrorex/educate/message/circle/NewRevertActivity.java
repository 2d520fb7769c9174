/*
 * Shows a list of new circle notices (replies, comments and likes) read from the local
 * CircleMessageStore, and lets the user clear them all. setupActivityComponent builds the
 * RecyclerView and an adapter whose bindItem renders each notice by its operation type. initData
 * then loads the notices through RxUtils and hands them to that adapter. The toolbar's clear
 * button wipes the store and closes the screen. The load's Disposable is kept in a field so
 * onDestroy can cancel it.
 */
package com.fenrorex.educate.message.circle;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.data.CircleMessageStore;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.lqr.emoji.MoonUtils;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.util.RxUtils;
import educate.dosmono.common.widget.textview.StrokeTextView;

import io.reactivex.disposables.Disposable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class NewRevertActivity extends IMVPActivity<IPresenter> implements IView {

    private RecyclerView recyclerView;
    private BaseSingleAdapter<NewCircleMessageEntity> adapter;
    /**
     * Kept only for the initial load, so onDestroy can stop its callbacks from reaching the
     * adapter after the screen is gone.
     */
    private Disposable loadSubscription;
    private StrokeTextView titleView;
    private ImageView backButton;

    /**
     * Needs only a Context; the screen takes no extras and always loads its data from the store.
     */
    public static void start(Context context) {
        Intent i = new Intent(context,NewRevertActivity.class);
        context.startActivity(i);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_new_revert;
    }

    @Override
    public int initTitleRes() {
        return 0;
    }

    /**
     * Runs before initData uses the adapter, so the list and its adapter must be created here
     * first.
     */
    @Override
    public void setupActivityComponent() {
        recyclerView = findViewById(R.id.rv_lc_noti);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LinearDivider(this, 1, R.color.teacher_divider_line));
        adapter = new BaseSingleAdapter<NewCircleMessageEntity>(R.layout.item_new_circle_message, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, NewCircleMessageEntity item) {
                bindItem(helper, item);
            }
            // Renders one notice; getROperating picks the layout: 2 is a reply to the current
            // user, 1 shows the raw content, 0 shows only the like icon.
            public void bindItem(BaseViewHolder holder, NewCircleMessageEntity value) {
                holder.setText(R.id.review_name, value.getNickname());
                // getCreateTime must hold a numeric string, since Long.parseLong throws on
                // anything else, including null.
                holder.setText(R.id.review_time, DateUtil.formatTime(Long.parseLong(value.getCreateTime())));
                TextView newCircleContent = holder.getView(R.id.review_content);
                ImageView reviewPraise = holder.getView(R.id.review_praise);
                // Both visibilities are reset on every bind because holders are recycled, and a
                // like row would otherwise leave the content hidden for the next item.
                reviewPraise.setVisibility(View.GONE);
                newCircleContent.setVisibility(View.VISIBLE);
                if (value.getROperating() == 2) {// 回复产生的消息
                    holder.setText(R.id.review_name, value.getNickname());
                    // The prefix "回复" is two characters long, so the current user's nickname
                    // starts at index 2 of this string.
                    String ROpetatingContent = "回复"+getUserEntity().getNickName() + ":" + value.getRContents();
                    MoonUtils.identifyFaceExpression(mContext, newCircleContent, ROpetatingContent, 0);
                    SpannableString spReviews = new SpannableString(newCircleContent.getText());
                    // The span covers only the nickname: for nickname "Amy" and content "hi" the
                    // text is "回复Amy:hi", and indices 2 to 5 colour "Amy". It is applied to the
                    // text already set by identifyFaceExpression, so its emoji rendering is kept.
                    spReviews.setSpan(new ForegroundColorSpan(Color.parseColor("#fff9994c")), 2, getUserEntity().getNickName().length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   //设置颜色
                    newCircleContent.setText(spReviews);
                } else if (value.getROperating() == 1){
                    holder.setText(R.id.review_name, value.getNickname());
                    newCircleContent.setText(value.getRContents());
                    MoonUtils.identifyFaceExpression(mContext, newCircleContent, value.getRContents(), 0);
                } else if(value.getROperating()==0){
                    reviewPraise.setVisibility(View.VISIBLE);
                    newCircleContent.setVisibility(View.GONE);
                }
                ImageView iv_avatar = holder.getView(R.id.iv_avatar);
                RelativeLayout rl_pic = holder.getView(R.id.rl_pic);
                // The picture frame appears only when a picture path is present; the video marker
                // below follows the same rule for getVideos.
                if (!TextUtils.isEmpty(value.getPictures())) {
                    rl_pic.setVisibility(View.VISIBLE);
                    ImageView iv_pic = holder.getView(R.id.iv_pictrue);
                    ImageLoaderUtil.displayRoundedCornersImage(NewRevertActivity.this, value.getPictures(), iv_pic,5,0);
                } else {
                    rl_pic.setVisibility(View.GONE);
                }
                ImageView iv_vedio = holder.getView(R.id.iv_ca);
                iv_vedio.setVisibility(!TextUtils.isEmpty(value.getVideos()) ? View.VISIBLE : View.GONE);
                ImageLoaderUtil.displayRoundedCornersImage(NewRevertActivity.this, value.getAvatar(), iv_avatar,5,0);
            }
        };
        // Shown by the adapter whenever the data list is empty, including after a clear.
        adapter.setEmptyView(getEmptyView("没有新回复的消息",-1,true));
        recyclerView.setAdapter(adapter);
    }

    /**
     * showLoading comes first, and the callback's onFinish hides it again.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        showLoading();
        loadSubscription = RxUtils.subscribeWithCallback(new BaseDataCallback<List<NewCircleMessageEntity>>() {
            @Override
            public void onSuccess(List<NewCircleMessageEntity> list) {
                setList(list);
            }

            public void setList(List<NewCircleMessageEntity> list) {
                adapter.setNewData(list);
            }

            @Override
            public void onFinish() {
                hideLoading();
            }
        }, new ObservableOnSubscribe<List<NewCircleMessageEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewCircleMessageEntity>> e) throws Exception {
                // The store is prepared before the query runs.
                CircleMessageStore.prepare();
                List<NewCircleMessageEntity> entities = CircleMessageStore.queryNotices(1, 100, 1);
                // A null result is turned into an empty list, so onSuccess always gets a list and
                // the empty view can appear.
                if (null != entities) {
                    e.onNext(entities);
                } else {
                    e.onNext(new ArrayList<>());
                }
            }
        });
    }

    /**
     * The `id` argument becomes the back button's image.
     */
    @Override
    protected void initToolbar(int id) {
        Toolbar toolbar = findViewById(R.id.tb_lc_noti_toolbar);
        if (null != toolbar) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            backButton = toolbar.findViewById(R.id.iv_lc_noti_back);
            toolbar.findViewById(R.id.tv_lc_noti_clear).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearAll();
                }
            });
            // titleView must be assigned before the next line, because the overridden setTitle
            // writes straight into it.
            titleView = toolbar.findViewById(R.id.tv_lc_noti_title);
            setTitle(getString(R.string.message));
            backButton.setImageResource(id);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
    /**
     * Runs unconditionally on the clear button, with no confirmation step.
     */
    private void clearAll() {
        RxUtils.subscribeWithCallback(new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                onDeleted(aBoolean);
            }

            public void onDeleted(Boolean deleted) {
                // Emptying the adapter before finishing means the empty view is what stays visible
                // while the screen closes.
                adapter.setNewData(null);
                showMessage("已删除所有新消息");
                finish();
            }
            @Override
            public void onFinish() {
            }
        }, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // The emitted true is fixed and does not come from clearNotices, so onDeleted runs
                // whenever clearNotices returns without throwing.
                CircleMessageStore.clearNotices(null, true);
                e.onNext(true);
            }
        });
    }
    /**
     * Replaces the action bar title with the custom title view inside the toolbar.
     */
    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != loadSubscription && !loadSubscription.isDisposed()){
            loadSubscription.dispose();
            loadSubscription = null;
        }
    }
}

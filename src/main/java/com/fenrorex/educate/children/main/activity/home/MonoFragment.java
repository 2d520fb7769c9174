/*
 * Shows the mono home page: a banner and two horizontally paged group lists, refreshed by pulling,
 * plus shortcut buttons that open other screens. The presenter built in setupFragmentComponent
 * calls back into showMonoInfo with loaded data, and into showMessage2 or showError once a tapped
 * group's membership has been checked. Banner autoplay follows onStart and onStop, but only while
 * the banner is visible.
 */
package com.fenrorex.educate.children.main.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.educate.R;
import com.fenrorex.educate.children.main.adapter.MonoGroupAdapter;
import com.fenrorex.educate.children.main.bean.BannerBean;
import com.fenrorex.educate.children.main.bean.GroupBean;
import com.fenrorex.educate.children.main.bean.MonoBean;
import com.fenrorex.educate.children.main.banner.BannerImageLoader;
import com.fenrorex.educate.message.chat.AddContactsActivity;
import com.fenrorex.educate.message.chat.ChatActivity;
import com.fenrorex.educate.message.chat.GroupInfoActivity;
import com.fenrorex.educate.message.circle.EditLearnDiaryActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import educate.dosmono.common.activity.IMVPFragment;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the MVP view for MonoPresenter and as click listener for both the shortcut buttons and
 * the banner.
 */
public class MonoFragment extends IMVPFragment<MonoBindContract.MonoBindPresenter> implements
        View.OnClickListener, MonoBindContract.MonoBindView, OnBannerListener {

    private SmartRefreshLayout refreshLayout;
    private Banner banner;
    private MonoGroupAdapter groupAdapter;
    private MonoGroupAdapter chargeAdapter;
    /**
     * showMonoInfo clears and refills these same list objects and then notifies the adapter built
     * over each one.
     */
    private List<BannerBean> banners = new ArrayList<>();
    private List<GroupBean> groups = new ArrayList<>();
    private List<GroupBean> chargeGroups = new ArrayList<>();
    /**
     * Optional; until a listener is set, the teacher button does nothing.
     */
    private MonoClickListener monoClickListener;

    /**
     * Creates the fragment with an empty arguments Bundle.
     */
    public static MonoFragment newInstance() {

        MonoFragment fragment = new MonoFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    public void setOnMonoClickListener(MonoClickListener monoClickListener) {
        this.monoClickListener = monoClickListener;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.main_fragment_mono, container, false);
    }


    @Override
    public void initView(View root, @Nullable Bundle savedInstanceState) {
        //banner
        banner = root.findViewById(R.id.banner);
        // Banner clicks are routed back to OnBannerClick on this fragment.
        banner.setBannerStyle(1)
                .setIndicatorGravity(6)
                .setImageLoader(new BannerImageLoader())
                .setOnBannerListener(this);

        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.b(true);
        refreshLayout.j();
        // The lambda given here asks the presenter to reload the page data.
        refreshLayout.a(refreshlayout -> mPresenter.loadMonoList());

        RecyclerView recycleViewFree = root.findViewById(R.id.recycleView_free);

        // Horizontal list with a PagerSnapHelper, so a fling settles on one item at a time.
        recycleViewFree.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recycleViewFree);

        recycleViewFree.setAdapter(groupAdapter = new MonoGroupAdapter(getContext(), groups));
        // A tapped group with a group number starts the membership check for that number; a
        // missing item or empty number only shows a toast.
        groupAdapter.setOnItemClickListener((adapter, view, position) -> {
            GroupBean bean = groupAdapter.getItem(position);
            if (bean != null && !TextUtils.isEmpty(bean.getGroupNum())) {
                mPresenter.requestMono(bean.getGroupNum());
            } else {
                ToastUtil.show(mContext, "功能开发中...");
            }
        });

        RecyclerView recycleViewCharge = root.findViewById(R.id.recycleView_charge);
        recycleViewCharge.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        new PagerSnapHelper().attachToRecyclerView(recycleViewCharge);
        recycleViewCharge.setAdapter(chargeAdapter = new MonoGroupAdapter(getContext(), chargeGroups));
        // Same handling as the first list, reading items from chargeAdapter.
        chargeAdapter.setOnItemClickListener((adapter, view, position) -> {
            GroupBean bean = chargeAdapter.getItem(position);
            if (bean != null && !TextUtils.isEmpty(bean.getGroupNum())) {
                mPresenter.requestMono(bean.getGroupNum());
            } else {
                ToastUtil.show(mContext, "功能开发中...");
            }
        });

        //按钮点击
        root.findViewById(R.id.ll_learn).setOnClickListener(this);
        root.findViewById(R.id.ll_friend).setOnClickListener(this);
        root.findViewById(R.id.ll_diary).setOnClickListener(this);
        root.findViewById(R.id.ll_course).setOnClickListener(this);
        root.findViewById(R.id.ll_teacher).setOnClickListener(this);

    }

    @Override
    public void setupFragmentComponent() {
        // mPresenter is created here with a new HomeRepository; the refresh and item-click lambdas
        // use it, so it must exist before they fire.
        mPresenter = new MonoPresenter(mContext, this, new HomeRepository());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    /**
     * 按钮点击
     */
    @Override
    public void onClick(View v) {
        // The teacher button is delegated to the host listener; every other button starts its
        // screen directly.
        switch (v.getId()) {
            case R.id.ll_teacher: { //辅导老师
                if (monoClickListener != null) {
                    monoClickListener.onTeacherClick();
                }
                break;
            }
            case R.id.ll_learn: {   //同步学习
                // Started by action string alone, without naming a target class.
                Intent intent = new Intent("com.fenrorex.educate.children.learning");
                launchActivity(intent);
                break;
            }
            case R.id.ll_friend: {  //添加好友
                AddContactsActivity.start(mContext, 0);
                break;
            }
            case R.id.ll_diary: {  //学习日记
                EditLearnDiaryActivity.start(mContext);
                break;
            }
            case R.id.ll_course: { //选课
                // Also an action-only intent, like the learning button.
                Intent intent = new Intent("com.educate.children.curriculum.choice");
                launchActivity(intent);
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay is toggled only when visible, since showMonoInfo hides the banner when no
        // banner items arrive.
        if (banner.getVisibility() == View.VISIBLE) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (banner.getVisibility() == View.VISIBLE) {
            banner.stopAutoPlay();
        }
    }

    //Banner点击事件
    @Override
    public void OnBannerClick(int position) {
    }

    @Override
    public void showMonoInfo(MonoBean data) {
        refreshLayout.g();
        // The presenter sends null when offline or after a failed load; banner and lists then keep
        // what they showed before.
        if (data != null) {
            // A missing or empty random list hides the banner; otherwise banners is refilled and
            // the banner redrawn with the new items.
            if (data.getRandomList() == null || data.getRandomList().isEmpty()) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
                banners.clear();
                banners.addAll(data.getRandomList());
                banner.update(data.getRandomList());
            }

            LogUtils.i("" + (data.getGroupOneList() != null));
            // Each group list is replaced only by a non-empty list, so an empty reply leaves the
            // previous groups on screen.
            if (data.getGroupOneList() != null && !data.getGroupOneList().isEmpty()) {
                groups.clear();
                groups.addAll(data.getGroupOneList());
                groupAdapter.notifyDataSetChanged();
            }
            if (data.getGroupTwoList() != null && !data.getGroupTwoList().isEmpty()) {
                chargeGroups.clear();
                chargeGroups.addAll(data.getGroupTwoList());
                chargeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showError(String monoId) {
        // Called when the user is not in the group or the check failed; opens the group info
        // screen for that id.
        GroupInfoActivity.start(getContext(), monoId, "");
    }

    @Override
    public void showMessage2(String monoId) {
        // Called when the user is already a member; opens the chat screen for that group id.
        ChatActivity.start(mContext, monoId, 2);
    }

    /**
     * Implemented by the host to handle taps on the teacher button.
     */
    public interface MonoClickListener {
        void onTeacherClick();
    }

}

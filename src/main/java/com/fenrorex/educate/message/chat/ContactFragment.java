/*
 * Hosts the contacts screen: a sliding tab bar over a pager with four child lists, built in
 * initView with titles from a string array. The third page (index 2) carries a red dot driven by
 * MessageState events on RxBus: a disabled state shows the dot and an enabled one hides it.
 * Selecting or reselecting that tab while its dot is visible posts an enabled MessageState. That
 * event comes back through the same subscription and clears the dot, so the dot changes only
 * inside the bus handler.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.asmack.holder.MessageState;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import educate.dosmono.common.activity.IMVPFragment;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;

/**
 * 联系人页面
 */

public class ContactFragment extends IMVPFragment<IPresenter> implements IView {

    private String[] titles;
    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private ArrayList<Fragment> fragments;

    /**
     * Arguments are an empty Bundle; nothing in this fragment reads from them.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_contacts, container, false);
    }

    @Override
    public void setupFragmentComponent() {
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        mPresenter = new BasePresenter(this);
        tabLayout = view.findViewById(R.id.contact_stl);
        viewPager = view.findViewById(R.id.contact_content_vp);
        view.findViewById(R.id.contact_search_ll).setOnClickListener(v ->
                MessageSearchActivity.start(getActivity(), 1));

        // Observed on the main thread because the handler touches tab views; the subscription is
        // registered with mPresenter, which is why the presenter is created first.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(MessageState.class)
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(messageState -> {
                                 if (!messageState.isEnabled()) {
                                     tabLayout.showDot(2);
                                 } else {
                                     tabLayout.hideMsg(2);
                                 }
                             }));

        // Titles and fragments are paired by index, so the string array must list four names in
        // this order, and index 2 must stay the new-friends page for the dot logic.
        titles = getResources().getStringArray(R.array.message_contacts_page_item_name);
        fragments = new ArrayList<>();
        fragments.add(TeacherListFragment.newInstance());
        fragments.add(FriendFragment.newInstance());
        fragments.add(NewFriendFragment.newInstance());
        fragments.add(GroupFragment.newInstance());
        tabLayout.setViewPager(viewPager, titles, getActivity(), fragments);
        tabLayout.setCurrentTab(0);
        // A swipe and a tab tap both route to markNewFriendsRead, so the dot clears however the
        // user reaches page 2.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                markNewFriendsRead(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                markNewFriendsRead(position);
            }

            @Override
            public void onTabReselect(int position) {
                markNewFriendsRead(position);
            }
        });
    }

    /**
     * Example: swiping to page 2 with the dot showing posts enabled=true, and the bus handler
     * calls hideMsg(2). A later reselect then finds the dot hidden and posts nothing, so no
     * repeated events go out.
     */
    private void markNewFriendsRead(int position) {
        //点击新朋友Tab是清除小红点
        if (position == 2 && tabLayout.getMsgView(2).getVisibility() == View.VISIBLE) {
            MessageState newMessageState = new MessageState();
            newMessageState.setEnabled(true);
            RxBus.getInstance().post(newMessageState);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}

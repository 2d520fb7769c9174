/*
 * Shows the user's contact list in a RecyclerView and opens FriendInfoActivity for a tapped entry.
 * Loading goes through ContactsPresenter.getContacts, which answers by calling refresh with the
 * list. Each refresh builds a fresh adapter and keeps the same list in friends for click lookups.
 * Reloads come from initData, from any LabelHolder event on RxBus, and from the page becoming
 * visible to the user.
 */
package com.fenrorex.educate.message.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.holder.LabelHolder;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.presenter.ContactsPresenter;
import com.fenrorex.educate.message.chat.contract.IContactsContract;
import com.fenrorex.educate.message.chat.entity.ContactsDotBean;
import com.fenrorex.educate.message.ui.LinearDivider;

import educate.dosmono.common.activity.IMVPFragment;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.fenrorex.common.util.DimenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 联系人列表页面
 */

public class FriendFragment extends IMVPFragment<ContactsPresenter> implements IContactsContract.View {
    private RecyclerView recyclerView;
    private BaseSingleAdapter<UserBean> friendAdapter;
    /**
     * Same list the current adapter shows, so a click position indexes straight into it; it is
     * replaced on every refresh.
     */
    private List<UserBean> friends;

    public static FriendFragment newInstance() {
        FriendFragment fragment = new FriendFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_fragment_friend, container, false);
    }

    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        mPresenter = new ContactsPresenter(this);
        recyclerView = view.findViewById(R.id.friend_rv_friends);
        // Any LabelHolder event reloads the list with isRefresh false; the event's content is not
        // read.
        mPresenter.addDisposable(RxBus.getInstance().toObservable(LabelHolder.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        onLabel((LabelHolder) o);
                    }

                    public void onLabel(LabelHolder flag) {
                        loadContacts("", false);
                    }
                }));

        recyclerView.addItemDecoration(new LinearDivider(getContext(), LinearLayoutManager.VERTICAL, R.color.app_line_gray));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setTitle(getString(R.string.message_contacts));
    }

    @Override
    public void setupFragmentComponent() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only this first load passes isRefresh true; every other reload in this class passes
        // false.
        loadContacts("", true);
    }

    private void loadContacts(String query, boolean isRefresh) {
        // Creates the presenter if none exists yet, then delegates the query to it.
        if (null == mPresenter) {
            mPresenter = new ContactsPresenter(this);
        }
        mPresenter.getContacts(query, isRefresh);
    }

    @Override
    public void refresh(List<UserBean> friendList, List<ContactsDotBean> dotBeans) {
        if (null != getView()) {
            getView().requestLayout();
        }
        // A new adapter replaces the old one on each call, so the empty view and item click
        // listener are attached again every time.
        friendAdapter = new BaseSingleAdapter<UserBean>(
                R.layout.message_item_contacts, friendList) {
            @Override
            public void convertCallback(BaseViewHolder helper, UserBean item) {
                bindContact(helper, item);
            }

            public void bindContact(BaseViewHolder helper, UserBean item) {
                // The memo name wins over the nickname when present, and an empty intro shows as
                // blank. Sex "1" gets the male icon; any other value, including null, gets the
                // female one.
                helper.setText(R.id.contacts_tv_name, TextUtils.isEmpty(item.getMemoname()) ? item.getNickname() : item.getMemoname());
                helper.setText(R.id.contacts_tv_intro, TextUtils.isEmpty(item.getIntro()) ? "" : item.getIntro());
                ImageView sexImageView = helper.getView(R.id.contacts_img_sex);
                sexImageView.setBackgroundResource("1".equals(item.getSex()) ? R.mipmap.icon_sex_male : R.mipmap.icon_sex_female);
                ImageView imgHead = helper.getView(R.id.contacts_img_head);
                // The avatar is drawn with 6dp rounded corners into a 48dp by 48dp target,
                // converted to pixels for the device density.
                ImageLoaderUtil.displayRoundedCornersImage(mContext, item.getAvatar(), imgHead, DimenUtils.dp2px(mContext, 6f), 0,
                        DimenUtils.dp2px(mContext, 48f), DimenUtils.dp2px(mContext, 48f));
            }
        };
        recyclerView.setAdapter(friendAdapter);
        friendAdapter.setEmptyView(getEmptyView("没有联系人", -1, true));
        friendAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // monoid is turned into a String by concatenation before being passed as the user
                // id.
                FriendInfoActivity.start(FriendFragment.this.getContext(), friends.get(position).getMonoid() + "");
            }
        });
        this.friends = friendList;
    }

    @Override
    public void moveToPosition(int index) {
        recyclerView.scrollToPosition(index);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can run before initView creates the presenter. In that case a visible
        // hint triggers no load, and initData covers the first load.
        if (isVisibleToUser) {
            if (null != mPresenter) {
                mPresenter.getContacts("", false);
            }
        }
    }
}

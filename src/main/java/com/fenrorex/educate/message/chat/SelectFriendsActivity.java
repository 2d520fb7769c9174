/*
 * Shows a group's friends so that some can be picked and invited to it. start passes the group as
 * an intent extra, and initData reads it back, creates an InviteFriendsPresenter and asks it to
 * load friends with an empty keyword. The presenter sends results back through showUsers and
 * clearUsers. A tap on a row's check icon goes to toggleFriendCheck with the adapter position, and
 * the toolbar's save button calls sendInvitations. The adapter only draws the check state it reads
 * from each UserBean.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.contract.UserListContract;
import com.fenrorex.educate.message.chat.presenter.InviteFriendsPresenter;
import com.fenrorex.educate.message.ui.LinearDivider;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.ImageLoaderUtil;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.widget.textview.StrokeTextView;

import java.util.List;

public class SelectFriendsActivity extends IMVPActivity<InviteFriendsPresenter> implements UserListContract.View2 {

    /**
     * Created in setupActivityComponent; showUsers and clearUsers need it to exist before the
     * presenter calls them.
     */
    private BaseSingleAdapter<UserBean> adapter;
    private RecyclerView friendsRecyclerView;
    /**
     * Never changed here, so the first load always searches with an empty keyword.
     */
    private String keyword = "";
    /**
     * Stays null if the activity was started without extras.
     */
    private GroupBean group;

    /**
     * The key written here must match the one initData reads with getSerializable, or the group
     * comes back null.
     */
    public static void start(Context activity, GroupBean group) {
        Intent intent = new Intent(activity, SelectFriendsActivity.class);
        intent.putExtra("EXTRA_GROUP_ID", group);
        activity.startActivity(intent);
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.activity_select_friends;
    }

    @Override
    public int initTitleRes() {
        return R.string.select_contacts;
    }

    @Override
    public void showUsers(List<UserBean> friends) {
        // Replaces the whole list rather than appending, so only the presenter's latest result is
        // shown.
        adapter.setNewData(friends);
    }

    @Override
    public void clearUsers() {
        // Redraws the rows from the adapter's current data without replacing that data.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setupActivityComponent() {

        friendsRecyclerView = findViewById(R.id.select_friends_rv);
        friendsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        friendsRecyclerView.addItemDecoration(new LinearDivider(this, LinearLayoutManager.VERTICAL, R.color.teacher_divider_line));
        // Starts with no data, so the empty view set below shows until showUsers supplies a list.
        adapter = new BaseSingleAdapter<UserBean>(R.layout.item_select_friend, null) {
            @Override
            public void convertCallback(BaseViewHolder helper, UserBean item) {
                convertFriend(helper, item);
            }

            public void convertFriend(BaseViewHolder helper, final UserBean item) {
                ImageView logoView = helper.getView(R.id.img_friend_logo);
                ImageView checkView = helper.getView(R.id.img_friend_check);

                // Friends already in the group get a fixed checked icon. Others show a visible on
                // or off icon based on isCheck, which the presenter flips on a tap.
                if (!item.isInGroup) {
                    checkView.setVisibility(View.VISIBLE);
                    if (item.isCheck()) {
                        checkView.setImageResource(R.mipmap.icon_choice_h);
                    } else {
                        checkView.setImageResource(R.mipmap.icon_choice_n);
                    }
                } else {
                    checkView.setImageResource(R.mipmap.icon_choice_cheacked);
                }
                ImageLoaderUtil.displayRoundedCornersImage(mContext, item.getAvatar(), logoView, DimenUtils.dpToPx(mContext, 5.0F), 0);
                // Prefers the memo name and falls back to the nickname: a memoname of "" with a
                // nickname of "nick" shows "nick".
                helper.setText(R.id.tv_friend_name, (TextUtils.isEmpty(item.getMemoname()) ? item.getNickname() : item.getMemoname()));
                helper.setText(R.id.tv_friend_des, item.getReason());
                // Registers the check icon as a child click target so the listener set below
                // receives its taps.
                helper.addOnClickListener(R.id.img_friend_check);
            }
        };
        adapter.setEmptyView(getEmptyView("没有联系人", -1, true));
        friendsRecyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's list, so it must match the list the presenter
                // last passed to showUsers.
                if (view.getId() == R.id.img_friend_check)
                    mPresenter.toggleFriendCheck(position);
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        Bundle b = getIntent().getExtras();
        if (b != null)
            group = (GroupBean) b.getSerializable("EXTRA_GROUP_ID");
        // Built before loading so the check listener and the save button have a presenter to call.
        mPresenter = new InviteFriendsPresenter(this, this);
        mPresenter.loadGroupFriends(group, keyword);
    }

    @Override
    protected void initToolbar(int titleRes) {
        Toolbar toolbar = findViewById(R.id.group_anno_toolbar);
        // If the layout has no toolbar with this id, no back or save handlers are installed.
        if (null != toolbar) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            setTitleBar(toolbar);
            findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.sendInvitations();
                }
            });
            ((StrokeTextView) findViewById(R.id.tv_title)).setText(getString(R.string.select_contacts));
        }
    }


}

/*
 * Lists the members of a group bean passed in the extras, in one of two modes set by an int extra
 * that defaults to 1. initData creates the presenter, reads the bean, and sets canManage from a
 * group type of "1". It then asks the presenter for members, which come back through showMembers
 * into the adapter. In mode 1, rows can be swiped to delete when canManage is set and the row is
 * not the room master, and tapping a row opens the friend's info. In mode 2, tapping a row asks
 * the presenter to transfer the group to that member, but only when canManage is set.
 */
package com.fenrorex.educate.message.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.educate.message.R;
import educate.dosmono.common.adapter.BaseSingleAdapter;
import com.fenrorex.educate.message.chat.presenter.GroupMembersPresenter;
import com.fenrorex.educate.message.chat.contract.IGroupMembersContract;
import com.fenrorex.educate.message.ui.LinearDivider;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;

import educate.dosmono.common.activity.IMVPActivity;
import educate.fenrorex.common.util.DimenUtils;
import educate.dosmono.common.util.ImageLoaderUtil;

import java.util.List;

public class GroupMembersActivity extends IMVPActivity<GroupMembersPresenter> implements IGroupMembersContract.View {
    private BaseSingleAdapter<GroupBean.MemberfriendsBean> memberAdapter;
    private GroupBean groupBean;
    private RecyclerView memberList;
    /**
     * Becomes true only when the bean's type is "1"; it controls row swiping and transfer taps.
     */
    private boolean canManage = false;
    /**
     * Read from "extra_bus_type" with a default of 1; the adapter and row clicks check it.
     */
    private int busType = 1;

    public static void start(Context context, GroupBean groupBean, int type) {
        Intent intent = new Intent(context, GroupMembersActivity.class);
        intent.putExtra("extra_groupbean", groupBean);
        intent.putExtra("extra_bus_type", type);
        context.startActivity(intent);
    }


    @Override
    public int initContextView(Bundle bundle) {
        return R.layout.activity_group_members;
    }

    @Override
    public int initTitleRes() {
        return R.string.message_group_members;
    }

    @Override
    public void setupActivityComponent() {
        memberList = findViewById(R.id.group_members_rv);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.addItemDecoration(new LinearDivider(this, LinearLayoutManager.VERTICAL, R.color.teacher_divider_line));
        // Starts with no data; rows appear only after showMembers calls setNewData.
        memberAdapter = new BaseSingleAdapter<GroupBean.MemberfriendsBean>(R.layout.message_item_group_members, null) {
            @Override
            public void convertCallback(BaseViewHolder viewHolder, GroupBean.MemberfriendsBean bean) {
                convertMember(viewHolder, bean);
            }

            public void convertMember(BaseViewHolder helper, final GroupBean.MemberfriendsBean data) {
                // Uses the group nickname when set, and otherwise falls back to the member's
                // nickname.
                helper.setText(R.id.tv_name, TextUtils.isEmpty(data.getRoomnickname()) ? data.getNickname() : data.getRoomnickname());
                helper.setText(R.id.tv_intro, TextUtils.isEmpty(data.getIntro()) ? "" : data.getIntro());
                ImageView ivHead = helper.getView(R.id.img_head);
                ImageLoaderUtil.displayRoundedCornersImage(mContext, data.getAvatar(),
                        ivHead, DimenUtils.dpToPx(mContext, 5), 0);
                final EasySwipeMenuLayout swipeLayout = helper.getView(R.id.es);
                // Swiping is enabled only in mode 1 with canManage set, and never on the room
                // master's row; the master is matched by the part of roommaster before "@". Each
                // branch sets both directions because rows are recycled.
                if (canManage && busType == 1) {
                    String ownerId = groupBean.getRoommaster();
                    if (ownerId.split("@")[0].equals(data.getMonoid())) {
                        swipeLayout.setCanRightSwipe(false);
                        swipeLayout.setCanLeftSwipe(false);
                    } else {
                        swipeLayout.setCanRightSwipe(true);
                        swipeLayout.setCanLeftSwipe(true);
                    }
                } else {
                    swipeLayout.setCanRightSwipe(false);
                    swipeLayout.setCanLeftSwipe(false);
                }
                helper.getView(R.id.teacher_btn_delete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the swipe menu before the presenter deletes the member, so the
                        // recycled row does not stay open.
                        swipeLayout.resetStatus();
                        mPresenter.deleteGroupMember(groupBean.getRoomid(), data);
                    }
                });
                // Registers the content view so that taps reach the item child click listener set
                // below.
                helper.addOnClickListener(R.id.content);
            }
        };
        memberList.setAdapter(memberAdapter);
        memberAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Mode 2 transfers only when canManage is set; mode 1 opens the member's info, and
                // other cases do nothing.
                if (busType == 2 && canManage) {
                    mPresenter.transferGroup(groupBean.getRoomid(), memberAdapter.getData().get(position));
                } else if (busType == 1) {
                    FriendInfoActivity.start(GroupMembersActivity.this, memberAdapter.getData().get(position).getMonoid());
                }
            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The presenter must exist before showMembers is requested a few lines below.
        if (mPresenter == null) {
            mPresenter = new GroupMembersPresenter(this, this);
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groupBean = (GroupBean) bundle.getSerializable("extra_groupbean");
            busType = bundle.getInt("extra_bus_type", 1);
            if (groupBean != null) {
                canManage = "1".equals(groupBean.getType());
                mPresenter.showMembers(groupBean);
            } else {
                // With extras but no bean, the screen shows a message and closes.
                showMessage("未查询到群成员");
                finish();
            }
        }
    }

    @Override
    public void showMembers(List<GroupBean.MemberfriendsBean> members) {
        // In mode 2, the current user is removed from the list so they cannot be picked as the
        // transfer target. Only the first match is removed, and the loop stops right after it, so
        // the shortened list is never indexed past its end.
        if (busType == 2) {
            int size = members.size();
            for (int i = 0; i < size; i++) {
                if (members.get(i).getMonoid().equals(getUserEntity().getMonoId())) {
                    members.remove(i);
                    break;
                }
            }
        }
        // The list passed in, possibly shortened above, becomes the adapter's data.
        memberAdapter.setNewData(members);
    }

}

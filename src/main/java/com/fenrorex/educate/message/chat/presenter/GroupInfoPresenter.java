/*
 * Drives the group info screen. getGroupInfo loads the group from GroupInfoModel into the group
 * field. getFriends, getMyGroupName, joinGroupChat and applyGroup all read that field, so they
 * work only after a successful load. applyGroup either opens the join-application screen or sends
 * the join request through the model and then opens the group chat. Groups whose type is "3" get
 * no placeholder member and no own group name.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.educate.message.R;
import com.fenrorex.educate.message.chat.ApplyJoinGroupActivity;
import com.fenrorex.educate.message.chat.ChatActivity;
import com.fenrorex.educate.message.chat.contract.IGroupInfoContract;
import com.fenrorex.educate.message.chat.model.GroupInfoModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoPresenter extends BasePresenter<IGroupInfoContract.View> implements IGroupInfoContract.Presenter {
    private GroupInfoModel groupRepository;
    /**
     * Set only on a successful getGroupInfo, and null before that.
     */
    private GroupBean group;


    public GroupInfoPresenter(Context context, IGroupInfoContract.View iGroupInfoView) {
        super(context, iGroupInfoView);
        this.groupRepository = new GroupInfoModel();
    }

    @Override
    public void getGroupInfo(String key) {
        mView.showLoading();
        groupRepository.queryGroupInfo(key, new BaseDataCallback<GroupBean>() {
            @Override
            public void onSuccess(GroupBean groupBean) {
                onGroupLoaded(groupBean);

            }

            private void onGroupLoaded(GroupBean groupBean) {
                group = groupBean;
                mView.getGroupInfoSuccess(group);
                // Integer.parseInt throws NumberFormatException if the type is not a plain
                // integer, and this happens after the view already received the group.
                int type = Integer.parseInt(group.getType());
                mView.setBottomBar(type);
            }


            @Override
            public void onFail(String msg) {
                // A failure message containing "9002" is replaced by the localized dissolved-group
                // text. In either case the screen then closes.
                if (msg.contains("9002")) {
                    super.onFail(mContext.getString(R.string.this_group_dissovled));
                } else {
                    super.onFail(msg);
                }
                mView.killMyself();
            }

            @Override
            public void onFinish() {
                if (mView != null) {
                    mView.hideLoading();
                }
            }
        });
    }

    @Override
    public void getFriends() {
        List<GroupBean.MemberfriendsBean> friends = group.getMemberfriends();
        // A null type also gets the placeholder, because equalsIgnoreCase(null) returns false.
        if (!"3".equalsIgnoreCase(group.getType())) {
            GroupBean.MemberfriendsBean bean = new GroupBean.MemberfriendsBean();
            //添加一个 monoid 为 -1 的占位成员
            bean.setMonoid("-1");
            if (friends != null) {
                // The list is capped at 24 entries with the placeholder last. With 10 members the
                // placeholder is appended as the 11th entry. With 30 members it is inserted at
                // index 23 and the list is cut to the first 24, leaving 23 members plus the
                // placeholder.
                if (friends.size() < 24) {
                    friends.add(bean);
                } else {
                    friends.add(23, bean);
                    friends = friends.subList(0, 24);
                }
            } else {
                friends = new ArrayList<>();
                friends.add(bean);
            }
        }

        mView.dealFriendsSuccess(friends);
    }

    @Override
    public void getMyGroupName(String selfMonoId) {
        if (!"3".equalsIgnoreCase(group.getType())) {
            if (group.getMemberfriends() == null) {
                return;
            }
            // Matches the caller by monoid, ignoring case, and reports the room nickname if set,
            // otherwise the plain nickname. With no match or no member list, the view gets no
            // callback.
            for (GroupBean.MemberfriendsBean bean : group.getMemberfriends()) {
                if (selfMonoId.equalsIgnoreCase(bean.getMonoid())) {
                    mView.onGetMyGroupName(TextUtils.isEmpty(bean.getRoomnickname()) ? bean.getNickname() : bean.getRoomnickname(), true);
                    return;
                }
            }
        } else {
            mView.onGetMyGroupName("", false);
        }
    }

    @Override
    public void joinGroupChat() {
        //加入群聊
        MessageListEntiry entity = new MessageListEntiry();
        entity.setSessionId(group.getRoomid());
        ChatActivity.start(mContext, entity.getSessionId(), 2);
    }

    /**
     * Reason from the latest applyGroup call, read by sendJoinApplication, so it must be set
     * before that method runs.
     */
    private String applyReason;

    @Override
    public void applyGroup(String reason) { //加入公共群组
        this.applyReason = reason;

        if (!TextUtils.isEmpty(reason)) {  //有說明
            // A group that needs approval still skips the application screen when the reason
            // equals the room master's id before "@". For example, master "abc@x" with reason
            // "abc" sends the join request directly.
            if (Integer.parseInt(group.getCanverif()) == 1 && !group.getRoommaster().split("@")[0].equals(reason)) {
                //需发申请
                ApplyJoinGroupActivity.start(mContext, group.getRoommaster(), group.getRoomid(), reason);
            } else {
                //有說明但是不需要发申请
                sendJoinApplication();
            }
        } else { //沒說明
            if (Integer.parseInt(group.getCanverif()) == 1) { //需發申請
                ApplyJoinGroupActivity.start(mContext, group.getRoommaster(), group.getRoomid(), "");
            } else {//申請入群不需要驗證
                sendJoinApplication();
            }
        }
    }

    //发加入申请
    private void sendJoinApplication() {
        mView.getUserEntity().getMonoId();
        // On success the user goes straight into the group chat; the Boolean result is not
        // inspected.
        groupRepository.applyGroup(applyReason, mView.getUserEntity(), group, new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean o) {
                onJoinApplied(o);
            }

            private void onJoinApplied(Boolean aBoolean) {
                joinGroupChat();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (groupRepository != null) {
            groupRepository.onDestroy();
        }
    }
}

/*
 * Drives a friend picker for inviting contacts into a group. loadGroupFriends queries contacts by
 * keyword, marks each one as checked or as already a member, and hands the list to the view.
 * toggleFriendCheck flips one row and keeps the selection map in step. sendInvitations turns every
 * selected id into a vcard chat message carrying the group's room id. The selection map outlives
 * each reload, so picks made under one keyword survive a new search. loadGroupFriends must run
 * first, because the other two methods read the stored list and group.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.content.Context;

import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.MessageConverter;
import com.fenrorex.asmack.data.MessageFactory;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.msgbean.VcardMessageBean;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.RxBus;
import com.fenrorex.educate.message.chat.contract.UserListContract;
import com.fenrorex.educate.message.chat.model.ContactModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.IMManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteFriendsPresenter extends BasePresenter<UserListContract.View2> {

    private ContactModel model;
    /**
     * Selected users keyed by their monoid as a string; a key is present only while that user is
     * checked.
     */
    private Map<String, UserBean> selectedFriends;
    /**
     * The list last shown to the view; the position passed to toggleFriendCheck indexes into it.
     */
    private List<UserBean> friends;
    private GroupBean group;

    public InviteFriendsPresenter(Context context, UserListContract.View2 view) {
        super(context, view);
        model = new ContactModel();
        selectedFriends = new HashMap<>();
    }

    public void loadGroupFriends(final GroupBean group, String keyword) {
        // Kept so sendInvitations can later read the group's room id.
        this.group = group;

        mView.showLoading();
        model.queryContacts(keyword, new BaseDataCallback() {
            @Override
            public void onSuccess(Object body) {
                showFriends((List<UserBean>) body);
            }

            public void showFriends(List<UserBean> friends) {
                for (UserBean u : friends) {
                    // Re-applies earlier selections, so a user picked under one keyword is still
                    // checked when another search returns them.
                    if (selectedFriends.containsKey(u.getMonoid() + "")) {
                        u.setCheck(true);
                    } else {
                        u.setCheck(false);
                    }
                    // Marks users who already belong to the group, matching on the monoid string.
                    u.setInGroup(isInGroup(group, u.getMonoid() + ""));
                }
                InviteFriendsPresenter.this.friends = friends;
                mView.showUsers(InviteFriendsPresenter.this.friends);
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }

    public void toggleFriendCheck(int position) {
        UserBean user = friends.get(position);
        user.setCheck(!user.isCheck);

        String key = user.getMonoid() + "";
        // Keeps the map consistent with the flag: unchecking removes the key and checking adds it,
        // so toggling the same row twice leaves the map as it was.
        if (selectedFriends.containsKey(key)) {
            if (!user.isCheck) selectedFriends.remove(key);
        } else {
            if (user.isCheck)
                selectedFriends.put(key, user);
        }
        mView.clearUsers();
    }

    /**
     * 发送群邀请
     */
    public void sendInvitations() {
        if (selectedFriends.size() == 0) {
            mView.showMessage("请先选择好友");
            return;
        }
        // Each selected id gets its own message, all carrying the same room id from the stored
        // group.
        for (String s : new ArrayList<>(selectedFriends.keySet())) {
            VcardMessageBean body = new VcardMessageBean();
            body.setRoomid(group.getRoomid());
            IMProtocal imp = MessageFactory.createProtocal(s, ImQueryCode.CHAT_VCARD, body);
            // The message is saved locally with SendState.SUCCESS before it is sent, and the send
            // passes no callback.
            IMMessages msg = MessageConverter.toIMMessages(imp, SendState.SUCCESS);
            DaoManager.getInstance(AppUtil.getContext()).saveChatMessage(msg);
            IMManager.getInstance().sendMessage(ImType.TYPE_CHAT, imp, null);
        }
        // Posted once, only after every invitation has been saved and sent.
        RxBus.getInstance().post(new Stub());
        mView.showMessage("发送邀请成功");
        mView.killMyself();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        model.onDestroy();
    }

    /**
     * Linear scan that stops at the first match; equals is called on each member's monoid, so that
     * value must be non-null.
     */
    private boolean isInGroup(GroupBean group, String monoid) {
        boolean result = false;
        for (GroupBean.MemberfriendsBean f : group.getMemberfriends()) {
            if (f.getMonoid().equals(monoid)) {
                result = true;
                break;
            }
        }
        return result;
    }
}

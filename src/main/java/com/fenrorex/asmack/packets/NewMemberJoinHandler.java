/*
 * Turns a group-join notification into a text line and saves it as a chat message in the room's
 * session. When val is true, the sender is looked up on the server, stored, and added to the
 * room's member table if absent, and the text names them and any inviter. When val is false, the
 * text welcomes the user into the room by name. The message is then saved through DaoManager and
 * the message list is refreshed.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.R;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.msgbean.NewMemberJoinGroupMessageBean;
import com.fenrorex.asmack.msgbean.TextMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class NewMemberJoinHandler implements PacketProcessor {
    @Override
    public void processPacket(IMProtocal packet, boolean val) {
        NewMemberJoinGroupMessageBean beans = JSON.parseObject(String.valueOf(packet.getContent()), NewMemberJoinGroupMessageBean.class);
        TextMessageBean textMessageBean = new TextMessageBean();
        if (val) {
            List<String> monoids = new ArrayList<String>();
            monoids.add(packet.getFromUser());
            // Asks the server for the sender's profile by id and uses the first entry. If none
            // comes back, no member row or text is made, so the packet keeps its original content
            // when saved below.
            UserInfoBean searchUser = IMClient.searchUser("3", monoids);
            if (ObjectUtil.isNotEmpty(searchUser) && searchUser.getContent().size() > 0) {
                UserBean userBean = searchUser.getContent().get(0);
                DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                // Both monoid and the packet's toUser are parsed to long, so a non-numeric value
                // throws NumberFormatException here.
                GroupMemberEntity groupMemberEntity = new GroupMemberEntity(null, Long.valueOf(Long.parseLong(String.valueOf(userBean.getMonoid()))), Long.valueOf(Long.parseLong(packet.getToUser())), userBean.getUsername(), userBean.getMemoname(),
                        userBean.getNickname(), userBean.getAvatar(), userBean.getIntro(), null);
                // Inserts only when no row matches this room and member, so a repeated join packet
                // does not add the same member twice.
                if (DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().queryBuilder()
                        .where(GroupMemberEntityDao.Properties.roomid.eq(packet.getToUser()),
                                GroupMemberEntityDao.Properties.monoid.eq(userBean.getMonoid())).build().unique() == null) {
                    DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().insert(groupMemberEntity);
                }
                // Gives the memo name if set, else the nickname, from the local user table, or an
                // empty string when no row matches.
                String nickname = getDisplayName(packet.getFromUser());
                if (ObjectUtil.isNotEmpty(beans.getInviter())) {
                    String name = getInviterName(beans.getInviter(), findGroup(packet.getToUser()));
                    // When the logged-in user is the inviter, the text uses the you-invited
                    // wording instead of the inviter's name.
                    if (beans.getInviter().equals(LoginCache.getLogin().monoid)) {
                        textMessageBean.setSourceDate(AppContext.getString3(R.string.you_invite) + "\"" + nickname + "\"" + AppContext.getString3(R.string.into_group_chat));
                        packet.setContent(textMessageBean);
                    } else {
                        textMessageBean.setSourceDate("\"" + name + "\"" + AppContext.getString3(R.string.invite) + "\"" + nickname + "\"" + AppContext.getString3(R.string.into_group_chat));
                        packet.setContent(textMessageBean);
                    }

                } else {
                    // With no inviter, the text only says the member has joined.
                    textMessageBean.setSourceDate("\"" + nickname + "\"" + AppContext.getString3(R.string.haved_into_group_chat));
                    packet.setContent(textMessageBean);
                }
            }
        } else {
            // When val is false the text welcomes the user into the room; an unknown room leaves
            // empty quotes.
            GroupEntity unique = DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder().where(GroupEntityDao.Properties.roomid.eq(packet.getToUser())).build().unique();
            textMessageBean.setSourceDate(AppContext.getString3(R.string.welcome_into) + "\"" + (unique != null ? unique.getRoomName() : "") + "\"，" + AppContext.getString3(R.string.quick_to_say_hello));
            packet.setContent(textMessageBean);
        }
        // Wraps the result as a chat message in the room's session, marked as sent successfully
        // and timed by the packet's send time.
        IMMessages iMsgContent = new IMMessages();
        iMsgContent.setQuery(packet.getQuery());
        iMsgContent.setFromAccount(packet.getFromUser());
        iMsgContent.setMessageId(packet.getMessageId());
        iMsgContent.setMessageState(SendState.SUCCESS.getValue());
        iMsgContent.setMessageTime(packet.getSendTime());
        iMsgContent.setSessionId(packet.getToUser());
        // Serialises whatever content the packet now holds: the new text bean or, if the lookup
        // failed, the original content.
        String content = JSON.toJSONString(packet.getContent());
        iMsgContent.setContent(content);
        DaoManager.getInstance(AppContext.getContext()).saveChatMessage(iMsgContent);
        // Runs after the message is saved and receives the same val flag.
        DaoManager.getInstance(AppContext.getContext()).updateMessageList(packet, val);
    }

    /**
     * Returns null when no group has this room id.
     */
    private GroupEntity findGroup(String groupId) {
        return DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder().where(GroupEntityDao.Properties.roomid.eq(groupId)).build().unique();
    }

    /**
     * Prefers the inviter's memo name from the user table. Otherwise it scans the group's members
     * and keeps the nickname of the last one whose monoid, as a decimal string, equals inviter.
     * Returns empty when neither matches or the group is null.
     */
    private String getInviterName(String inviter, GroupEntity groupEntity) {
        String nickName = "";
        UserEntity member1 = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(inviter)).build().unique();
        if (member1 != null && ObjectUtil.isNotEmpty(member1.getMemoname())) {
            nickName = member1.getMemoname();
        } else if (groupEntity != null) {
            List<GroupMemberEntity> groupMembers = groupEntity.getGroupMembers();
            for (GroupMemberEntity groupMember : groupMembers) {
                nickName = String.valueOf(groupMember.getMonoid()).equals(inviter) ? groupMember.getNickname() : nickName;
            }
        }
        return nickName;
    }

    private String getDisplayName(String userId) {
        UserEntity userEntity = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(userId)).build().unique();
        String name = "";
        if (userEntity != null) {
            if (ObjectUtil.isNotEmpty(userEntity.getMemoname())) {
                name = userEntity.getMemoname();
            } else {
                name = userEntity.getNickname();
            }
        }
        return name;
    }
}

/*
 * Handles the logged-in user being kicked from a group. It records the packet as a notice and
 * deletes the user's own membership row. It then sets the group's room type to "101" and updates
 * the message list. The room id for the membership and group steps comes from the payload, not
 * from the packet's toUser.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LoginCache;

public class GroupKickedProcessor implements PacketProcessor{

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // The notice is stored before the payload is parsed, so it is kept even if the steps below
        // fail.
        IMMessages imMessages = new IMMessages();
        imMessages.setContent(JSON.toJSONString(bean.getContent()));
        imMessages.setQuery(bean.getQuery());
        // fromAccount is taken from toUser, not fromUser. No session id is set on this notice.
        imMessages.setFromAccount(bean.getToUser());
        imMessages.setMessageId(bean.getMessageId());
        imMessages.setMessageState(SendState.SUCCESS.getValue());
        imMessages.setMessageTime(bean.getSendTime());
        DaoManager.getInstance(AppContext.getContext()).insertNotice(imMessages);

        OutMemberMessageBean outMemberMessageBean=JSON.parseObject(String.valueOf(bean.getContent()),OutMemberMessageBean.class);
        // Matches the membership of the logged-in user. LoginCache.getLogin() must return a login
        // here, or this line throws.
        GroupMemberEntity groupMemberEntity=DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().queryBuilder()
                .where(GroupMemberEntityDao.Properties.roomid.eq(outMemberMessageBean.getRoomid()),
                        GroupMemberEntityDao.Properties.monoid.eq(LoginCache.getLogin().monoid)).build().unique();
        if (groupMemberEntity!=null) {
            DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().delete(groupMemberEntity);
        }
        // If the group isn't stored locally, only the membership delete and the message-list
        // update take effect.
        GroupEntity groupEntity=DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder().where(GroupEntityDao.Properties.roomid.eq(outMemberMessageBean.getRoomid())).build().unique();
        if (groupEntity!=null) {
            groupEntity.setRoomType("101");
            DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(groupEntity);
        }

        //更新sendsesion的会话
        DaoManager.getInstance(AppContext.getContext()).updateMessageList(bean,isSelf);
    }
}

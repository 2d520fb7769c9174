/*
 * Removes one member from a group. The membership row is matched by the roomid and monoid in the
 * payload, not by the packet's sender. The packet is then saved as a SUCCESS chat message in the
 * toUser session, and the message list is updated. Both of these happen even when no membership
 * row matched.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupMemberEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.OutMemberMessageBean;
import com.fenrorex.asmack.util.AppContext;

public class GroupMemberRemoveProcessor implements PacketProcessor{
    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        OutMemberMessageBean removeMemberMessageBean=JSON.parseObject(String.valueOf(bean.getContent()),OutMemberMessageBean.class);
        // greenDAO's unique() returns null when the member isn't stored and throws if more than
        // one row matches both conditions.
        GroupMemberEntity groupMemberEntity=DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().queryBuilder()
                .where(GroupMemberEntityDao.Properties.roomid.eq(removeMemberMessageBean.getRoomid()),
                        GroupMemberEntityDao.Properties.monoid.eq(removeMemberMessageBean.getMonoid())).build().unique();
        if (groupMemberEntity != null) {
            DaoManager.getInstance(AppContext.getContext()).getGroupMemberEntityDao().delete(groupMemberEntity);
        }



        // Unlike a kick, this is stored with saveChatMessage under the room's session rather than
        // as a notice.
        IMMessages imMessages = new IMMessages();
        imMessages.setContent(JSON.toJSONString(bean.getContent()));
        imMessages.setQuery(bean.getQuery());
        imMessages.setFromAccount(bean.getFromUser());
        imMessages.setMessageId(bean.getMessageId());
        imMessages.setMessageState(SendState.SUCCESS.getValue());
        imMessages.setMessageTime(bean.getSendTime());
        imMessages.setSessionId(bean.getToUser());
        DaoManager.getInstance(AppContext.getContext()).saveChatMessage(imMessages);

        DaoManager.getInstance(AppContext.getContext()).updateMessageList(bean,isSelf);
    }

}

/*
 * Sets roomClassify to 1 on the group whose room id is the packet's toUser. It then records the
 * packet in that group's chat as a SUCCESS message and updates the message list. The chat message
 * and message-list update happen even when the group isn't stored locally.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.util.AppContext;

public class GroupClassifyProcessor implements PacketProcessor {

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // greenDAO's unique() returns null when no group has this room id and throws if several
        // do.
        GroupEntity groupEntity=DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder()
                .where(GroupEntityDao.Properties.roomid.eq(bean.getToUser())).build().unique();
        if (groupEntity != null) {
            groupEntity.setRoomClassify(1);
            DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(groupEntity);
        }


        // The session id is the room id, so the message is filed under the group chat.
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

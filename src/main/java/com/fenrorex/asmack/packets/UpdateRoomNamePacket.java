/*
 * Renames a group in either direction. It parses the new name from the content and writes it to
 * the local group whose room id equals the packet's toUser. It then saves the packet as a chat
 * message with SUCCESS state and updates the message list.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.UpdateRoomNameBean;
import com.fenrorex.asmack.util.AppContext;

public class UpdateRoomNamePacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        UpdateRoomNameBean bean = JSON.parseObject(String.valueOf(message.getContent()), UpdateRoomNameBean.class);
        // The group is matched by the packet's toUser, and unique() expects at most one row per
        // room id.
        GroupEntity unique = DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao()
                .queryBuilder().where(GroupEntityDao.Properties.roomid.eq(message.getToUser())).build()
                .unique();
        // With no stored group the rename is skipped, but the message is still saved and the list
        // updated.
        if (unique != null) {
            unique.setRoomName(bean.getRoomname());
            DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(unique);
        }
        IMMessages iMMessages = new IMMessages();
        // The stored content is the original content re-serialized as JSON, not the parsed bean.
        iMMessages.setContent(JSON.toJSONString(message.getContent()));
        iMMessages.setQuery(message.getQuery());
        iMMessages.setFromAccount(message.getFromUser());
        iMMessages.setMessageId(message.getMessageId());
        iMMessages.setMessageState(SendState.SUCCESS.getValue());
        iMMessages.setMessageTime(message.getSendTime());
        iMMessages.setSessionId(message.getToUser());
        DaoManager.getInstance(AppContext.getContext()).saveChatMessage(iMMessages);
        DaoManager.getInstance(AppContext.getContext()).updateMessageList(message, isReceive);
        
    }
    
}

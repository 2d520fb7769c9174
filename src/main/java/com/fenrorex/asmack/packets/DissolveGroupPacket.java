/*
 * Applies a group dissolution. It marks the local group with room type "100" and deletes the
 * room's entry from the message list. It then records the packet as a notice with AGREE state and
 * lets DaoManager update the message list for the packet. Both lookups use unique(), so each
 * expects at most one row per room id.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.MessageListEntiry;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.msgbean.DissolveGroupMessageBean;
import com.fenrorex.asmack.util.AppContext;

public class DissolveGroupPacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        DissolveGroupMessageBean bean = JSON.parseObject(String.valueOf(message.getContent()), DissolveGroupMessageBean.class);
        GroupEntity groupEntity = DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder()
                .where(GroupEntityDao.Properties.roomid.eq(bean.getRoomid())).build().unique();
        if (null != groupEntity) {
            // The group row is kept; only its room type changes.
            groupEntity.setRoomType("100");
            DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(groupEntity);
        }
        MessageListEntiry entiry = DaoManager.getInstance(AppContext.getContext()).getMessageListEntityDao().queryBuilder()
                .where(MessageListEntiryDao.Properties.sessionId.eq(bean.getRoomid())).build().unique();
        if (null != entiry) {
            DaoManager.getInstance(AppContext.getContext()).getMessageListEntityDao().delete(entiry);
        }
        IMMessages iMMessages = new IMMessages();
        // Unlike the other processors, the notice stores String.valueOf(content), not a JSON
        // re-serialization.
        iMMessages.setContent(String.valueOf(message.getContent()));
        iMMessages.setFromAccount(message.getFromUser());
        iMMessages.setMessageId(message.getMessageId());
        iMMessages.setMessageTime(message.getSendTime());
        iMMessages.setQuery(message.getQuery());
        iMMessages.setSessionId(message.getToUser());
        iMMessages.setMessageState(SendState.AGREE.getValue());
        DaoManager.getInstance(AppContext.getContext()).insertNotice(iMMessages);
        // Called after the room's entry has been removed from the message list above.
        DaoManager.getInstance(AppContext.getContext()).updateMessageList(message, isReceive);
        
    }
    
}

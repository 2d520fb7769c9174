/*
 * Stores a group-card message in both directions. A received packet first triggers a server fetch
 * of the room named in its content and saves the returned group locally. Afterwards every packet
 * is saved as a chat message with SUCCESS state, and the message list is updated.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.SingleGroupInfoBean;
import com.fenrorex.asmack.msgbean.VcardMessageBean;
import com.fenrorex.asmack.util.AppContext;

public class GroupInfoPacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        if (isReceive) {
            //如果是接收,请求服务器该群信息
            VcardMessageBean vcard = JSON.parseObject(JSON.toJSONString(message.getContent()),
                    VcardMessageBean.class);
            // The room id is read from content that was serialized with toJSONString and parsed
            // back into a VcardMessageBean.
            String roomId = vcard.getRoomid();
            BaseBean groupInfo = IMClient.getGroupInfo(roomId);
            // Only code 8000 with non-null parsed content leads to an insert; otherwise the
            // message is still saved below.
            if (null != groupInfo && groupInfo.getCode() == 8000) {
                SingleGroupInfoBean singleGroupInfoBean =
                        JSON.parseObject(groupInfo.getBody().toString(), SingleGroupInfoBean.class);
                if (null != singleGroupInfoBean && null != singleGroupInfoBean.getContent()) {
                    GroupBean groupBean = singleGroupInfoBean.getContent();
                    DaoManager.getInstance(AppContext.getContext()).insertGroup(groupBean);
                    
                }
                
            }
        }
        // Saved for both directions, with the session id set to the packet's toUser.
        IMMessages iMMessages = new IMMessages();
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

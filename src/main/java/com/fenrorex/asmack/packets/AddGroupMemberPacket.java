/*
 * Handles a group-invite packet in either direction. It fetches the room's details from the server
 * and stores them locally as a group with type "2", then broadcasts a new-member-join message into
 * that room. The broadcast is sent even when the group lookup fails, because the send steps sit
 * outside the lookup's if block.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.imenum.ImType;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.XmppManager;
import com.fenrorex.asmack.model.BaseBean;
import com.fenrorex.asmack.model.GroupBean;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.SingleGroupInfoBean;
import com.fenrorex.asmack.msgbean.AddGroupMessageBean;
import com.fenrorex.asmack.msgbean.NewMemberJoinGroupMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LoginCache;

public class AddGroupMemberPacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        AddGroupMessageBean bean = JSON.parseObject(String.valueOf(message.getContent()), AddGroupMessageBean.class);
        BaseBean groupInfo = IMClient.getGroupInfo(bean.getRoomid());
        // Only a response whose code is 8000 has its body parsed; any other code or a null
        // response skips the local insert.
        if (null != groupInfo && groupInfo.getCode() == 8000) {
            SingleGroupInfoBean singleGroupInfoBean =
                    JSON.parseObject(groupInfo.getBody().toString(), SingleGroupInfoBean.class);
            if (null != singleGroupInfoBean && null != singleGroupInfoBean.getContent()) {
                GroupBean groupBean = singleGroupInfoBean.getContent();
                groupBean.setType("2");
                DaoManager.getInstance(AppContext.getContext()).insertGroup(groupBean);
                
            }
            
        }
        IMProtocal protocal = new IMProtocal();
        // The current time in milliseconds serves as both message id and send time, so two sends
        // in the same millisecond share an id.
        protocal.setMessageId(System.currentTimeMillis());
        protocal.setFromUser(LoginCache.getLogin().monoid);
        protocal.setMsgName("message");
        protocal.setSendTime(System.currentTimeMillis());
        protocal.setVer("1.0.0");
        protocal.setToUser(bean.getRoomid());
        protocal.setQuery(ImQueryCode.NEW_MEMBER_JOIN.getQuery());
        // The join notice carries the inviter taken from the incoming content and is addressed to
        // the room id as toUser.
        protocal.setContent(new NewMemberJoinGroupMessageBean(bean.getInviter()));
        XmppManager.getInstance(AppContext.getContext()).sendMessage2(ImType.TYPE_CHATGROUP, protocal);
    }
}

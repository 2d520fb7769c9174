/*
 * Records an accepted friend request in either direction. It fetches the sender's profile and
 * stores it, saves the packet as a notice with AGREE state and updates the message list. Only
 * received packets post a Marker and a Stub on RxBus.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.holder.Marker;
import com.fenrorex.asmack.holder.Stub;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.ObjectUtil;
import com.fenrorex.asmack.util.RxBus;

import java.util.ArrayList;
import java.util.List;

public class FriendAgreePacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        List<String> userlist = new ArrayList<>();
        userlist.add(message.getFromUser());
        
        // The lookup is by fromUser for both directions, and only the first match is stored. A
        // null or empty result skips the insert, but the notice is still written.
        UserInfoBean userInfoBean = IMClient.searchUser("3", userlist);
        if (ObjectUtil.isNotEmpty(userInfoBean) && userInfoBean.getContent().size() > 0) {
            UserBean bean = userInfoBean.getContent().get(0);
            DaoManager.getInstance(AppContext.getContext()).insertUserInfo(bean);
            
        }
        IMMessages iMMessages = new IMMessages();
        iMMessages.setContent(JSON.toJSONString(message.getContent()));
        iMMessages.setFromAccount(message.getFromUser());
        iMMessages.setMessageId(message.getMessageId());
        iMMessages.setMessageTime(message.getSendTime());
        iMMessages.setQuery(message.getQuery());
        iMMessages.setSessionId(message.getToUser());
        iMMessages.setMessageState(SendState.AGREE.getValue());
        DaoManager.getInstance(AppContext.getContext()).insertNotice(iMMessages);
        DaoManager.getInstance(AppContext.getContext()).updateMessageList(message, isReceive);
        // Subscribers are notified only for incoming agreements.
        if (isReceive) {
            RxBus.getInstance().post(new Marker());
            RxBus.getInstance().post(new Stub());
        }
        
    }
    
}

/*
 * Handles an incoming add-friend packet. It parses the request content, looks up a profile through
 * IMClient.searchUser and stores it locally with relationship "2" and the request's reason. It
 * then saves the packet as a notice with state 1 and posts a disabled MessageState on RxBus so
 * subscribers can react. Outgoing packets (isReceive false) are ignored. Nothing is stored or
 * posted when the lookup returns null or an empty list.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.holder.MessageState;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.msgbean.AddFriendMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.AppUtil;
import com.fenrorex.asmack.util.RxBus;

import java.util.ArrayList;
import java.util.List;

public class AddFriendPacket implements PacketProcessor {
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        
        if (isReceive) {
            // Content is turned into a string first because parseObject takes text; the parsed
            // reason is copied onto the stored user below.
            AddFriendMessageBean addFriendBean = JSON.parseObject(String
                    .valueOf(message.getContent()), AddFriendMessageBean.class);
            List<String> userlist = new ArrayList<>();
            // The lookup uses the packet's toUser, not fromUser, so the stored profile is that of
            // the recipient account.
            userlist.add(message.getToUser());
            UserInfoBean userInfoBean = IMClient.searchUser("3", userlist);
            if (null != userInfoBean) {
                List<UserBean> content = userInfoBean.getContent();
                if (content != null && content.size() > 0) {
                    // Only the first search result is used; any further matches are ignored.
                    UserBean bean = content.get(0);
                    bean.setRelationship("2");
                    bean.setReason(addFriendBean.getReason());
                    DaoManager.getInstance(AppContext.getContext()).insertUserInfo(bean);
                    IMMessages iMMessages = new IMMessages();
                    // The notice keeps the raw content re-serialized as JSON rather than the
                    // parsed bean.
                    iMMessages.setContent(JSON.toJSONString(message.getContent()));
                    iMMessages.setFromAccount(message.getFromUser());
                    iMMessages.setMessageId(message.getMessageId());
                    iMMessages.setMessageTime(message.getSendTime());
                    iMMessages.setQuery(message.getQuery());
                    iMMessages.setMessageState(1);
                    DaoManager.getInstance(AppUtil.getContext()).saveNotice(iMMessages);
                    MessageState state = new MessageState();
                    state.setMessages(iMMessages);
                    state.setEnabled(false);
                    RxBus.getInstance().post(state);
                }
            }
            
        }
        
    }
    
}

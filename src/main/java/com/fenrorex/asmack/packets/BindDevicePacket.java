/*
 * Handles a received bind-device request. It caches the sender's profile when it is not already
 * stored. It then writes one notice per sender for the BIND_DEVICE_RECEIVE query, updating an
 * existing notice rather than adding another. Sent packets are only logged.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.data.NotiListDb;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.LogUtil;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class BindDevicePacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        LogUtil.info("BindDevicePacket  isReceive: " + isReceive + "   " + message.toString());
        if (isReceive) {
            UserEntity userEntity = UserDb.findUser(message.getFromUser());
            if (userEntity == null) {
                List<String> userlist = new ArrayList<>();
                userlist.add(message.getFromUser());
                UserInfoBean userBean = IMClient.searchUser("3", userlist);
                // Only the first search result is saved; a null or empty result skips the save but
                // the notice is still written.
                if (ObjectUtil.isNotEmpty(userBean) && userBean.getContent().size() > 0) {
                    UserDb.saveUserFromBean(userBean.getContent().get(0));
                }
            }
            // Because the lookup is by sender and query, a repeated request from the same account
            // overwrites the earlier notice's query, time, state and content.
            NotiListEntity notiListEntity =
                    NotiListDb
                            .findNotice(message.getFromUser(), new String[]{ImQueryCode
                                    .BIND_DEVICE_RECEIVE.getQuery()});
            if (notiListEntity == null) {
                // The message id is set only for a new notice, so an updated notice keeps the id
                // of the first request.
                notiListEntity = new NotiListEntity();
                notiListEntity.setMessageId(message.getMessageId());
            }
            notiListEntity.setQuery(message.getQuery());
            notiListEntity.setFromAccount(message.getFromUser());
            notiListEntity.setMessageTime(message.getSendTime());
            // The notice is marked AGREE regardless of any state it held before.
            notiListEntity.setNotiState(FriendOperation.AGREE.getValue());
            
            // When content is null, an existing notice keeps its previous content.
            if (message.getContent() != null) {
                notiListEntity.setContent(JSON.toJSONString(message.getContent()));
            }
            NotiListDb.saveNotice(notiListEntity);
        }
    }
}

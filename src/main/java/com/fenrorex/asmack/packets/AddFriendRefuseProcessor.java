/*
 * Handles a refused friend request. It first refreshes the sender's profile from the server into
 * the local store. It then records the packet as a notice in REFUSE state and updates the message
 * list through DaoManager.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class AddFriendRefuseProcessor implements PacketProcessor {

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {

        List<String> friendsMonoId = new ArrayList<>();
        friendsMonoId.add(bean.getFromUser());
        // Searches with type "3" for just the sender. Only the first result is used. A null or
        // empty result skips the profile insert, but the notice below is still recorded.
        UserInfoBean tmsUserBeanList = IMClient.searchUser("3", friendsMonoId);
        if (ObjectUtil.isNotEmpty(tmsUserBeanList) && tmsUserBeanList.getContent().size() > 0) {
            UserBean userBean = tmsUserBeanList.getContent().get(0);
            DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
        }

        IMMessages imMessages = new IMMessages();
        // The content is re-serialized to JSON for storage. The session is the packet's toUser,
        // and the state is REFUSE rather than SUCCESS.
        imMessages.setContent(JSON.toJSONString(bean.getContent()));
        imMessages.setFromAccount(bean.getFromUser());
        imMessages.setMessageId(bean.getMessageId());
        imMessages.setMessageTime(bean.getSendTime());
        imMessages.setQuery(bean.getQuery());
        imMessages.setSessionId(bean.getToUser());
        imMessages.setMessageState(SendState.REFUSE.getValue());
        DaoManager.getInstance(AppContext.getContext()).insertNotice(imMessages);
        DaoManager.getInstance(AppContext.getContext()).updateMessageList(bean, isSelf);
    }
}

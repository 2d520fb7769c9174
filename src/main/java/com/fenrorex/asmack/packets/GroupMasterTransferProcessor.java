/*
 * Applies a change of group owner; the payload's monoid is the new owner. When isSelf is set, the
 * new owner's profile is fetched if missing. The group is updated only when that new owner is the
 * logged-in user, with room type "1". When isSelf is not set, the group always gets room type "2".
 * Both update paths set roomMaster from the new owner. In every case the packet is then saved as a
 * SUCCESS chat message in the toUser room, and the message list is updated.
 */
package com.fenrorex.asmack.packets;

import com.alibaba.fastjson.JSON;
import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.SendState;
import com.fenrorex.asmack.model.IMMessages;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.msgbean.GroupMasterTranMessageBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class GroupMasterTransferProcessor implements PacketProcessor{

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        // The content is serialized to JSON and parsed back to map it onto the bean. Other
        // processors here parse String.valueOf(content) instead.
        GroupMasterTranMessageBean groupMasterTranMessageBean=JSON.parseObject(JSON.toJSONString(bean.getContent()),GroupMasterTranMessageBean.class);
        if (isSelf){
            // Looks up the new owner by monoid only, whatever the relationship. Only a missing
            // record triggers a server fetch.
            UserEntity userEntity= DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(groupMasterTranMessageBean.getMonoid())).build().unique();
            if (userEntity==null){
                //本地没有该用户，从服务端获取
                List<String> str=new ArrayList<>();
                str.add(groupMasterTranMessageBean.getMonoid());
                UserInfoBean userInfoBean= IMClient.searchUser("3",str);
                // A null or empty result skips the insert; processing then carries on to the group
                // update.
                if (ObjectUtil.isNotEmpty(userInfoBean)&&userInfoBean.getContent().size()>0){
                    UserBean userBean=userInfoBean.getContent().get(0);
                    DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
                }
            }

            // Compares against the logged-in user's monoid, so LoginCache.getLogin() must be
            // non-null. When the new owner is someone else, this branch leaves the group record
            // unchanged.
            if (groupMasterTranMessageBean.getMonoid().equals(LoginCache.getLogin().monoid)){
                GroupEntity groupEntity=DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder()
                        .where(GroupEntityDao.Properties.roomid.eq(bean.getToUser())).build().unique();
                if (groupEntity!=null) {
                    groupEntity.setRoomType("1");
                    // roomMaster is stored as the monoid followed by a fixed domain suffix; for
                    // example, monoid "1001" becomes "1001" plus that suffix.
                    groupEntity.setRoomMaster(groupMasterTranMessageBean.getMonoid()+"@chat.example");
                    DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(groupEntity);
                }
            }
        }else {
            GroupEntity groupEntity=DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().queryBuilder()
                    .where(GroupEntityDao.Properties.roomid.eq(bean.getToUser())).build().unique();
            if (groupEntity!=null) {
                // Here the room type is set without checking who the new owner is.
                groupEntity.setRoomType("2");
                groupEntity.setRoomMaster(groupMasterTranMessageBean.getMonoid()+"@chat.example");
                DaoManager.getInstance(AppContext.getContext()).getGroupEntityDao().update(groupEntity);
            }
        }

        // The chat message and message-list update run on both branches, even when no group record
        // was found.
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

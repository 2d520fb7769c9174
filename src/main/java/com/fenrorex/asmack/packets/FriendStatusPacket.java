/*
 * Changes a friend relationship keyed by the packet's toUser. On receive it fetches that user's
 * profile and stores it with relationship "1". On send it changes the local record: a user stored
 * with relationship "1" becomes "5", and any other stored user becomes "2". In both send cases the
 * chat session and all chat rows for that account are deleted.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.data.ChatEntityQuery;
import com.fenrorex.asmack.data.ChatSessionHelper;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendStatusPacket implements PacketProcessor {
    
    
    @Override
    public void processPacket(IMProtocal message, boolean isReceive) {
        if (isReceive) {
            List<String> userlist = new ArrayList<>();
            userlist.add(message.getToUser());
            UserInfoBean userInfoBean = IMClient.searchUser("3", userlist);
            // Only the first search result is stored; a null or empty result stores nothing.
            if (ObjectUtil.isNotEmpty(userInfoBean) && userInfoBean.getContent().size() > 0) {
                UserBean bean = userInfoBean.getContent().get(0);
                bean.setRelationship("1");
                DaoManager.getInstance(AppContext.getContext()).insertUserInfo(bean);
                
            }
        } else {
            // Matches only a user that currently has relationship "1"; unique() expects at most
            // one such row.
            UserEntity findUser = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder()
                    .where(UserEntityDao.Properties.monoid.eq(message.getToUser()), UserEntityDao.Properties.relationship.eq("1")).build().unique();
            if (null != findUser) {
                findUser.setRelationship("5");
                UserDb.saveUser(findUser);
            } else {
                // Fallback when no row with relationship "1" exists; nothing is saved if the user
                // is not stored at all.
                UserEntity userEntity = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(message.getToUser())).build().unique();
                if (null != userEntity) {
                    userEntity.setRelationship("2");
                    UserDb.saveUser(userEntity);
                }
            }
            // The session and messages are deleted even when no local user row was found.
            ChatSessionHelper.deleteSession(message.getToUser());
            ChatEntityQuery.deleteBySession(message.getToUser());
        }
    }
}

/*
 * Changes the local relationship with the packet's toUser. When isSelf is set, the user is always
 * fetched from the server and inserted. Otherwise a local record whose relationship is "2" is
 * switched to "3". If no such record exists, the user is fetched and inserted with relationship
 * "1". A null or empty search result leaves local data unchanged.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 修改联系人的关系
 * 1.本地已有该联系人，则修改关系
 * 2.本地没有，则从服务端获取后保存。
 */
public class FriendRelationProcessor implements PacketProcessor {

    @Override
    public void processPacket(IMProtocal bean, boolean isSelf) {
        if (isSelf) {
            List<String> monoids = new ArrayList<>();
            monoids.add(bean.getToUser());
            // The server is queried even when the user already exists locally. Only the first
            // result is inserted.
            UserInfoBean tmsUserBeanList1 = IMClient.searchUser("3", monoids);
            if (ObjectUtil.isNotEmpty(tmsUserBeanList1) && tmsUserBeanList1.getContent().size() > 0) {
                UserBean userBean1 = tmsUserBeanList1.getContent().get(0);
                DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean1);
            }
        } else {
            // Matches only a record with this monoid and relationship "2". A record with any other
            // relationship is not found, and the code falls through to the fetch-and-insert path.
            // greenDAO's unique() returns null for no match and throws if more than one row
            // matches.
            UserEntity friend = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(bean.getToUser()), UserEntityDao.Properties.relationship.eq("2")).build().unique();
            if (friend != null) {
                friend.setRelationship("3");
                DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().update(friend);
            } else {
                List<String> monoids = new ArrayList<>();
                monoids.add(bean.getToUser());
                UserInfoBean tmsUserBeanList1 = IMClient.searchUser("3", monoids);

                if (ObjectUtil.isNotEmpty(tmsUserBeanList1) && tmsUserBeanList1.getContent().size() > 0) {
                    UserBean userBean1 = tmsUserBeanList1.getContent().get(0);
                    // Overrides whatever relationship the server returned before inserting.
                    userBean1.setRelationship("1");
                    DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean1);
                }
            }
        }
    }
}

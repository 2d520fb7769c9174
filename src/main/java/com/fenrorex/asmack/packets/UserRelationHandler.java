/*
 * Updates the locally stored relation to the user whose id is the packet's toUser. When val is
 * true, that user's profile is fetched from the server and stored through insertUserInfo. When
 * false, the stored user row has its relationship code changed and is saved through UserDb.
 */
package com.fenrorex.asmack.packets;

import com.fenrorex.asmack.api.IMClient;
import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.IMProtocal;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.model.UserInfoBean;
import com.fenrorex.asmack.util.AppContext;
import com.fenrorex.asmack.util.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class UserRelationHandler implements PacketProcessor {
    @Override
    public void processPacket(IMProtocal packet, boolean val) {
        if (val) {
            List<String> monoids = new ArrayList<String>();
            monoids.add(packet.getToUser());
            UserInfoBean searchUser = IMClient.searchUser("3", monoids);
            // Nothing is stored if the search returns no entries.
            if (ObjectUtil.isNotEmpty(searchUser) && searchUser.getContent().size() > 0) {
                UserBean userBean = searchUser.getContent().get(0);
                DaoManager.getInstance(AppContext.getContext()).insertUserInfo(userBean);
            }
        } else {
            // Only a row whose relationship is "2" matches here, and it becomes "5". Otherwise any
            // row with this id is set to "1", and nothing changes if the user is not stored.
            UserEntity userEntity = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(packet.getToUser()), UserEntityDao.Properties.relationship.eq("2")).build().unique();
            if (userEntity != null) {
                userEntity.setRelationship("5");
                UserDb.saveUser(userEntity);
            } else {
                UserEntity userEntity1 = DaoManager.getInstance(AppContext.getContext()).getUserEntityDao().queryBuilder().where(UserEntityDao.Properties.monoid.eq(packet.getToUser())).build().unique();
                if (userEntity1 != null) {
                    userEntity1.setRelationship("1");
                    UserDb.saveUser(userEntity1);
                }
            }
        }
    }
}

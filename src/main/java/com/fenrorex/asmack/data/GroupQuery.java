/*
 * Static group lookups over GroupEntityDao, fetched through DaoManager with the application
 * context on each call.
 */
package com.fenrorex.asmack.data;

import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.entity.GroupEntity;
import com.fenrorex.asmack.util.AppUtil;

import java.util.List;

public class GroupQuery {


    /**
     * Returns null when no group has that room id.
     */
    public static GroupEntity findGroupByRoomId(String roomId) {
        return DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao()
                .queryBuilder()
                .where(GroupEntityDao.Properties.roomid.eq(roomId))
                .build()
                .unique();
    }

    /**
     * Tries an exact room-id match first and, only if that finds nothing, a substring match on the
     * room name. Both searches are restricted to room types "1" and "2".
     */
    public static List<GroupEntity> searchGroups(String keyword) {
        List<GroupEntity> list = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao()
                .queryBuilder()
                .where(GroupEntityDao.Properties.roomid.eq(keyword),
                        GroupEntityDao.Properties.roomType.in("1", "2"))
                .build()
                .list();
        if (list == null || list.size() == 0) {
            // Wraps the keyword for LIKE, so "abc" matches any name containing "abc". Any % or _
            // typed by the user also acts as a wildcard.
            keyword = "%" + keyword + "%";
            list = DaoManager.getInstance(AppUtil.getContext()).getGroupEntityDao()
                    .queryBuilder()
                    .where(GroupEntityDao.Properties.roomName.like(keyword),
                            GroupEntityDao.Properties.roomType.in("1", "2"))
                    .build()
                    .list();
        }
        return list;
    }
}

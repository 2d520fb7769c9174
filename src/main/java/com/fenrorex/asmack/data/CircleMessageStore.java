package com.fenrorex.asmack.data;

import com.fenrorex.asmack.dao.NewCircleMessageEntityDao;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.asmack.util.AppUtil;

import java.util.List;

/**
 * Learning-circle notices (comments, replies, likes) pushed to this account. A notice is new while
 * isRead is 0; isDelete 1 hides it.
 */
public class CircleMessageStore {

    private static NewCircleMessageEntityDao dao() {
        return DaoManager.getInstance(AppUtil.getContext()).getNewCircleMessageEntityDao();
    }

    public static long saveCircleMessage(NewCircleMessageEntity entity) {
        return dao().insertOrReplace(entity);
    }

    /**
     * Shown notices with the given isRead, newest first; page counts from 1.
     */
    public static List<NewCircleMessageEntity> queryNotices(int page, int pageSize, int isRead) {
        return dao().queryBuilder()
                .where(NewCircleMessageEntityDao.Properties.isRead.eq(isRead),
                        NewCircleMessageEntityDao.Properties.isDelete.eq(0))
                .orderDesc(NewCircleMessageEntityDao.Properties.id)
                .offset((page - 1) * pageSize)
                .limit(pageSize)
                .list();
    }

    public static List<NewCircleMessageEntity> getNewCircleMessages(int page, int pageSize, int isRead) {
        return queryNotices(page, pageSize, isRead);
    }

    /**
     * Marks every new notice read, as the notice screen opens.
     */
    public static void prepare() {
        List<NewCircleMessageEntity> unread = dao().queryBuilder()
                .where(NewCircleMessageEntityDao.Properties.isRead.eq(0)).list();
        for (NewCircleMessageEntity entity : unread) {
            entity.setIsRead(1);
        }
        dao().updateInTx(unread);
    }

    /**
     * Deletes the given notices, or all of them when all is true.
     */
    public static void clearNotices(List<NewCircleMessageEntity> entities, boolean all) {
        if (all) {
            dao().deleteAll();
        } else if (entities != null) {
            dao().deleteInTx(entities);
        }
    }
}

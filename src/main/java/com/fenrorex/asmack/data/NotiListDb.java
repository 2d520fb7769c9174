/*
 * Reads and writes friend notification rows through the greenDAO notification DAO that DaoManager
 * returns for the app context. Queries filter by query code, sender account and notification
 * state, newest first by message time. getAddFriendPage joins each notice to its sender's user row
 * through UserDb. Every method is static and needs AppUtil to have been initialised with a
 * context.
 */
package com.fenrorex.asmack.data;

import com.fenrorex.asmack.dao.NotiListEntityDao;
import com.fenrorex.asmack.entity.NotiListEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.imenum.FriendOperation;
import com.fenrorex.asmack.imenum.ImQueryCode;
import com.fenrorex.asmack.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class NotiListDb {

    /**
     * 加我为好友的通知
     */
    public static List<UserEntity> getAddFriendPage(int page, int limit) {
        // page is 1-based: page 3 with limit 20 skips (3 - 1) * 20 = 40 rows and returns the next
        // 20, newest first.
        List<NotiListEntity> entities = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao()
                .queryBuilder()
                .where(NotiListEntityDao.Properties.query.in(ImQueryCode.INITADDFRIEND.getQuery()))
                .orderDesc(NotiListEntityDao.Properties.messageTime)
                .offset((page - 1) * limit).limit(limit).build().list();

        List<UserEntity> list = new ArrayList<>();
        if (entities != null && entities.size() > 0) {
            for (NotiListEntity entity : entities) {
                // The sender's user row supplies the profile. Its source is overwritten in memory
                // with the notice's state, so the caller gets that state on the user object.
                UserEntity user = UserDb.findUser(entity.getFromAccount());
                user.setSource(entity.getNotiState());
                list.add(user);
            }
        }

        return list;
    }

    public static void updateNotice(NotiListEntity entity){
        DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().update(entity);
    }

    /**
     * Matches the one notice from userA whose query code is any of codes. The String array is cast
     * so in() takes the codes as its value list. unique() yields null when nothing matches and
     * throws when more than one row does.
     */
    public static NotiListEntity findNotice(String userA, String... codes){
        NotiListEntity entity = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao()
                .queryBuilder()
                .where(NotiListEntityDao.Properties.fromAccount.eq(userA),
                        NotiListEntityDao.Properties.query.in((Object[]) codes))
                .build().unique();
        return entity;
    }

    /**
     * Returns notices with any of the given codes whose state equals FriendOperation.AGREE, newest
     * first.
     */
    public static List<NotiListEntity> getAgreedNotices(Object[] codes){
        List<NotiListEntity> entities = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().queryBuilder()
                .where(NotiListEntityDao.Properties.query.in(codes), NotiListEntityDao.Properties.notiState.eq(FriendOperation.AGREE.getValue()))
                .orderDesc(NotiListEntityDao.Properties.messageTime)
                .build().list();
        return entities;
    }

    /**
     * 插入一条消息通知
     */
    public static long saveNotice(NotiListEntity entity) {
        // insertOrReplace overwrites any row with the same key and returns the row id.
        return DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao().insertOrReplace(entity);
    }

    /**
     * Removes every notice sent from monoId in one transaction.
     */
    public static void deleteNotices(String monoId){
        NotiListEntityDao dao = DaoManager.getInstance(AppUtil.getContext()).getNotiListEntityDao();
        List<NotiListEntity> entities = dao.queryBuilder().where(NotiListEntityDao.Properties.fromAccount.eq(monoId)).list();
        if(entities != null){
            dao.deleteInTx(entities);
        }
    }
}

/*
 * Queries and stores user rows through the greenDAO user DAO from DaoManager. Lookups go by
 * monoid. Searches match a key against username and nickname with SQL LIKE and keep only rows
 * whose relationship is one of a fixed set of codes. Saves go through insertOrReplace, and
 * saveUserFromBean first copies a UserBean field by field into a new entity.
 */
package com.fenrorex.asmack.data;

import com.fenrorex.asmack.dao.UserEntityDao;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class UserDb {
    /**
     * Returns the single row with this monoid, or null if there is none. unique() throws if
     * several rows match.
     */
    public static UserEntity findUser(String monoId){
        UserEntity user = DaoManager.getInstance(AppUtil.getContext())
                .getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.monoid.eq(monoId)).build().unique();

        return user;
    }

    /**
     * Deletion goes by primary key, so the row is fetched first to get its id. The monoid must
     * exist.
     */
    public static void deleteUser(String monoId){
        UserEntity user = DaoManager.getInstance(AppUtil.getContext())
                .getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.monoid.eq(monoId)).build().unique();

        DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().deleteByKey(user.getId());
    }

    public static long saveUserFromBean(UserBean bean){
        // The null id leaves the key for the database to assign. The argument order must match the
        // UserEntity constructor.
        return saveUser(new UserEntity(null,bean.getMonoid(),bean.getUsername(),bean.getNickname(),bean.getAvatar(),bean.getBirthdate(),bean.getAdr(),bean.getIntro(), bean.getRelationship(),bean.getCreationDate(),bean.getSex(),bean.getMemoname(), bean.getReason(),bean.getSource()));
    }

    public static long saveUser(UserEntity entity) {
        return DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().insertOrReplace(entity);
    }

    public static List<UserEntity> searchUsers(String key) {
        List<UserEntity> list;
        // Wrapping the key in % makes LIKE match it anywhere: key "li" gives "%li%", which matches
        // both "alice" and "li".
        String text = "%" + key + "%";
        list =  DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.username.like(text), UserEntityDao.Properties.relationship.in("1", "3", "6"))
                .build()
                .list();

        // With no username hit, the result is the nickname matches alone.
        if(list == null || list.size() == 0){
            list =  DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder()
                    .where(UserEntityDao.Properties.nickname.like(text), UserEntityDao.Properties.relationship.in("1", "6", "3"))
                    .build()
                    .list();
        } else {
            // Collects the monoids already found so the nickname query below excludes them and no
            // user appears twice. Each monoid must parse as an integer.
            List<Integer> ids = new ArrayList<>();
            for(UserEntity user : list){
                ids.add(Integer.valueOf(user.getMonoid()));
            }
            List<UserEntity> nicknames =  DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder()
                    .where(UserEntityDao.Properties.nickname.like(text), UserEntityDao.Properties.relationship.in("1", "3", "6"), UserEntityDao.Properties.monoid.notIn(ids))
                    .build()
                    .list();
            // Username matches come first, followed by nickname-only matches.
            list.addAll(nicknames);
        }


        return list;
    }


    /**
     * Same key match as searchUsers but for relationship 3 only, and without merging: nickname is
     * tried only when username finds nothing.
     */
    public static List<UserEntity> findSpecialUsers(String key){
        String text = "%" + key + "%";
        List<UserEntity> users = DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.username.like(text), UserEntityDao.Properties.relationship.in("3"))
                .build()
                .list();

        if(users != null && users.size() != 0){
            return users;
        }
        users = DaoManager.getInstance(AppUtil.getContext()).getUserEntityDao().queryBuilder()
                .where(UserEntityDao.Properties.nickname.like(text), UserEntityDao.Properties.relationship.in("3"))
                .build()
                .list();
        return users;
    }
}

/*
 * Looks up, saves and updates teacher rows through the DAO session from DatabaseHelper. Lookups
 * key on monoId, optionally narrowed by classLanguage, and return a single row or null.
 */
package com.fenrorex.asmack.data;

import com.fenrorex.asmack.dao.TeacherEntityDao;
import com.fenrorex.asmack.entity.TeacherEntity;
import com.fenrorex.asmack.util.AppUtil;

public class TeacherDb {
    /**
     * unique() returns null when no teacher has this monoId and throws if several do.
     */
    public static TeacherEntity findTeacher(String monoId){
        TeacherEntity entity = DatabaseHelper.getInstance(AppUtil.getContext())
                .getDaoSession()
                .getTeacherEntityDao()
                .queryBuilder().where(TeacherEntityDao.Properties.monoId.eq(monoId))
                .build()
                .unique();

        return entity;
    }

    /**
     * Narrows by classLanguage as well as monoId. unique() returns null when nothing matches and
     * throws if more than one row does.
     */
    public static TeacherEntity findTeacherWithType(String monoId, int type){
        TeacherEntity entity = DatabaseHelper.getInstance(AppUtil.getContext())
                .getDaoSession()
                .getTeacherEntityDao()
                .queryBuilder().where(TeacherEntityDao.Properties.monoId.eq(monoId), TeacherEntityDao.Properties.classLanguage.eq(type))
                .build()
                .unique();

        return entity;
    }

    /**
     * Inserts the entity, or replaces a row with the same key, and returns the row id.
     */
    public static long saveTeacher(TeacherEntity entity){
        return DatabaseHelper.getInstance(AppUtil.getContext())
                .getDaoSession()
                .getTeacherEntityDao()
                .insertOrReplace(entity);
    }

    /**
     * update() overwrites the existing row by key, so the entity must already have been stored.
     */
    public static void updateTeacher(TeacherEntity entity){
        DatabaseHelper.getInstance(AppUtil.getContext())
                .getDaoSession()
                .getTeacherEntityDao()
                .update(entity);
    }
}

/*
 * Wraps the greenDAO session for MatchBTEntity rows in the database "setting.db", opened once
 * through DatabaseHelper. getInstance creates the single manager on its first call and returns the
 * same one afterwards. The methods look up a row by its mac property and insert, update or delete
 * entities through the shared dao.
 */
package com.fenrorex.settings.database;

import android.content.Context;

import com.fenrorex.settings.entity.MatchBTEntity;
import com.fenrorex.settings.gen.MatchBTDaoMaster;
import com.fenrorex.settings.gen.MatchBTDaoSession;
import com.fenrorex.settings.gen.MatchBTEntityDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DatabaseManager {

    private static DatabaseManager manager;
    private MatchBTEntityDao dao;

    public static DatabaseManager getInstance(Context context) {
        if (manager == null) {
            // Only the context given on this first call is used; the context passed on later calls
            // is ignored.
            manager = new DatabaseManager(context);
        }
        return manager;
    }

    private DatabaseManager(Context context) {
        DatabaseHelper deHelper = new DatabaseHelper(context, "setting.db");
        // Opens the database for writing at once, so DatabaseHelper's create or upgrade runs here.
        MatchBTDaoMaster deDaoMaster = new MatchBTDaoMaster(deHelper.getWritableDatabase());
        MatchBTDaoSession deDaoSession = deDaoMaster.newSession();
        dao = deDaoSession.getMatchBTEntityDao();
    }

    /**
     * 查询第一条匹配的记录
     */
    public MatchBTEntity findEntity(String mac) {
        QueryBuilder<MatchBTEntity> selectBuilder = dao.queryBuilder();
        selectBuilder.where(MatchBTEntityDao.Properties.mac.eq(mac));
        // Fetches at most one row; if several rows share a mac, the query does not say which one
        // comes back.
        selectBuilder.limit(1);
        List<MatchBTEntity> list = selectBuilder.list();
        // Returns null when no row matches.
        if (list != null && list.size() > 0) return list.get(0);
        return null;
    }

    /**
     * 删除
     */
    public void deleteEntity(MatchBTEntity entity) {
        // A null entity fails at once with this message instead of inside the dao.
        if (entity == null) throw new NullPointerException("delete recordDBEntity fail entity is null");
        dao.delete(entity);
    }

    /**
     * 插入
     */
    public void insertEntity(MatchBTEntity entity) {
        dao.insert(entity);
    }

    /**
     * 更新
     */
    public void updateEntity(MatchBTEntity entity) {
        dao.update(entity);
    }

}

/*
 * Gives each session its own MatchBTEntityDao, built from a copy of the master's config so the
 * identity scope belongs to this session alone.
 */
package com.fenrorex.settings.gen;

import com.fenrorex.settings.entity.MatchBTEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class MatchBTDaoSession extends AbstractDaoSession {

    private final DaoConfig matchBTEntityDaoConfig;

    private final MatchBTEntityDao matchBTEntityDao;

    public MatchBTDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps initIdentityScope from changing the shared config that later sessions
        // also copy.
        matchBTEntityDaoConfig = daoConfigMap.get(MatchBTEntityDao.class).clone();
        matchBTEntityDaoConfig.initIdentityScope(type);

        matchBTEntityDao = new MatchBTEntityDao(matchBTEntityDaoConfig, this);

        // Lets generic session calls that take an entity class reach this DAO.
        registerDao(MatchBTEntity.class, matchBTEntityDao);
    }
    
    public MatchBTEntityDao getMatchBTEntityDao() {
        return matchBTEntityDao;
    }

}

/*
 * Gives each session its own UserEntityDao over the master's database, using its own copy of the
 * DAO config.
 */
package educate.dosmono.gen;

import educate.fenrorex.common.entity.UserEntity;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig daoConfig;//被final修饰了，只能初始化一次
    private final UserEntityDao userEntityDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // The config is cloned so this session's identity scope is not shared with other sessions
        // through the master's map.
        daoConfig = daoConfigMap.get(UserEntityDao.class).clone();
        daoConfig.initIdentityScope(type);

        userEntityDao = new UserEntityDao(daoConfig, this);

        registerDao(UserEntity.class, userEntityDao);
    }

    public UserEntityDao getUserEntityDao() {
        return userEntityDao;
    }
}

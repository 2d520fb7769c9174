/*
 * Holds the PacketDao for one greenDAO session over the pack database, with its own identity scope
 * of the chosen type.
 */
package com.fenrorex.ai.local.db.dao;

import com.fenrorex.ai.local.entity.Packet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session over the offline pack database, in the form greenDAO's generator writes.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig packetDaoConfig;

    private final PacketDao packetDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so the scope set up next belongs to this session and not to the shared DaoMaster
        // config.
        packetDaoConfig = daoConfigMap.get(PacketDao.class).clone();
        packetDaoConfig.initIdentityScope(type);

        packetDao = new PacketDao(packetDaoConfig, this);

        registerDao(Packet.class, packetDao);
    }

    public void clear() {
        // Drops the cached Packet objects; rows in the table are untouched.
        packetDaoConfig.clearIdentityScope();
    }

    public PacketDao getPacketDao() {
        return packetDao;
    }
}

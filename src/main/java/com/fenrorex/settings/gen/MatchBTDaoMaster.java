/*
 * Sets up the greenDAO schema for one table, MATCH_BTENTITY, at schema version 1 and hands out
 * sessions over it. The master wraps an Android SQLiteDatabase in a StandardDatabase and registers
 * MatchBTEntityDao, which puts that DAO's config into daoConfigMap. Each newSession call builds a
 * MatchBTDaoSession from that shared map. The open helpers create the table when the database is
 * first created, and the upgrade helper rebuilds it empty, so stored rows are lost on any version
 * change.
 */
package com.fenrorex.settings.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class MatchBTDaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the open helper and to the superclass; raising it makes UpgradeOpenHelper
     * drop and recreate the table on the next open.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        MatchBTEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        MatchBTEntityDao.dropTable(db, ifExists);
    }
    
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so CREATE TABLE has no IF NOT EXISTS guard; onCreate only runs for a
            // newly created database, where the table is absent.
            MatchBTDaoMaster.createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade. */
    public static class UpgradeOpenHelper extends SchemaOpenHelper {
        public UpgradeOpenHelper(Context context, String name) {
            super(context, name);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes true so a missing table does not make the DROP fail; onCreate then rebuilds
            // the table with no rows.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public MatchBTDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public MatchBTDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registration stores this DAO's config in daoConfigMap, which the session constructor
        // looks up by class; without it that lookup returns null.
        registerDaoClass(MatchBTEntityDao.class);
    }

    public MatchBTDaoSession newSession() {
        // Defaults to a session identity scope, so within one session a row id maps to one cached
        // entity object.
        return new MatchBTDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public MatchBTDaoSession newSession(IdentityScopeType type) {
        return new MatchBTDaoSession(db, type, daoConfigMap);
    }
    
}

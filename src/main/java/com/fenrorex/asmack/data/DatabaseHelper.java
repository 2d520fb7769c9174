/*
 * Singleton that opens the logged-in account's SQLite file through UpgradeOpenHelper and keeps one
 * greenDAO DaoMaster and one DaoSession over it; DaoManager reads its DAOs from that session.
 * close clears the singleton before closing the helper, so the next getInstance opens the file of
 * whichever account is then cached. resetTables wipes the current file's contents by dropping and
 * recreating every table.
 */
package com.fenrorex.asmack.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.fenrorex.asmack.dao.DaoMaster;
import com.fenrorex.asmack.dao.DaoSession;
import com.fenrorex.asmack.dao.UpgradeOpenHelper;
import com.fenrorex.asmack.model.LoginRes;
import com.fenrorex.asmack.util.LoginCache;

/**
 * database create or upgrade
 */

public class DatabaseHelper {

    /**
     * volatile so that the double-checked read in getInstance sees a fully built helper.
     */
    private static volatile DatabaseHelper instance;

    private final DaoMaster.OpenHelper openHelper;
    private final SQLiteDatabase database;
    private final DaoMaster daoMaster;
    private final DaoSession daoSession;
    private final Context context;

    /**
     * The database file name is the logged-in monoid prefixed to fenrorex.db, so each account gets
     * its own file. A cached login must exist when the helper is first built.
     */
    private DatabaseHelper(Context context) {
        this.context = context;
        LoginRes loginRes = LoginCache.getLogin();
        openHelper = new UpgradeOpenHelper(context, loginRes.monoid + "fenrorex.db");
        // The writable database is opened eagerly here, so creation or upgrade of the schema runs
        // on first use of getInstance.
        database = openHelper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    // Double-checked locking
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /**
     * Clears the static instance first, so later callers get a new helper. This object's session
     * still points at the now closed database.
     */
    public void close() {
        if (instance != null) {
            instance = null;
        }
        if (openHelper != null) {
            openHelper.close();
        }
    }

    public void resetTables() {
        // Both calls pass true, so the drop tolerates missing tables and the create tolerates
        // existing ones; all rows in this account's file are lost.
        DaoMaster.dropAllTables(getDaoMaster().getDatabase(), true);
        DaoMaster.createAllTables(getDaoMaster().getDatabase(), true);
    }
}

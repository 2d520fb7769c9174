/*
 * Rebuilds the chat database's tables on the current schema while keeping their rows. All listed
 * tables are first renamed to temporary copies, and DaoMaster.createAllTables is then called with
 * ifNotExists true. Each copy's columns that the new table still has are then copied back, and the
 * copy is dropped. The renames must all come before createAllTables, since it is asked to create
 * only tables that are missing.
 */
package com.fenrorex.asmack.data;

import android.database.Cursor;
import android.text.TextUtils;

import com.fenrorex.asmack.dao.ChatEntityDao;
import com.fenrorex.asmack.dao.DaoMaster;
import com.fenrorex.asmack.dao.EidtLearnCircleEntityDao;
import com.fenrorex.asmack.dao.GroupEntityDao;
import com.fenrorex.asmack.dao.GroupJoinGroupMemberDao;
import com.fenrorex.asmack.dao.GroupMemberEntityDao;
import com.fenrorex.asmack.dao.MessageListEntiryDao;
import com.fenrorex.asmack.dao.NewCircleMessageEntityDao;
import com.fenrorex.asmack.dao.NotiListEntityDao;
import com.fenrorex.asmack.dao.TeacherEntityDao;
import com.fenrorex.asmack.dao.UserEntityDao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Brings tables to the current schema without losing rows: each table is copied to a temporary
 * table, created again, and the columns both versions have are copied back.
 */
public class DaoMigrator {

    /**
     * Created once on first use; volatile makes the double-checked lock below publish a fully
     * built instance.
     */
    private static volatile DaoMigrator instance;

    public static DaoMigrator getInstance() {
        if (instance == null) {
            synchronized (DaoMigrator.class) {
                if (instance == null) {
                    instance = new DaoMigrator();
                }
            }
        }
        return instance;
    }

    /**
     * Migrates every table of the chat schema.
     */
    public void migrate(Database db) {
        migrate(db, ChatEntityDao.class, EidtLearnCircleEntityDao.class, GroupEntityDao.class,
                GroupJoinGroupMemberDao.class, GroupMemberEntityDao.class, MessageListEntiryDao.class,
                NewCircleMessageEntityDao.class, NotiListEntityDao.class, TeacherEntityDao.class,
                UserEntityDao.class);
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<DaoConfig> configs = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            configs.add(new DaoConfig(db, daoClass));
        }
        migrate(db, configs);
    }

    private void migrate(Database db, List<DaoConfig> configs) {
        for (DaoConfig config : configs) {
            // A table absent from the file is not renamed, so nothing is restored into it below.
            String table = config.tablename;
            if (!tableExists(db, table)) {
                continue;
            }
            String temp = table + "_TEMP";
            // Drops any table already under the temporary name, so the rename does not collide
            // with it.
            db.execSQL("DROP TABLE IF EXISTS \"" + temp + "\"");
            db.execSQL("ALTER TABLE \"" + table + "\" RENAME TO \"" + temp + "\"");
        }
        DaoMaster.createAllTables(db, true);
        for (DaoConfig config : configs) {
            String table = config.tablename;
            String temp = table + "_TEMP";
            // Only tables that were renamed above have rows to restore.
            if (!tableExists(db, temp)) {
                continue;
            }
            List<String> oldColumns = columns(db, temp);
            List<String> common = new ArrayList<>();
            // Keeps the new schema's columns that the old table also had. For example, with old
            // columns A, B, C and new columns A, C, D, A and C are copied, D gets its default, and
            // B's data is lost.
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            if (!common.isEmpty()) {
                String names = TextUtils.join(",", common);
                // OR REPLACE lets a copied row overwrite one with the same key instead of
                // aborting.
                db.execSQL("INSERT OR REPLACE INTO \"" + table + "\" (" + names + ") SELECT " + names
                        + " FROM \"" + temp + "\"");
            }
            db.execSQL("DROP TABLE \"" + temp + "\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                new String[]{table});
        try {
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        // LIMIT 0 returns no rows but still gives the column names.
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }
}

package com.fenrorex.settings.database;

import android.database.Cursor;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the rows of the given DAOs' tables over a schema change: each table is copied aside,
 * made again from its DAO, and the columns both versions share are copied back.
 */
public class MigrationHelper {

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String tempTable = table + "_TEMP";
            List<String> oldColumns = getColumns(db, table);
            // No columns means the table does not exist yet; true makes createTable add IF NOT
            // EXISTS.
            if (oldColumns.isEmpty()) {
                invoke(daoClass, "createTable", db, true);
                continue;
            }
            // A temp table left from an earlier run is dropped first, so CREATE TABLE AS cannot
            // fail on it.
            db.execSQL("DROP TABLE IF EXISTS \"" + tempTable + "\"");
            db.execSQL("CREATE TABLE \"" + tempTable + "\" AS SELECT * FROM \"" + table + "\"");
            // dropTable with true uses IF EXISTS, and createTable with false expects no table,
            // which the drop just ensured.
            invoke(daoClass, "dropTable", db, true);
            invoke(daoClass, "createTable", db, false);
            List<String> common = new ArrayList<>();
            for (String column : getColumns(db, table)) {
                // Only names in both lists are copied; for example, old columns (_ID, MAC) and new
                // columns (_ID, MAC, NAME) copy _ID and MAC and leave NAME at its default.
                if (oldColumns.contains(column)) {
                    common.add("\"" + column + "\"");
                }
            }
            if (!common.isEmpty()) {
                String columns = join(common);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns + " FROM \"" + tempTable + "\"");
            }
            db.execSQL("DROP TABLE \"" + tempTable + "\"");
        }
    }

    private static List<String> getColumns(Database db, String table) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        try {
            while (cursor.moveToNext()) {
                // table_info returns one row per column with the column's name in "name", and no
                // rows for a missing table.
                columns.add(cursor.getString(cursor.getColumnIndex("name")));
            }
        } finally {
            cursor.close();
        }
        return columns;
    }

    private static void invoke(Class<?> daoClass, String method, Database db, boolean flag) {
        try {
            // dropTable and createTable are static, hence the null receiver; any failure is
            // wrapped and stops the whole migration.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (Exception e) {
            throw new IllegalStateException(method + " failed for " + daoClass.getName(), e);
        }
    }

    /**
     * Joins with commas, so ["a", "b"] gives a,b.
     */
    private static String join(List<String> items) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(item);
        }
        return builder.toString();
    }
}

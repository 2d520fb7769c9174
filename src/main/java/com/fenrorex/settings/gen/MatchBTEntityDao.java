/*
 * Maps MatchBTEntity objects to rows of MATCH_BTENTITY, which has three columns: an autoincrement
 * _id, MAC and NAME. The column order is fixed in four places that must stay aligned: the
 * Properties ordinals 0–2, the CREATE TABLE statement, bind indexes 1–3 and cursor offsets 0–2.
 * Null fields are left unbound, so they are stored as SQL NULL, and NULL reads back as null. After
 * an insert, the new row id is written into the entity, which is then used as its key.
 */
package com.fenrorex.settings.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrorex.settings.entity.MatchBTEntity;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MATCH_BTENTITY".
*/
public class MatchBTEntityDao extends AbstractDao<MatchBTEntity, Long> {

    public static final String TABLENAME = "MATCH_BTENTITY";

    /**
     * Properties of entity MatchBTEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and is read from column "_id"; query builders use these
         * Property objects to name columns.
         */
        public final static Property id = new Property(0, Long.class, "_id", true, "_id");
        public final static Property mac = new Property(1, String.class, "mac", false, "MAC");
        public final static Property name = new Property(2, String.class, "name", false, "NAME");
    }


    public MatchBTEntityDao(DaoConfig config, MatchBTDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and succeeds even
        // when the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"MATCH_BTENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"MAC\" TEXT," + // 1: mac
                "\"NAME\" TEXT);"); // 2: name
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MATCH_BTENTITY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MatchBTEntity entity) {
        // Statements are reused between entities, so bindings are cleared first; otherwise a null
        // field would keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        // A null id leaves parameter 1 unbound, so the insert stores NULL there and SQLite assigns
        // the next AUTOINCREMENT value.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MatchBTEntity entity) {
        // Same binding rules as the DatabaseStatement overload, for the raw Android statement
        // type; both must change together.
        stmt.clearBindings();
 
        Long id = entity.get_id();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mac = entity.getMac();
        if (mac != null) {
            stmt.bindString(2, mac);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return readIdColumn(cursor, offset);
    }
    
    public Long readIdColumn(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor; for example, with offset
        // 3 the id is read from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    

    /** @inheritdoc */
    @Override
    public MatchBTEntity readEntity(Cursor cursor, int offset) {
        // Constructor arguments go in the order id, mac, name, matching cursor columns offset+0 to
        // offset+2.
        MatchBTEntity entity = new MatchBTEntity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mac
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MatchBTEntity entity, int offset) {
        entity.set_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMac(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MatchBTEntity entity, long rowId) {
        // Stores the rowId returned by the insert into the entity, so later updates and deletes
        // can find the row by key.
        entity.set_id(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MatchBTEntity entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.get_id();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MatchBTEntity entity) {
        // Requires a non-null entity; an entity whose id is still null is treated as not yet
        // inserted.
        return entity.get_id() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

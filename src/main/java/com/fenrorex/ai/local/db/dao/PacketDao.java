/*
 * Maps Packet objects to rows of the PACKET table and back for greenDAO. Properties gives each
 * field an ordinal that is also its column position. createTable declares the columns in that
 * order, bindValues binds field n to parameter n+1, and readEntity reads it at offset plus n.
 * Changing a field means changing all four places together.
 */
package com.fenrorex.ai.local.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.fenrorex.ai.local.entity.Packet;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "PACKET", in the form greenDAO's generator writes.
 */
public class PacketDao extends AbstractDao<Packet, Long> {

    public static final String TABLENAME = "PACKET";

    /**
     * Properties of entity Packet.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The id column is named _id and is the key; it may be null until the row is inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, int.class, "type", false, "TYPE");
        public final static Property LangId = new Property(2, int.class, "langId", false, "LANG_ID");
        public final static Property Provider = new Property(3, int.class, "provider", false, "PROVIDER");
        public final static Property FilePath = new Property(4, String.class, "filePath", false, "FILE_PATH");
        public final static Property AppVersion = new Property(5, String.class, "appVersion", false, "APP_VERSION");
        public final static Property State = new Property(6, int.class, "state", false, "STATE");
        public final static Property ReadBytes = new Property(7, long.class, "readBytes", false, "READ_BYTES");
        public final static Property TotalBytes = new Property(8, long.class, "totalBytes", false, "TOTAL_BYTES");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Md5 = new Property(10, String.class, "md5", false, "MD5");
        public final static Property PackVersion = new Property(11, String.class, "packVersion", false, "PACK_VERSION");
        public final static Property PackageSize = new Property(12, long.class, "packageSize", false, "PACKAGE_SIZE");
    }

    public PacketDao(DaoConfig config) {
        super(config);
    }

    public PacketDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing on an existing table, so calling it on an
        // existing database leaves the table and its rows as they are.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Text columns allow NULL; every number column is NOT NULL, which the int and long fields
        // satisfy since they cannot hold null.
        db.execSQL("CREATE TABLE " + constraint + "\"PACKET\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," +
                "\"TYPE\" INTEGER NOT NULL ," +
                "\"LANG_ID\" INTEGER NOT NULL ," +
                "\"PROVIDER\" INTEGER NOT NULL ," +
                "\"FILE_PATH\" TEXT," +
                "\"APP_VERSION\" TEXT," +
                "\"STATE\" INTEGER NOT NULL ," +
                "\"READ_BYTES\" INTEGER NOT NULL ," +
                "\"TOTAL_BYTES\" INTEGER NOT NULL ," +
                "\"URL\" TEXT," +
                "\"MD5\" TEXT," +
                "\"PACK_VERSION\" TEXT," +
                "\"PACKAGE_SIZE\" INTEGER NOT NULL );");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PACKET\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Packet entity) {
        // Clearing first means a null field left unbound below is written as NULL rather than as a
        // value bound for an earlier entity.
        stmt.clearBindings();
        Long id = entity.getId();
        // A null id is left unbound so SQLite's AUTOINCREMENT picks the next key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getLangId());
        stmt.bindLong(4, entity.getProvider());
        bindText(stmt, 5, entity.getFilePath());
        bindText(stmt, 6, entity.getAppVersion());
        stmt.bindLong(7, entity.getState());
        stmt.bindLong(8, entity.getReadBytes());
        stmt.bindLong(9, entity.getTotalBytes());
        bindText(stmt, 10, entity.getUrl());
        bindText(stmt, 11, entity.getMd5());
        bindText(stmt, 12, entity.getPackVersion());
        stmt.bindLong(13, entity.getPackageSize());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Packet entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getType());
        stmt.bindLong(3, entity.getLangId());
        stmt.bindLong(4, entity.getProvider());
        if (entity.getFilePath() != null) stmt.bindString(5, entity.getFilePath());
        if (entity.getAppVersion() != null) stmt.bindString(6, entity.getAppVersion());
        stmt.bindLong(7, entity.getState());
        stmt.bindLong(8, entity.getReadBytes());
        stmt.bindLong(9, entity.getTotalBytes());
        if (entity.getUrl() != null) stmt.bindString(10, entity.getUrl());
        if (entity.getMd5() != null) stmt.bindString(11, entity.getMd5());
        if (entity.getPackVersion() != null) stmt.bindString(12, entity.getPackVersion());
        stmt.bindLong(13, entity.getPackageSize());
    }

    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the id column alone; NULL gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public Packet readEntity(Cursor cursor, int offset) {
        // Builds an empty Packet and fills it through the method below.
        Packet entity = new Packet();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Packet entity, int offset) {
        // Text columns are read as null when NULL; number columns are read directly, as the schema
        // never stores NULL there.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setType(cursor.getInt(offset + 1));
        entity.setLangId(cursor.getInt(offset + 2));
        entity.setProvider(cursor.getInt(offset + 3));
        entity.setFilePath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAppVersion(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setState(cursor.getInt(offset + 6));
        entity.setReadBytes(cursor.getLong(offset + 7));
        entity.setTotalBytes(cursor.getLong(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMd5(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPackVersion(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPackageSize(cursor.getLong(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(Packet entity, long rowId) {
        // Copies the new row id onto the entity, so hasKey is true afterwards and later saves
        // update the row instead of inserting.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Packet entity) {
        // A null entity gives a null key instead of an exception.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(Packet entity) {
        // Decides between insert and update: only an entity with an id counts as stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls on Packet rows.
        return true;
    }
}

/*
 * Opens a greenDAO database at schema version 5 that holds a single table, for UserEntityDao. The
 * constructor registers that DAO class, which builds the config map that every new DaoSession
 * copies from. SchemaOpenHelper creates the tables only when the database file is new.
 */
package educate.dosmono.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper passes this same value, so a stored database is compared against this
     * version.
     */
    public static final int SCHEMA_VERSION = 5;

    //重写抽象方法
    @Override
    public AbstractDaoSession newSession() {
        return createSession();
    }

    //重写抽象方法
    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    /**
     * With ifNotExists true the CREATE TABLE statement skips tables that already exist.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        UserEntityDao.createTable(db, ifNotExists);//创建表
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UserEntityDao.class);
    }

    public DaoSession createSession() {
        // The Session scope caches loaded entities by key for the life of the session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession createSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {

        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version "
                    + SCHEMA_VERSION);
            // False is enough here because onCreate runs only on an empty database.
            createAllTables(db, false);
        }
    }

}

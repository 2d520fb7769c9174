/*
 * Opens the greenDAO schema, under the name "educate" by default, and runs extra migration on
 * upgrade.
 */
package educate.dosmono.common.data;

import android.content.Context;

import com.fenrorex.asmack.data.DaoMigrator;

import educate.dosmono.common.util.LogUtils;
import educate.dosmono.gen.DaoMaster.SchemaOpenHelper;

import org.greenrobot.greendao.database.Database;

public class DatabaseHelper extends SchemaOpenHelper{

    public DatabaseHelper(Context context) {
        this(context, "educate");
    }

    public DatabaseHelper(Context context, String dbName) {
        super(context, dbName);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        super.onUpgrade(db, oldVersion, newVersion);
        LogUtils.i("onUpgrade  oldVersion:" + oldVersion + "  newVersion:" + newVersion);
        if (oldVersion < 2) {
            DaoMigrator.getInstance().migrate(db);
        }
        if (oldVersion < 5) {
            DaoMigrator.getInstance().migrate(db);
        }
    }

}

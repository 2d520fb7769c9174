package com.fenrorex.settings.database;

import android.content.Context;

import com.fenrorex.settings.gen.MatchBTDaoMaster;
import com.fenrorex.settings.gen.MatchBTEntityDao;

import org.greenrobot.greendao.database.Database;

public class DatabaseHelper extends MatchBTDaoMaster.UpgradeOpenHelper{

    public DatabaseHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        // The parent's upgrade drops every table, so only the migration runs, keeping the rows.
        MigrationHelper.getInstance().migrate(db, MatchBTEntityDao.class);
    }
}

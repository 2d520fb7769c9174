/*
 * Upgrades the database schema step by step: after the base helper's upgrade, it runs every
 * migration step whose threshold the old version is below.
 */
package com.fenrorex.asmack.dao;

import android.content.Context;

import com.fenrorex.asmack.data.DaoMigrator;

import org.greenrobot.greendao.database.Database;

public class UpgradeOpenHelper extends DaoMaster.OpenHelper {

  public UpgradeOpenHelper(Context context, String name) {
    super(context, name);
  }

  @Override
  public void onUpgrade(Database db, int oldVersion, int newVersion) {
    super.onUpgrade(db, oldVersion, newVersion);
    // These checks are separate ifs, so a version-1 database gets the full migration and then the
    // MessageListEntiryDao migration.
    if (oldVersion < 2) {

      DaoMigrator.getInstance().migrate(db);
    }
    if (oldVersion < 3) {

      DaoMigrator.getInstance().migrate(db, MessageListEntiryDao.class);
    }

  }
}

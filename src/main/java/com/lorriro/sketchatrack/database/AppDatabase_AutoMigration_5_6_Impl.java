/*
 * Upgrades schema version 5 to 6 by adding trackSetFileLockedByPID to Project. Existing rows get
 * -1 through the NOT NULL default.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_5_6_Impl extends Migration {
  public AppDatabase_AutoMigration_5_6_Impl() {
    super(5, 6);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `trackSetFileLockedByPID` INTEGER NOT NULL DEFAULT -1");
  }
}

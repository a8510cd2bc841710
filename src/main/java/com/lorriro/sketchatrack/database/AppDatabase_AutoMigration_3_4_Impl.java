/*
 * Upgrades schema version 3 to 4 by adding tracksCount to Project. Existing projects start at 0
 * through the NOT NULL default.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_3_4_Impl extends Migration {
  public AppDatabase_AutoMigration_3_4_Impl() {
    super(3, 4);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `tracksCount` INTEGER NOT NULL DEFAULT 0");
  }
}

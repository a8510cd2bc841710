/*
 * Upgrades schema version 2 to 3 by adding count to Action. Existing rows get count 1 through the
 * NOT NULL default.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_2_3_Impl extends Migration {
  public AppDatabase_AutoMigration_2_3_Impl() {
    super(2, 3);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `Action` ADD COLUMN `count` INTEGER NOT NULL DEFAULT 1");
  }
}

/*
 * Upgrades schema version 9 to 10 by adding a nullable previewShotFilename to Project. Existing
 * rows get NULL.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_9_10_Impl extends Migration {
  public AppDatabase_AutoMigration_9_10_Impl() {
    super(9, 10);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `previewShotFilename` TEXT DEFAULT NULL");
  }
}

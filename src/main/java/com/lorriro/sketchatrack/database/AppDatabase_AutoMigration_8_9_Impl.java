/*
 * Upgrades schema version 8 to 9. It adds a nullable text column to Action, which is NULL on
 * existing rows, and creates WaypointHistory.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_8_9_Impl extends Migration {
  public AppDatabase_AutoMigration_8_9_Impl() {
    super(8, 9);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `Action` ADD COLUMN `text` TEXT DEFAULT NULL");
    // WaypointHistory is keyed by its text key column. usageScore becomes 0 on inserts that leave
    // it out.
    database.execSQL("CREATE TABLE IF NOT EXISTS `WaypointHistory` (`key` TEXT NOT NULL, `usageScore` INTEGER NOT NULL DEFAULT 0, `lastUsedColor` TEXT, `lastUsedTimeStamp` INTEGER NOT NULL, `premium` INTEGER NOT NULL, PRIMARY KEY(`key`))");
  }
}

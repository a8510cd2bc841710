/*
 * Upgrades schema version 6 to 7 by creating the LocalNotification table with an AUTOINCREMENT id.
 * IF NOT EXISTS leaves an existing table of that name untouched.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_6_7_Impl extends Migration {
  public AppDatabase_AutoMigration_6_7_Impl() {
    super(6, 7);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("CREATE TABLE IF NOT EXISTS `LocalNotification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `msg` TEXT, `channelId` TEXT, `action` TEXT, `requestCode` INTEGER NOT NULL, `silent` INTEGER NOT NULL, `timeInMillis` INTEGER NOT NULL)");
  }
}

/*
 * Upgrades schema version 7 to 8 by creating two new tables, OfflineRegion and SnapToRoadLog. No
 * existing table changes, so no rows are copied.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_7_8_Impl extends Migration {
  public AppDatabase_AutoMigration_7_8_Impl() {
    super(7, 8);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    // OfflineRegion is keyed by the text regionId, not a generated number. A second insert with
    // the same regionId fails on the primary key.
    database.execSQL("CREATE TABLE IF NOT EXISTS `OfflineRegion` (`regionId` TEXT NOT NULL, `regionName` TEXT, `consumedTiles` INTEGER NOT NULL, `handledError` INTEGER NOT NULL, PRIMARY KEY(`regionId`))");
    database.execSQL("CREATE TABLE IF NOT EXISTS `SnapToRoadLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loggingId` TEXT, `timestamp` INTEGER NOT NULL, `timeOut` INTEGER NOT NULL, `doMapMatching` INTEGER NOT NULL, `mapViewIsNull` INTEGER NOT NULL, `busy` INTEGER NOT NULL, `reusedFeatures` INTEGER NOT NULL, `candidatesCount` INTEGER NOT NULL, `rawLatitude` REAL NOT NULL, `rawLongitude` REAL NOT NULL, `transformedLatitude` REAL NOT NULL, `transformedLongitude` REAL NOT NULL)");
  }
}

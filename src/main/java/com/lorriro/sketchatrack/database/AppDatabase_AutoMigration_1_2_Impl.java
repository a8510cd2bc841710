/*
 * Upgrades schema version 1 to 2. It adds ten columns to Project and creates the Action,
 * ActionNode and RevisionElement tables plus a unique index. super(1, 2) tells Room which two
 * versions this step connects.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_1_2_Impl extends Migration {
  public AppDatabase_AutoMigration_1_2_Impl() {
    super(1, 2);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    // SQLite will not add a NOT NULL column without a DEFAULT. Existing rows take that default,
    // for example revision 0 and activeTrackId -1.
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `parseId` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `parseUser` TEXT DEFAULT NULL");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `revision` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `isPublic` INTEGER NOT NULL DEFAULT false");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `lastOpenedTimestamp` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `lastPreviewShotTimestamp` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `length` REAL NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `accumulatedUp` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `accumulatedDown` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `activeTrackId` INTEGER NOT NULL DEFAULT -1");
    // IF NOT EXISTS keeps the step from failing when a table of that name is already there.
    database.execSQL("CREATE TABLE IF NOT EXISTS `Action` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `mode` TEXT, `elementType` TEXT, `elementUUID` TEXT, `revisionElementUUID` TEXT, `pushedToParse` INTEGER NOT NULL, `storedToLocal` INTEGER NOT NULL, `processedLocal` INTEGER NOT NULL, `color` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `radius` REAL)");
    database.execSQL("CREATE TABLE IF NOT EXISTS `ActionNode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `actionId` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time` TEXT)");
    database.execSQL("CREATE TABLE IF NOT EXISTS `RevisionElement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `uuid` TEXT, `revision` INTEGER NOT NULL)");
    // Within a project the same uuid can appear only once. A second RevisionElement insert with
    // the same (projectId, uuid) pair fails.
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_RevisionElement_projectId_uuid` ON `RevisionElement` (`projectId`, `uuid`)");
  }
}

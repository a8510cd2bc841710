/*
 * Upgrades schema version 4 to 5. It adds lastListenerActiveTimestamp to Project and rebuilds
 * Action without pushedToParse but with pushedToCloud. The step creates _new_Action, copies the
 * kept columns, drops the old table and renames the copy. It then calls the DeletePushToParse
 * post-migrate hook.
 */
package com.lorriro.sketchatrack.database;

import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

@SuppressWarnings("unchecked")
class AppDatabase_AutoMigration_4_5_Impl extends Migration {
  private final AutoMigrationSpec callback = (new AppDatabase.DeletePushToParse());

  public AppDatabase_AutoMigration_4_5_Impl() {
    super(4, 5);
  }

  @Override
  public void migrate(final SupportSQLiteDatabase database) {
    database.execSQL("ALTER TABLE `Project` ADD COLUMN `lastListenerActiveTimestamp` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("ALTER TABLE `Action` ADD COLUMN `pushedToCloud` INTEGER NOT NULL DEFAULT 0");
    database.execSQL("CREATE TABLE IF NOT EXISTS `_new_Action` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `mode` TEXT, `elementType` TEXT, `elementUUID` TEXT, `revisionElementUUID` TEXT, `pushedToCloud` INTEGER NOT NULL DEFAULT 0, `storedToLocal` INTEGER NOT NULL, `processedLocal` INTEGER NOT NULL, `color` INTEGER NOT NULL, `count` INTEGER NOT NULL DEFAULT 1, `sort` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `radius` REAL)");
    // pushedToParse and pushedToCloud are left out of the column list, so every copied row gets
    // pushedToCloud 0 from the new table's default. Copying id keeps existing ActionNode actionId
    // values pointing at the same rows.
    database.execSQL("INSERT INTO `_new_Action` (`id`,`projectId`,`mode`,`elementType`,`elementUUID`,`revisionElementUUID`,`storedToLocal`,`processedLocal`,`color`,`count`,`sort`,`latitude`,`longitude`,`radius`) SELECT `id`,`projectId`,`mode`,`elementType`,`elementUUID`,`revisionElementUUID`,`storedToLocal`,`processedLocal`,`color`,`count`,`sort`,`latitude`,`longitude`,`radius` FROM `Action`");
    database.execSQL("DROP TABLE `Action`");
    // The rename must follow the drop, because the name Action is taken until the old table is
    // gone.
    database.execSQL("ALTER TABLE `_new_Action` RENAME TO `Action`");
    callback.onPostMigrate(database);
  }
}

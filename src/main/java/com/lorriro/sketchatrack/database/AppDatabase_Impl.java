/*
 * Backs the app's Room database at schema version 10: it gives the base RoomDatabase an open
 * helper whose delegate creates, drops and checks eight tables, and it hands out one DAO object
 * per DAO type on demand. When the file is opened, RoomOpenHelper calls createAllTables and
 * onCreate for a new file, or runs the migrations from getAutoMigrations and then onValidateSchema
 * for an older one, and it calls onOpen on each open, which stores the database in mDatabase and
 * starts the invalidation tracker. The same eight table names recur in createAllTables,
 * dropAllTables, onValidateSchema, createInvalidationTracker and clearAllTables, so adding or
 * renaming a table means changing all of those lists together. The DAO accessors all lock on this
 * database object.
 */
package com.lorriro.sketchatrack.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.lorriro.sketchatrack.database.entities.ActionAndActionsNodesDao;
import com.lorriro.sketchatrack.database.entities.ActionAndActionsNodesDao_Impl;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelationsDao;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelationsDao_Impl;
import com.lorriro.sketchatrack.database.entities.ProjectDao;
import com.lorriro.sketchatrack.database.entities.ProjectDao_Impl;
import com.lorriro.sketchatrack.database.entities.RevisionElementDao;
import com.lorriro.sketchatrack.database.entities.RevisionElementDao_Impl;
import com.lorriro.sketchatrack.database.entities.debuglogging.SnapToRoadLogDao;
import com.lorriro.sketchatrack.database.entities.debuglogging.SnapToRoadLogDao_Impl;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistoryDao;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistoryDao_Impl;
import com.lorriro.sketchatrack.database.entities.localnotification.LocalNotificationDao;
import com.lorriro.sketchatrack.database.entities.localnotification.LocalNotificationDao_Impl;
import com.lorriro.sketchatrack.database.entities.offlineregions.OfflineRegionDao;
import com.lorriro.sketchatrack.database.entities.offlineregions.OfflineRegionDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema version 10. The tables are the ones the DAO impls read and write, in the shape the auto
 * migrations 1 to 10 leave them (no foreign keys, the same column defaults), so a migrated
 * database and a new one pass the same validation.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Null until the first projectDao() call, then set once and kept for the life of this database
  // object. It is volatile so that the unlocked first read in the accessor sees an object that was
  // fully built inside the synchronized block.
  private volatile ProjectDao _projectDao;

  // Set once, by projectAndRelationsDao() only, under the same rule as _projectDao.
  private volatile ProjectAndRelationsDao _projectAndRelationsDao;

  // Set once, by actionAndActionsNodesDao() only.
  private volatile ActionAndActionsNodesDao _actionAndActionsNodesDao;

  // Set once, by revisionElementDao() only.
  private volatile RevisionElementDao _revisionElementDao;

  // Set once, by localNotificationDao() only.
  private volatile LocalNotificationDao _localNotificationDao;

  // Set once, by offlineRegionDao() only.
  private volatile OfflineRegionDao _offlineRegionDao;

  // Set once, by snapToRoadLogDao() only.
  private volatile SnapToRoadLogDao _snapToRoadLogDao;

  // Set once, by waypointHistoryDao() only.
  private volatile WaypointHistoryDao _waypointHistoryDao;

  // Only builds the helper. The delegate's methods run later, when the helper first opens the
  // database file.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 10 is compared with the version stored in the file. A lower stored version makes
    // RoomOpenHelper run the migration steps up to 10. The two strings after the delegate body are
    // hashes: on open, RoomOpenHelper reads the one stored in room_master_table and throws if it
    // equals neither of them.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(10) {
      // Runs only for a file with no schema yet. Every DEFAULT clause written here must match the
      // default text expected in onValidateSchema. For example, activeTrackId DEFAULT -1 pairs
      // with "-1" there, so changing one side alone makes validation fail for databases that were
      // migrated.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // name, trackSetFilename and the five cam columns have no NOT NULL, so they may hold null.
        // The NOT NULL columns without a default, createdTimestamp and lastModifiedTimestamp, must
        // be given a value on every insert.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Project` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `parseId` TEXT DEFAULT NULL, `parseUser` TEXT DEFAULT NULL, `revision` INTEGER NOT NULL DEFAULT 0, `isPublic` INTEGER NOT NULL DEFAULT false, `createdTimestamp` INTEGER NOT NULL, `lastOpenedTimestamp` INTEGER NOT NULL DEFAULT 0, `lastModifiedTimestamp` INTEGER NOT NULL, `lastPreviewShotTimestamp` INTEGER NOT NULL DEFAULT 0, `name` TEXT, `trackSetFilename` TEXT, `previewShotFilename` TEXT DEFAULT NULL, `length` REAL NOT NULL DEFAULT 0, `accumulatedUp` INTEGER NOT NULL DEFAULT 0, `accumulatedDown` INTEGER NOT NULL DEFAULT 0, `tracksCount` INTEGER NOT NULL DEFAULT 0, `activeTrackId` INTEGER NOT NULL DEFAULT -1, `lastListenerActiveTimestamp` INTEGER NOT NULL DEFAULT 0, `trackSetFileLockedByPID` INTEGER NOT NULL DEFAULT -1, `camLatitude` REAL, `camLongitude` REAL, `camBearing` REAL, `camTilt` REAL, `camZoom` REAL)");
        // pushedToCloud, text and count have defaults, but storedToLocal, processedLocal, color,
        // sort and projectId do not, so an insert must give all five of those a value. latitude,
        // longitude and radius may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Action` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `mode` TEXT, `elementType` TEXT, `elementUUID` TEXT, `revisionElementUUID` TEXT, `pushedToCloud` INTEGER NOT NULL DEFAULT 0, `storedToLocal` INTEGER NOT NULL, `processedLocal` INTEGER NOT NULL, `color` INTEGER NOT NULL, `text` TEXT DEFAULT NULL, `count` INTEGER NOT NULL DEFAULT 1, `sort` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, `radius` REAL)");
        // Unlike Action, a node's latitude and longitude are NOT NULL. time is stored as text, not
        // as an integer.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ActionNode` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `actionId` INTEGER NOT NULL, `sort` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, `time` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RevisionElement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `projectId` INTEGER NOT NULL, `uuid` TEXT, `revision` INTEGER NOT NULL)");
        // Because SQLite treats NULLs in a unique index as distinct from each other, one project
        // may hold several rows whose uuid is null, but only one row for each non-null uuid.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_RevisionElement_projectId_uuid` ON `RevisionElement` (`projectId`, `uuid`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalNotification` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `msg` TEXT, `channelId` TEXT, `action` TEXT, `requestCode` INTEGER NOT NULL, `silent` INTEGER NOT NULL, `timeInMillis` INTEGER NOT NULL)");
        // The key is the text regionId and no integer id is involved, so inserting a second row
        // with the same regionId conflicts with the first.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OfflineRegion` (`regionId` TEXT NOT NULL, `regionName` TEXT, `consumedTiles` INTEGER NOT NULL, `handledError` INTEGER NOT NULL, PRIMARY KEY(`regionId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SnapToRoadLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `loggingId` TEXT, `timestamp` INTEGER NOT NULL, `timeOut` INTEGER NOT NULL, `doMapMatching` INTEGER NOT NULL, `mapViewIsNull` INTEGER NOT NULL, `busy` INTEGER NOT NULL, `reusedFeatures` INTEGER NOT NULL, `candidatesCount` INTEGER NOT NULL, `rawLatitude` REAL NOT NULL, `rawLongitude` REAL NOT NULL, `transformedLatitude` REAL NOT NULL, `transformedLongitude` REAL NOT NULL)");
        // Keyed by the text column key. Only usageScore has a default; lastUsedTimeStamp and
        // premium must be supplied.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `WaypointHistory` (`key` TEXT NOT NULL, `usageScore` INTEGER NOT NULL DEFAULT 0, `lastUsedColor` TEXT, `lastUsedTimeStamp` INTEGER NOT NULL, `premium` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        // Room's bookkeeping table, which is not one of the eight entity tables. It appears in
        // none of the drop, clear or validation lists.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 together with INSERT OR REPLACE keeps exactly one hash row, however
        // often this runs. The value must stay equal to the first hash passed to RoomOpenHelper
        // below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9ad9c19209fa46c25040ae6a447ffd87')");
      }

      // Used when the database is rebuilt from scratch instead of migrated. The tables are dropped
      // first and the callbacks told afterwards, so a callback sees a database without these
      // tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Project`");
        _db.execSQL("DROP TABLE IF EXISTS `Action`");
        _db.execSQL("DROP TABLE IF EXISTS `ActionNode`");
        _db.execSQL("DROP TABLE IF EXISTS `RevisionElement`");
        _db.execSQL("DROP TABLE IF EXISTS `LocalNotification`");
        _db.execSQL("DROP TABLE IF EXISTS `OfflineRegion`");
        _db.execSQL("DROP TABLE IF EXISTS `SnapToRoadLog`");
        _db.execSQL("DROP TABLE IF EXISTS `WaypointHistory`");
        // mCallbacks is null when no callback was registered. The same null check guards every
        // callback loop in this delegate.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables for a new file, so callbacks can already write to the tables.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, including after creation or migration.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before anything else so that the base class's transaction and query helpers, which
        // the callbacks below may call, have a database to work on.
        mDatabase = _db;
        // Sets up the tracking that createInvalidationTracker configured for the eight tables.
        // This happens before the callbacks, so by the time a callback sees the database the
        // tracker is already active.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before any migration step runs. Since
        // createInvalidationTracker lists no shadow tables, this schema defines no such tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is restored after migrating, because onPreMigrate removed only full-text-search
      // triggers and this schema defines none.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // For each table it builds the expected shape, reads the real one with TableInfo.read and
      // returns at the first difference, so only one mismatch is reported per open. A false result
      // makes RoomOpenHelper throw with the message built here instead of opening the database.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsProject = new HashMap<String, TableInfo.Column>(24);
        // The arguments are: name, type affinity, not-null flag, position in the primary key (1
        // means first key column and 0 means not part of the key), default value text and where
        // the definition comes from.
        _columnsProject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("parseId", new TableInfo.Column("parseId", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("parseUser", new TableInfo.Column("parseUser", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // "false" matches the DEFAULT false text of the CREATE statement word for word.
        _columnsProject.put("isPublic", new TableInfo.Column("isPublic", "INTEGER", true, 0, "false", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("createdTimestamp", new TableInfo.Column("createdTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("lastOpenedTimestamp", new TableInfo.Column("lastOpenedTimestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("lastModifiedTimestamp", new TableInfo.Column("lastModifiedTimestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("lastPreviewShotTimestamp", new TableInfo.Column("lastPreviewShotTimestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("trackSetFilename", new TableInfo.Column("trackSetFilename", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("previewShotFilename", new TableInfo.Column("previewShotFilename", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("length", new TableInfo.Column("length", "REAL", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("accumulatedUp", new TableInfo.Column("accumulatedUp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("accumulatedDown", new TableInfo.Column("accumulatedDown", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("tracksCount", new TableInfo.Column("tracksCount", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // activeTrackId and trackSetFileLockedByPID both expect default text "-1".
        _columnsProject.put("activeTrackId", new TableInfo.Column("activeTrackId", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("lastListenerActiveTimestamp", new TableInfo.Column("lastListenerActiveTimestamp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("trackSetFileLockedByPID", new TableInfo.Column("trackSetFileLockedByPID", "INTEGER", true, 0, "-1", TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("camLatitude", new TableInfo.Column("camLatitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("camLongitude", new TableInfo.Column("camLongitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("camBearing", new TableInfo.Column("camBearing", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("camTilt", new TableInfo.Column("camTilt", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProject.put("camZoom", new TableInfo.Column("camZoom", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so an existing Project table that has any foreign key or any index,
        // for example one added by a migration, fails the equality check below.
        final HashSet<TableInfo.ForeignKey> _foreignKeysProject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProject = new TableInfo("Project", _columnsProject, _foreignKeysProject, _indicesProject);
        // Reads the actual column, key and index layout of the Project table from the opened file.
        final TableInfo _existingProject = TableInfo.read(_db, "Project");
        if (! _infoProject.equals(_existingProject)) {
          // The message names the entity class and prints both layouts, expected first and found
          // second, so a mismatched column can be found by comparing the two blocks.
          return new RoomOpenHelper.ValidationResult(false, "Project(com.lorriro.sketchatrack.database.entities.Project).\n"
                  + " Expected:\n" + _infoProject + "\n"
                  + " Found:\n" + _existingProject);
        }
        final HashMap<String, TableInfo.Column> _columnsAction = new HashMap<String, TableInfo.Column>(16);
        _columnsAction.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("mode", new TableInfo.Column("mode", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("elementType", new TableInfo.Column("elementType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("elementUUID", new TableInfo.Column("elementUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("revisionElementUUID", new TableInfo.Column("revisionElementUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("pushedToCloud", new TableInfo.Column("pushedToCloud", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("storedToLocal", new TableInfo.Column("storedToLocal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("processedLocal", new TableInfo.Column("processedLocal", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // text expects the literal DEFAULT NULL, while mode, elementType and the other nullable
        // text columns expect no default at all.
        _columnsAction.put("text", new TableInfo.Column("text", "TEXT", false, 0, "NULL", TableInfo.CREATED_FROM_ENTITY));
        // count is the only Action column whose default is 1 and not 0.
        _columnsAction.put("count", new TableInfo.Column("count", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("latitude", new TableInfo.Column("latitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("longitude", new TableInfo.Column("longitude", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAction.put("radius", new TableInfo.Column("radius", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAction = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAction = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAction = new TableInfo("Action", _columnsAction, _foreignKeysAction, _indicesAction);
        final TableInfo _existingAction = TableInfo.read(_db, "Action");
        if (! _infoAction.equals(_existingAction)) {
          return new RoomOpenHelper.ValidationResult(false, "Action(com.lorriro.sketchatrack.database.entities.Action).\n"
                  + " Expected:\n" + _infoAction + "\n"
                  + " Found:\n" + _existingAction);
        }
        // Six columns, matching the ActionNode CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsActionNode = new HashMap<String, TableInfo.Column>(6);
        _columnsActionNode.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionNode.put("actionId", new TableInfo.Column("actionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionNode.put("sort", new TableInfo.Column("sort", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // latitude and longitude are not-null here, matching NOT NULL in the CREATE statement.
        _columnsActionNode.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionNode.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionNode.put("time", new TableInfo.Column("time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionNode = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionNode = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionNode = new TableInfo("ActionNode", _columnsActionNode, _foreignKeysActionNode, _indicesActionNode);
        final TableInfo _existingActionNode = TableInfo.read(_db, "ActionNode");
        if (! _infoActionNode.equals(_existingActionNode)) {
          return new RoomOpenHelper.ValidationResult(false, "ActionNode(com.lorriro.sketchatrack.database.entities.ActionNode).\n"
                  + " Expected:\n" + _infoActionNode + "\n"
                  + " Found:\n" + _existingActionNode);
        }
        // Four columns; uuid is the only nullable one.
        final HashMap<String, TableInfo.Column> _columnsRevisionElement = new HashMap<String, TableInfo.Column>(4);
        _columnsRevisionElement.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRevisionElement.put("projectId", new TableInfo.Column("projectId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRevisionElement.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRevisionElement.put("revision", new TableInfo.Column("revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRevisionElement = new HashSet<TableInfo.ForeignKey>(0);
        // Holds exactly one index, so any other index on RevisionElement makes the comparison
        // fail.
        final HashSet<TableInfo.Index> _indicesRevisionElement = new HashSet<TableInfo.Index>(1);
        // The expected index must match the CREATE UNIQUE INDEX statement in name, uniqueness,
        // column order (projectId first, then uuid) and ascending order for each column.
        _indicesRevisionElement.add(new TableInfo.Index("index_RevisionElement_projectId_uuid", true, Arrays.asList("projectId","uuid"), Arrays.asList("ASC","ASC")));
        final TableInfo _infoRevisionElement = new TableInfo("RevisionElement", _columnsRevisionElement, _foreignKeysRevisionElement, _indicesRevisionElement);
        final TableInfo _existingRevisionElement = TableInfo.read(_db, "RevisionElement");
        if (! _infoRevisionElement.equals(_existingRevisionElement)) {
          return new RoomOpenHelper.ValidationResult(false, "RevisionElement(com.lorriro.sketchatrack.database.entities.RevisionElement).\n"
                  + " Expected:\n" + _infoRevisionElement + "\n"
                  + " Found:\n" + _existingRevisionElement);
        }
        // Eight columns, none of them with a default.
        final HashMap<String, TableInfo.Column> _columnsLocalNotification = new HashMap<String, TableInfo.Column>(8);
        _columnsLocalNotification.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("msg", new TableInfo.Column("msg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("channelId", new TableInfo.Column("channelId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("action", new TableInfo.Column("action", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("requestCode", new TableInfo.Column("requestCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("silent", new TableInfo.Column("silent", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLocalNotification.put("timeInMillis", new TableInfo.Column("timeInMillis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalNotification = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalNotification = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalNotification = new TableInfo("LocalNotification", _columnsLocalNotification, _foreignKeysLocalNotification, _indicesLocalNotification);
        final TableInfo _existingLocalNotification = TableInfo.read(_db, "LocalNotification");
        if (! _infoLocalNotification.equals(_existingLocalNotification)) {
          return new RoomOpenHelper.ValidationResult(false, "LocalNotification(com.lorriro.sketchatrack.database.entities.localnotification.LocalNotification).\n"
                  + " Expected:\n" + _infoLocalNotification + "\n"
                  + " Found:\n" + _existingLocalNotification);
        }
        // Four columns, with the text regionId as the only key column.
        final HashMap<String, TableInfo.Column> _columnsOfflineRegion = new HashMap<String, TableInfo.Column>(4);
        // Primary key position 1 together with TEXT type: this key is a string and not a rowid
        // alias, unlike the id columns of the other tables.
        _columnsOfflineRegion.put("regionId", new TableInfo.Column("regionId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineRegion.put("regionName", new TableInfo.Column("regionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineRegion.put("consumedTiles", new TableInfo.Column("consumedTiles", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineRegion.put("handledError", new TableInfo.Column("handledError", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineRegion = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineRegion = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineRegion = new TableInfo("OfflineRegion", _columnsOfflineRegion, _foreignKeysOfflineRegion, _indicesOfflineRegion);
        final TableInfo _existingOfflineRegion = TableInfo.read(_db, "OfflineRegion");
        if (! _infoOfflineRegion.equals(_existingOfflineRegion)) {
          return new RoomOpenHelper.ValidationResult(false, "OfflineRegion(com.lorriro.sketchatrack.database.entities.offlineregions.OfflineRegion).\n"
                  + " Expected:\n" + _infoOfflineRegion + "\n"
                  + " Found:\n" + _existingOfflineRegion);
        }
        final HashMap<String, TableInfo.Column> _columnsSnapToRoadLog = new HashMap<String, TableInfo.Column>(13);
        _columnsSnapToRoadLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("loggingId", new TableInfo.Column("loggingId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("timeOut", new TableInfo.Column("timeOut", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("doMapMatching", new TableInfo.Column("doMapMatching", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("mapViewIsNull", new TableInfo.Column("mapViewIsNull", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("busy", new TableInfo.Column("busy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("reusedFeatures", new TableInfo.Column("reusedFeatures", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("candidatesCount", new TableInfo.Column("candidatesCount", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("rawLatitude", new TableInfo.Column("rawLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("rawLongitude", new TableInfo.Column("rawLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("transformedLatitude", new TableInfo.Column("transformedLatitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSnapToRoadLog.put("transformedLongitude", new TableInfo.Column("transformedLongitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSnapToRoadLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSnapToRoadLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSnapToRoadLog = new TableInfo("SnapToRoadLog", _columnsSnapToRoadLog, _foreignKeysSnapToRoadLog, _indicesSnapToRoadLog);
        final TableInfo _existingSnapToRoadLog = TableInfo.read(_db, "SnapToRoadLog");
        if (! _infoSnapToRoadLog.equals(_existingSnapToRoadLog)) {
          return new RoomOpenHelper.ValidationResult(false, "SnapToRoadLog(com.lorriro.sketchatrack.database.entities.debuglogging.SnapToRoadLog).\n"
                  + " Expected:\n" + _infoSnapToRoadLog + "\n"
                  + " Found:\n" + _existingSnapToRoadLog);
        }
        // Five columns, keyed by the text column key.
        final HashMap<String, TableInfo.Column> _columnsWaypointHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsWaypointHistory.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // usageScore is the only WaypointHistory column with a default, 0.
        _columnsWaypointHistory.put("usageScore", new TableInfo.Column("usageScore", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointHistory.put("lastUsedColor", new TableInfo.Column("lastUsedColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointHistory.put("lastUsedTimeStamp", new TableInfo.Column("lastUsedTimeStamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWaypointHistory.put("premium", new TableInfo.Column("premium", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWaypointHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWaypointHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWaypointHistory = new TableInfo("WaypointHistory", _columnsWaypointHistory, _foreignKeysWaypointHistory, _indicesWaypointHistory);
        final TableInfo _existingWaypointHistory = TableInfo.read(_db, "WaypointHistory");
        if (! _infoWaypointHistory.equals(_existingWaypointHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "WaypointHistory(com.lorriro.sketchatrack.database.entities.history.WaypointHistory).\n"
                  + " Expected:\n" + _infoWaypointHistory + "\n"
                  + " Found:\n" + _existingWaypointHistory);
        }
        // Reached only when all eight tables matched. The error text is null because there is
        // nothing to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9ad9c19209fa46c25040ae6a447ffd87", "b8dbaac2fd07d44ef85c0ed6109ce383");
    // The context and file name come from the builder's configuration. With the platform helper, a
    // null name gives a database held in memory only.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the builder decides which SQLite helper
    // implementation backs this database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty because no table here is a full-text-search table with shadow tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    // Empty because the schema defines no views.
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified only for tables named here. A table left out of this list would still
    // work but would never trigger updates for observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Project","Action","ActionNode","RevisionElement","LocalNotification","OfflineRegion","SnapToRoadLog","WaypointHistory");
  }

  // Empties all eight tables but keeps their structure and the stored schema version.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All eight deletes commit together or not at all.
      super.beginTransaction();
      // DELETE does not reset the AUTOINCREMENT counters kept in sqlite_sequence. If Project last
      // gave out id 57, the next row after clearing still gets 58.
      _db.execSQL("DELETE FROM `Project`");
      _db.execSQL("DELETE FROM `Action`");
      _db.execSQL("DELETE FROM `ActionNode`");
      _db.execSQL("DELETE FROM `RevisionElement`");
      _db.execSQL("DELETE FROM `LocalNotification`");
      _db.execSQL("DELETE FROM `OfflineRegion`");
      _db.execSQL("DELETE FROM `SnapToRoadLog`");
      _db.execSQL("DELETE FROM `WaypointHistory`");
      // Reached only if every delete succeeded. An exception skips it, so endTransaction rolls all
      // of them back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction, committing it if it was marked successful and rolling it back
      // otherwise.
      super.endTransaction();
      // Runs even after a failed delete. A full checkpoint copies the write-ahead log back into
      // the main file, and the cursor the query returns must be closed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction. If the caller had opened an outer transaction,
      // ending the inner one leaves it open, so the database is then not compacted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Maps each DAO interface to the type converter classes its implementation reports needing. The
  // base class uses this to hand those DAOs the converter objects given to the builder.
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry for each of the eight DAO types that have an accessor below.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(ProjectDao.class, ProjectDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProjectAndRelationsDao.class, ProjectAndRelationsDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ActionAndActionsNodesDao.class, ActionAndActionsNodesDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(RevisionElementDao.class, RevisionElementDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(LocalNotificationDao.class, LocalNotificationDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OfflineRegionDao.class, OfflineRegionDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(SnapToRoadLogDao.class, SnapToRoadLogDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(WaypointHistoryDao.class, WaypointHistoryDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Empty: the one spec, DeletePushToParse, has a no-argument constructor and the 4 to 5 step
   * creates it itself.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  // The map argument is not read, for the same reason that the spec set above is empty.
  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Nine steps, each raising the version by one, from 1→2 to 9→10. A file at version 3 runs 3→4
    // through 9→10, which is seven steps in this order. Each call builds a new fixed-size list of
    // new step objects.
    return Arrays.asList(new AppDatabase_AutoMigration_1_2_Impl(), new AppDatabase_AutoMigration_2_3_Impl(), new AppDatabase_AutoMigration_3_4_Impl(), new AppDatabase_AutoMigration_4_5_Impl(), new AppDatabase_AutoMigration_5_6_Impl(), new AppDatabase_AutoMigration_6_7_Impl(), new AppDatabase_AutoMigration_7_8_Impl(), new AppDatabase_AutoMigration_8_9_Impl(), new AppDatabase_AutoMigration_9_10_Impl());
  }

  // Creates the DAO once and returns the same object on each later call.
  @Override
  public ProjectDao projectDao() {
    // Fast path without the lock once the field is set. This unlocked read is why the field is
    // volatile.
    if (_projectDao != null) {
      return _projectDao;
    } else {
      // The lock is this database object, shared by all eight accessors, so first calls to
      // different DAOs from different threads wait on each other briefly.
      synchronized(this) {
        // Checked again under the lock: when two threads both saw null above, only the first one
        // builds the DAO and the second returns that same object.
        if(_projectDao == null) {
          _projectDao = new ProjectDao_Impl(this);
        }
        return _projectDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _projectAndRelationsDao.
  @Override
  public ProjectAndRelationsDao projectAndRelationsDao() {
    if (_projectAndRelationsDao != null) {
      return _projectAndRelationsDao;
    } else {
      synchronized(this) {
        if(_projectAndRelationsDao == null) {
          _projectAndRelationsDao = new ProjectAndRelationsDao_Impl(this);
        }
        return _projectAndRelationsDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _actionAndActionsNodesDao.
  @Override
  public ActionAndActionsNodesDao actionAndActionsNodesDao() {
    if (_actionAndActionsNodesDao != null) {
      return _actionAndActionsNodesDao;
    } else {
      synchronized(this) {
        if(_actionAndActionsNodesDao == null) {
          _actionAndActionsNodesDao = new ActionAndActionsNodesDao_Impl(this);
        }
        return _actionAndActionsNodesDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _revisionElementDao.
  @Override
  public RevisionElementDao revisionElementDao() {
    if (_revisionElementDao != null) {
      return _revisionElementDao;
    } else {
      synchronized(this) {
        if(_revisionElementDao == null) {
          _revisionElementDao = new RevisionElementDao_Impl(this);
        }
        return _revisionElementDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _localNotificationDao.
  @Override
  public LocalNotificationDao localNotificationDao() {
    if (_localNotificationDao != null) {
      return _localNotificationDao;
    } else {
      synchronized(this) {
        if(_localNotificationDao == null) {
          _localNotificationDao = new LocalNotificationDao_Impl(this);
        }
        return _localNotificationDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _offlineRegionDao.
  @Override
  public OfflineRegionDao offlineRegionDao() {
    if (_offlineRegionDao != null) {
      return _offlineRegionDao;
    } else {
      synchronized(this) {
        if(_offlineRegionDao == null) {
          _offlineRegionDao = new OfflineRegionDao_Impl(this);
        }
        return _offlineRegionDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _snapToRoadLogDao.
  @Override
  public SnapToRoadLogDao snapToRoadLogDao() {
    if (_snapToRoadLogDao != null) {
      return _snapToRoadLogDao;
    } else {
      synchronized(this) {
        if(_snapToRoadLogDao == null) {
          _snapToRoadLogDao = new SnapToRoadLogDao_Impl(this);
        }
        return _snapToRoadLogDao;
      }
    }
  }

  // Same create-once pattern as projectDao(), but for _waypointHistoryDao.
  @Override
  public WaypointHistoryDao waypointHistoryDao() {
    if (_waypointHistoryDao != null) {
      return _waypointHistoryDao;
    } else {
      synchronized(this) {
        if(_waypointHistoryDao == null) {
          _waypointHistoryDao = new WaypointHistoryDao_Impl(this);
        }
        return _waypointHistoryDao;
      }
    }
  }
}

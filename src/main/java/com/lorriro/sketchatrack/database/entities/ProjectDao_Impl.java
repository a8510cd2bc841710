/*
 * Maps rows of the Project table to and from Project objects, flattening each Project's
 * CamSettings into five camera columns. Writes go through three reusable entity adapters and one
 * shared update statement, and each runs inside its own transaction. A transaction is marked
 * successful only after its statement returns, so a thrown exception rolls it back. Most reads
 * come in pairs: a LiveData form whose callable reruns whenever the Project table is invalidated,
 * and a blocking Sync form that runs once on the calling thread. Every read acquires a pooled
 * RoomSQLiteQuery that must be released: the blocking forms release it in finally, the LiveData
 * forms only when their callable is finalized.
 */
package com.lorriro.sketchatrack.database.entities;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ProjectDao on one RoomDatabase. All write objects are built once in the constructor
 * and shared by every later call, so an instance stays tied to the database it was given.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ProjectDao_Impl implements ProjectDao {
  // The database that every adapter, statement, transaction and LiveData below is bound to; its
  // invalidation tracker drives the observable reads.
  private final RoomDatabase __db;

  // Writes a whole Project as a new row. An id of 0 is turned into NULL by the SQL, so the
  // database chooses the key.
  private final EntityInsertionAdapter<Project> __insertionAdapterOfProject;

  // Deletes by id alone: only the passed Project's id is bound, so its other fields need not match
  // the stored row.
  private final EntityDeletionOrUpdateAdapter<Project> __deletionAdapterOfProject;

  // Rewrites every column of the row with a matching id. The Project's id is bound both as a new
  // value and as the WHERE key, so an update never moves a row to another id.
  private final EntityDeletionOrUpdateAdapter<Project> __updateAdapterOfProject;

  // Narrow update of only the preview-shot filename and its timestamp, so a caller can record a
  // new preview without loading and rewriting a whole Project.
  private final SharedSQLiteStatement __preparedStmtOfUpdatePreviewShot;

  // Only describes the write objects: each supplies its SQL text and, for the adapters, a bind
  // routine that maps Project fields onto the numbered placeholders. Nothing runs against the
  // database until a DAO method uses them.
  public ProjectDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProject = new EntityInsertionAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // Placeholders follow the column list left to right: 1 is id, 12 is previewShotFilename
        // and 20 to 24 are the five camera values. nullif(?, 0) stores NULL for an id of 0; with
        // id as the table's integer key, as the id-only DELETE and WHERE clauses use it, SQLite
        // then assigns a fresh row id. OR ABORT makes a clash with an existing id abort the
        // statement and throw instead of replacing the row.
        return "INSERT OR ABORT INTO `Project` (`id`,`parseId`,`parseUser`,`revision`,`isPublic`,`createdTimestamp`,`lastOpenedTimestamp`,`lastModifiedTimestamp`,`lastPreviewShotTimestamp`,`name`,`trackSetFilename`,`previewShotFilename`,`length`,`accumulatedUp`,`accumulatedDown`,`tracksCount`,`activeTrackId`,`lastListenerActiveTimestamp`,`trackSetFileLockedByPID`,`camLatitude`,`camLongitude`,`camBearing`,`camTilt`,`camZoom`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Called by the adapter for each Project just before the statement runs. Every position
      // bound here must match the column order in createQuery above, or values land in the wrong
      // columns.
      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        // The id is bound even when it is 0; the nullif in the SQL, not this code, decides whether
        // that value is stored.
        stmt.bindLong(1, value.id);
        // Nullable strings go through bindNull because Android's statement bindString does not
        // accept null. The same pattern repeats for parseUser, name, trackSetFilename and the
        // preview filename.
        if (value.parseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.parseId);
        }
        if (value.parseUser == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.parseUser);
        }
        stmt.bindLong(4, value.revision);
        final int _tmp;
        // Booleans are stored as integers, true as 1 and false as 0; the readers below turn any
        // nonzero value back into true.
        _tmp = value.isPublic ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.createdTimestamp);
        stmt.bindLong(7, value.lastOpenedTimestamp);
        stmt.bindLong(8, value.lastModifiedTimestamp);
        stmt.bindLong(9, value.lastPreviewShotTimestamp);
        if (value.name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.name);
        }
        if (value.trackSetFilename == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.trackSetFilename);
        }
        // The preview filename is the one value read through a getter rather than a field. The
        // readers correspondingly write it back through setPreviewShotFilename.
        if (value.getPreviewShotFilename() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPreviewShotFilename());
        }
        // length is bound as a double here and read back with getFloat in the readers.
        stmt.bindDouble(13, value.length);
        stmt.bindLong(14, value.accumulatedUp);
        stmt.bindLong(15, value.accumulatedDown);
        stmt.bindLong(16, value.tracksCount);
        stmt.bindLong(17, value.activeTrackId);
        stmt.bindLong(18, value.lastListenerActiveTimestamp);
        stmt.bindLong(19, value.trackSetFileLockedByPID);
        // The camera settings are spread over five columns. A null CamSettings writes five NULLs,
        // and the readers rebuild null only when all five are NULL, so a null value survives a
        // write and read round trip.
        final CamSettings _tmpCamSettings;
        _tmpCamSettings = value.camSettings;
        if (_tmpCamSettings != null) {
          stmt.bindDouble(20, _tmpCamSettings.camLatitude);
          stmt.bindDouble(21, _tmpCamSettings.camLongitude);
          stmt.bindDouble(22, _tmpCamSettings.camBearing);
          stmt.bindDouble(23, _tmpCamSettings.camTilt);
          stmt.bindDouble(24, _tmpCamSettings.camZoom);
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
      }
    };
    this.__deletionAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // One placeholder only. If no row has the id, nothing is deleted and no error is raised.
        return "DELETE FROM `Project` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        // Only the key is needed; the rest of the Project is ignored by this adapter.
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfProject = new EntityDeletionOrUpdateAdapter<Project>(__db) {
      @Override
      public String createQuery() {
        // Twenty-five placeholders: 1 to 24 are the new values in the same column order as the
        // insert, and 25 is the id in the WHERE clause. OR ABORT makes a constraint violation
        // abort this statement and throw.
        return "UPDATE OR ABORT `Project` SET `id` = ?,`parseId` = ?,`parseUser` = ?,`revision` = ?,`isPublic` = ?,`createdTimestamp` = ?,`lastOpenedTimestamp` = ?,`lastModifiedTimestamp` = ?,`lastPreviewShotTimestamp` = ?,`name` = ?,`trackSetFilename` = ?,`previewShotFilename` = ?,`length` = ?,`accumulatedUp` = ?,`accumulatedDown` = ?,`tracksCount` = ?,`activeTrackId` = ?,`lastListenerActiveTimestamp` = ?,`trackSetFileLockedByPID` = ?,`camLatitude` = ?,`camLongitude` = ?,`camBearing` = ?,`camTilt` = ?,`camZoom` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Project value) {
        // Same bindings as the insert adapter. Adding or removing a column means changing both
        // binders, both SQL strings and every reader below together, or the positions drift apart.
        stmt.bindLong(1, value.id);
        if (value.parseId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.parseId);
        }
        if (value.parseUser == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.parseUser);
        }
        stmt.bindLong(4, value.revision);
        final int _tmp;
        _tmp = value.isPublic ? 1 : 0;
        stmt.bindLong(5, _tmp);
        stmt.bindLong(6, value.createdTimestamp);
        stmt.bindLong(7, value.lastOpenedTimestamp);
        stmt.bindLong(8, value.lastModifiedTimestamp);
        stmt.bindLong(9, value.lastPreviewShotTimestamp);
        if (value.name == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.name);
        }
        if (value.trackSetFilename == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.trackSetFilename);
        }
        if (value.getPreviewShotFilename() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getPreviewShotFilename());
        }
        stmt.bindDouble(13, value.length);
        stmt.bindLong(14, value.accumulatedUp);
        stmt.bindLong(15, value.accumulatedDown);
        stmt.bindLong(16, value.tracksCount);
        stmt.bindLong(17, value.activeTrackId);
        stmt.bindLong(18, value.lastListenerActiveTimestamp);
        stmt.bindLong(19, value.trackSetFileLockedByPID);
        final CamSettings _tmpCamSettings;
        _tmpCamSettings = value.camSettings;
        if (_tmpCamSettings != null) {
          stmt.bindDouble(20, _tmpCamSettings.camLatitude);
          stmt.bindDouble(21, _tmpCamSettings.camLongitude);
          stmt.bindDouble(22, _tmpCamSettings.camBearing);
          stmt.bindDouble(23, _tmpCamSettings.camTilt);
          stmt.bindDouble(24, _tmpCamSettings.camZoom);
        } else {
          stmt.bindNull(20);
          stmt.bindNull(21);
          stmt.bindNull(22);
          stmt.bindNull(23);
          stmt.bindNull(24);
        }
        // Position 1 already set id to this value; binding it again here selects the row. An
        // update therefore only ever touches the row that already carries project.id.
        stmt.bindLong(25, value.id);
      }
    };
    // The compiled statement is shared: acquire hands out the cached one, or a fresh one when the
    // cached one is in use, and each acquire must be paired with release.
    this.__preparedStmtOfUpdatePreviewShot = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Parameter order is 1 filename (may be null), 2 timestamp, 3 id, matching the binds in
        // updatePreviewShot.
        final String _query = "UPDATE Project SET previewShotFilename = ?, lastPreviewShotTimestamp = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Project project) {
    // Room rejects this blocking call when it is made from inside a suspending transaction. The
    // same check guards every other blocking method here.
    __db.assertNotSuspendingTransaction();
    // The single insert runs in its own transaction: it is committed when insertAndReturnId
    // returns and rolled back if it throws, for example on an OR ABORT key clash.
    __db.beginTransaction();
    try {
      // The result is the row id SQLite reports for the new row. The passed Project's id field is
      // not updated with it, so a caller holding an id-0 object must take the key from this return
      // value.
      final long _result = __insertionAdapterOfProject.insertAndReturnId(project);
      // Must come before endTransaction; without it endTransaction rolls the insert back even
      // though the statement itself succeeded.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Project project) {
    // Runs the delete in its own transaction, as insert does, so a failure leaves the table
    // unchanged.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the id, runs the DELETE and returns the affected row count. This method drops
      // that count, so deleting a row that is already gone passes silently.
      __deletionAdapterOfProject.handle(project);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Project project) {
    __db.assertNotSuspendingTransaction();
    // Running total of changed rows, returned to the caller once the transaction is marked
    // successful.
    int _total = 0;
    __db.beginTransaction();
    try {
      // Adds the rows changed by the single update: 0 when no row has project.id. A 0 result
      // therefore tells the caller that nothing was saved, and no row is inserted in its place.
      _total +=__updateAdapterOfProject.handle(project);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updatePreviewShot(final int id, final String previewShotFilename, final long lastPreviewShotTimestamp) {
    // Guard first, then the shared statement is acquired and fully bound before the transaction
    // begins.
    __db.assertNotSuspendingTransaction();
    // Released in the finally block after endTransaction, so the shared statement is returned even
    // when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePreviewShot.acquire();
    int _argIndex = 1;
    // A null filename clears the column rather than leaving the old filename in place.
    if (previewShotFilename == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, previewShotFilename);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, lastPreviewShotTimestamp);
    _argIndex = 3;
    // If no row has this id the update changes nothing, and the method still returns normally.
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      // The affected-row count is ignored, so callers cannot tell whether the id existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Release comes after endTransaction so the statement stays valid for the whole transaction.
      // It is then free for the next updatePreviewShot call.
      __preparedStmtOfUpdatePreviewShot.release(_stmt);
    }
  }

  @Override
  public LiveData<List<Project>> getAll() {
    // Reads every row with every column; no ORDER BY is given, so callers cannot rely on the list
    // order.
    final String _sql = "SELECT * FROM Project";
    // The pooled query is held for the LiveData's whole life because the callable reruns it on
    // every invalidation. It is returned only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the Project table: while the LiveData has active observers, the callable runs off
    // the main thread and reruns after any committed write to Project, including the adapters and
    // the preview update above. false means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Project"}, false, new Callable<List<Project>>() {
      @Override
      public List<Project> call() throws Exception {
        // Each run opens a fresh cursor on the same bound query. The cursor is closed in finally,
        // but the query itself is kept for the next run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before any row is read, so the
          // column order returned by SELECT * does not matter. A missing column throws
          // IllegalArgumentException.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParseId = CursorUtil.getColumnIndexOrThrow(_cursor, "parseId");
          final int _cursorIndexOfParseUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parseUser");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublic");
          final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
          final int _cursorIndexOfLastOpenedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedTimestamp");
          final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTimestamp");
          final int _cursorIndexOfLastPreviewShotTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPreviewShotTimestamp");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTrackSetFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFilename");
          final int _cursorIndexOfPreviewShotFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "previewShotFilename");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfAccumulatedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedUp");
          final int _cursorIndexOfAccumulatedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedDown");
          final int _cursorIndexOfTracksCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tracksCount");
          final int _cursorIndexOfActiveTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTrackId");
          final int _cursorIndexOfLastListenerActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastListenerActiveTimestamp");
          final int _cursorIndexOfTrackSetFileLockedByPID = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFileLockedByPID");
          final int _cursorIndexOfCamLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLatitude");
          final int _cursorIndexOfCamLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLongitude");
          final int _cursorIndexOfCamBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "camBearing");
          final int _cursorIndexOfCamTilt = CursorUtil.getColumnIndexOrThrow(_cursor, "camTilt");
          final int _cursorIndexOfCamZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "camZoom");
          // Sized to the row count; an empty table yields an empty list, not null.
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CamSettings _tmpCamSettings;
            // All five NULL means the settings were saved as null. If even one column holds a
            // value, a CamSettings is built and all five are read; for example, a stored camZoom
            // with the other four NULL still produces an object.
            if (_cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
              _tmpCamSettings = null;
            } else {
              _tmpCamSettings = new CamSettings();
              _tmpCamSettings.camLatitude = _cursor.getFloat(_cursorIndexOfCamLatitude);
              _tmpCamSettings.camLongitude = _cursor.getFloat(_cursorIndexOfCamLongitude);
              _tmpCamSettings.camBearing = _cursor.getFloat(_cursorIndexOfCamBearing);
              _tmpCamSettings.camTilt = _cursor.getFloat(_cursorIndexOfCamTilt);
              _tmpCamSettings.camZoom = _cursor.getFloat(_cursorIndexOfCamZoom);
            }
            final Project _item;
            _item = new Project();
            // id is read as an int, while insert returns the row id as a long.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfParseId)) {
              _item.parseId = null;
            } else {
              _item.parseId = _cursor.getString(_cursorIndexOfParseId);
            }
            if (_cursor.isNull(_cursorIndexOfParseUser)) {
              _item.parseUser = null;
            } else {
              _item.parseUser = _cursor.getString(_cursorIndexOfParseUser);
            }
            _item.revision = _cursor.getInt(_cursorIndexOfRevision);
            // Any nonzero stored value reads as true, so 1, 2 or -1 all become true; 0 and NULL
            // read as false through getInt.
            _item.isPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
            _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            _item.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
            _item.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
            _item.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
              _item.trackSetFilename = null;
            } else {
              _item.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
            }
            final String _tmpPreviewShotFilename;
            if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
              _tmpPreviewShotFilename = null;
            } else {
              _tmpPreviewShotFilename = _cursor.getString(_cursorIndexOfPreviewShotFilename);
            }
            // The filename is the one value set through a setter, mirroring the getter the binders
            // use.
            _item.setPreviewShotFilename(_tmpPreviewShotFilename);
            _item.length = _cursor.getFloat(_cursorIndexOfLength);
            _item.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
            _item.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
            _item.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
            _item.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
            _item.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
            _item.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
            // The camera settings built at the top of the loop are attached after the other fields
            // are filled.
            _item.camSettings = _tmpCamSettings;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the pooled query back only once the callable is garbage-collected, since any later
        // rerun still needs its bindings. Releasing it earlier would let the pool hand the same
        // object to another query.
        _statement.release();
      }
    });
  }

  @Override
  public List<Project> getAllSync() {
    // Same query and row mapping as getAll, but in blocking form: it runs once on the calling
    // thread and does not watch the table.
    final String _sql = "SELECT * FROM Project";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs immediately; the calling thread waits for the whole result to be read.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParseId = CursorUtil.getColumnIndexOrThrow(_cursor, "parseId");
      final int _cursorIndexOfParseUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parseUser");
      final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublic");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfLastOpenedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedTimestamp");
      final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTimestamp");
      final int _cursorIndexOfLastPreviewShotTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPreviewShotTimestamp");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTrackSetFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFilename");
      final int _cursorIndexOfPreviewShotFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "previewShotFilename");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfAccumulatedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedUp");
      final int _cursorIndexOfAccumulatedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedDown");
      final int _cursorIndexOfTracksCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tracksCount");
      final int _cursorIndexOfActiveTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTrackId");
      final int _cursorIndexOfLastListenerActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastListenerActiveTimestamp");
      final int _cursorIndexOfTrackSetFileLockedByPID = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFileLockedByPID");
      final int _cursorIndexOfCamLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLatitude");
      final int _cursorIndexOfCamLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLongitude");
      final int _cursorIndexOfCamBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "camBearing");
      final int _cursorIndexOfCamTilt = CursorUtil.getColumnIndexOrThrow(_cursor, "camTilt");
      final int _cursorIndexOfCamZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "camZoom");
      // An empty table returns an empty list.
      final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CamSettings _tmpCamSettings;
        // Same all-five-NULL rule as the LiveData reader, so both forms return identical objects
        // for the same row.
        if (_cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
          _tmpCamSettings = null;
        } else {
          _tmpCamSettings = new CamSettings();
          _tmpCamSettings.camLatitude = _cursor.getFloat(_cursorIndexOfCamLatitude);
          _tmpCamSettings.camLongitude = _cursor.getFloat(_cursorIndexOfCamLongitude);
          _tmpCamSettings.camBearing = _cursor.getFloat(_cursorIndexOfCamBearing);
          _tmpCamSettings.camTilt = _cursor.getFloat(_cursorIndexOfCamTilt);
          _tmpCamSettings.camZoom = _cursor.getFloat(_cursorIndexOfCamZoom);
        }
        final Project _item;
        _item = new Project();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfParseId)) {
          _item.parseId = null;
        } else {
          _item.parseId = _cursor.getString(_cursorIndexOfParseId);
        }
        if (_cursor.isNull(_cursorIndexOfParseUser)) {
          _item.parseUser = null;
        } else {
          _item.parseUser = _cursor.getString(_cursorIndexOfParseUser);
        }
        _item.revision = _cursor.getInt(_cursorIndexOfRevision);
        // Nonzero reads as true, matching the 1 or 0 written by the binders.
        _item.isPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
        _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _item.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
        _item.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
        _item.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
          _item.trackSetFilename = null;
        } else {
          _item.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
        }
        final String _tmpPreviewShotFilename;
        if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
          _tmpPreviewShotFilename = null;
        } else {
          _tmpPreviewShotFilename = _cursor.getString(_cursorIndexOfPreviewShotFilename);
        }
        _item.setPreviewShotFilename(_tmpPreviewShotFilename);
        _item.length = _cursor.getFloat(_cursorIndexOfLength);
        _item.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
        _item.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
        _item.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
        _item.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
        _item.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
        _item.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
        _item.camSettings = _tmpCamSettings;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Both the cursor and the query are released here, unlike in the LiveData form, because
      // nothing will run this query again.
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Project>> getAllForParseUser(final String parseUser) {
    // A plain parseUser = ? never matches a null argument, since NULL = NULL is not true in SQL,
    // so the OR branch handles that case. For null, both placeholders are NULL and only rows whose
    // parseUser IS NULL pass. For "abc", the first test picks rows equal to "abc" and the second
    // test is false for every row.
    final String _sql = "SELECT * FROM Project WHERE parseUser = ? OR (parseUser IS NULL and ? IS NULL)";
    // Two placeholders for one Java argument; the same value is bound to both below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (parseUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parseUser);
    }
    _argIndex = 2;
    // Must bind the same value as position 1; if the two differ, the null and non-null tests
    // disagree and the filter changes.
    if (parseUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parseUser);
    }
    // Observes the whole Project table, so the list reruns after a change to any project, not only
    // to this user's rows.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Project"}, false, new Callable<List<Project>>() {
      @Override
      public List<Project> call() throws Exception {
        // The query keeps both bound copies of parseUser across reruns until it is finalized.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParseId = CursorUtil.getColumnIndexOrThrow(_cursor, "parseId");
          final int _cursorIndexOfParseUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parseUser");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublic");
          final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
          final int _cursorIndexOfLastOpenedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedTimestamp");
          final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTimestamp");
          final int _cursorIndexOfLastPreviewShotTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPreviewShotTimestamp");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTrackSetFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFilename");
          final int _cursorIndexOfPreviewShotFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "previewShotFilename");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfAccumulatedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedUp");
          final int _cursorIndexOfAccumulatedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedDown");
          final int _cursorIndexOfTracksCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tracksCount");
          final int _cursorIndexOfActiveTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTrackId");
          final int _cursorIndexOfLastListenerActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastListenerActiveTimestamp");
          final int _cursorIndexOfTrackSetFileLockedByPID = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFileLockedByPID");
          final int _cursorIndexOfCamLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLatitude");
          final int _cursorIndexOfCamLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLongitude");
          final int _cursorIndexOfCamBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "camBearing");
          final int _cursorIndexOfCamTilt = CursorUtil.getColumnIndexOrThrow(_cursor, "camTilt");
          final int _cursorIndexOfCamZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "camZoom");
          // No matching rows give an empty list rather than null.
          final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CamSettings _tmpCamSettings;
            // Same rebuild rule for the camera settings: null only when all five columns are NULL.
            if (_cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
              _tmpCamSettings = null;
            } else {
              _tmpCamSettings = new CamSettings();
              _tmpCamSettings.camLatitude = _cursor.getFloat(_cursorIndexOfCamLatitude);
              _tmpCamSettings.camLongitude = _cursor.getFloat(_cursorIndexOfCamLongitude);
              _tmpCamSettings.camBearing = _cursor.getFloat(_cursorIndexOfCamBearing);
              _tmpCamSettings.camTilt = _cursor.getFloat(_cursorIndexOfCamTilt);
              _tmpCamSettings.camZoom = _cursor.getFloat(_cursorIndexOfCamZoom);
            }
            final Project _item;
            _item = new Project();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfParseId)) {
              _item.parseId = null;
            } else {
              _item.parseId = _cursor.getString(_cursorIndexOfParseId);
            }
            if (_cursor.isNull(_cursorIndexOfParseUser)) {
              _item.parseUser = null;
            } else {
              _item.parseUser = _cursor.getString(_cursorIndexOfParseUser);
            }
            _item.revision = _cursor.getInt(_cursorIndexOfRevision);
            _item.isPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
            _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            _item.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
            _item.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
            _item.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
              _item.trackSetFilename = null;
            } else {
              _item.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
            }
            final String _tmpPreviewShotFilename;
            if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
              _tmpPreviewShotFilename = null;
            } else {
              _tmpPreviewShotFilename = _cursor.getString(_cursorIndexOfPreviewShotFilename);
            }
            _item.setPreviewShotFilename(_tmpPreviewShotFilename);
            _item.length = _cursor.getFloat(_cursorIndexOfLength);
            _item.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
            _item.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
            _item.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
            _item.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
            _item.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
            _item.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
            _item.camSettings = _tmpCamSettings;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only at finalization, as in getAll, because the LiveData may rerun the bound
        // query at any time before then.
        _statement.release();
      }
    });
  }

  @Override
  public List<Project> getAllForParseUserSync(final String parseUser) {
    final String _sql = "SELECT * FROM Project WHERE parseUser = ? OR (parseUser IS NULL and ? IS NULL)";
    // Blocking version of the user filter above, bound the same way at both positions.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (parseUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parseUser);
    }
    _argIndex = 2;
    if (parseUser == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, parseUser);
    }
    // Arguments are bound before the guard; the query then runs once on the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParseId = CursorUtil.getColumnIndexOrThrow(_cursor, "parseId");
      final int _cursorIndexOfParseUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parseUser");
      final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublic");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfLastOpenedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedTimestamp");
      final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTimestamp");
      final int _cursorIndexOfLastPreviewShotTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPreviewShotTimestamp");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTrackSetFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFilename");
      final int _cursorIndexOfPreviewShotFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "previewShotFilename");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfAccumulatedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedUp");
      final int _cursorIndexOfAccumulatedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedDown");
      final int _cursorIndexOfTracksCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tracksCount");
      final int _cursorIndexOfActiveTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTrackId");
      final int _cursorIndexOfLastListenerActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastListenerActiveTimestamp");
      final int _cursorIndexOfTrackSetFileLockedByPID = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFileLockedByPID");
      final int _cursorIndexOfCamLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLatitude");
      final int _cursorIndexOfCamLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLongitude");
      final int _cursorIndexOfCamBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "camBearing");
      final int _cursorIndexOfCamTilt = CursorUtil.getColumnIndexOrThrow(_cursor, "camTilt");
      final int _cursorIndexOfCamZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "camZoom");
      final List<Project> _result = new ArrayList<Project>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final CamSettings _tmpCamSettings;
        // A row from this query maps to the same Project object as in the LiveData form.
        if (_cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
          _tmpCamSettings = null;
        } else {
          _tmpCamSettings = new CamSettings();
          _tmpCamSettings.camLatitude = _cursor.getFloat(_cursorIndexOfCamLatitude);
          _tmpCamSettings.camLongitude = _cursor.getFloat(_cursorIndexOfCamLongitude);
          _tmpCamSettings.camBearing = _cursor.getFloat(_cursorIndexOfCamBearing);
          _tmpCamSettings.camTilt = _cursor.getFloat(_cursorIndexOfCamTilt);
          _tmpCamSettings.camZoom = _cursor.getFloat(_cursorIndexOfCamZoom);
        }
        final Project _item;
        _item = new Project();
        _item.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfParseId)) {
          _item.parseId = null;
        } else {
          _item.parseId = _cursor.getString(_cursorIndexOfParseId);
        }
        if (_cursor.isNull(_cursorIndexOfParseUser)) {
          _item.parseUser = null;
        } else {
          _item.parseUser = _cursor.getString(_cursorIndexOfParseUser);
        }
        _item.revision = _cursor.getInt(_cursorIndexOfRevision);
        _item.isPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
        _item.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _item.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
        _item.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
        _item.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
          _item.trackSetFilename = null;
        } else {
          _item.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
        }
        final String _tmpPreviewShotFilename;
        if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
          _tmpPreviewShotFilename = null;
        } else {
          _tmpPreviewShotFilename = _cursor.getString(_cursorIndexOfPreviewShotFilename);
        }
        _item.setPreviewShotFilename(_tmpPreviewShotFilename);
        _item.length = _cursor.getFloat(_cursorIndexOfLength);
        _item.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
        _item.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
        _item.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
        _item.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
        _item.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
        _item.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
        _item.camSettings = _tmpCamSettings;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor and query are released together because this query is never rerun.
      _statement.release();
    }
  }

  @Override
  public LiveData<Project> get(final int id) {
    // One placeholder for the id; the query matches at most one row when id is the table's key.
    final String _sql = "SELECT * FROM Project WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Emits null when no row has the id, for example after the project is deleted, so observers
    // must handle a null value.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Project"}, false, new Callable<Project>() {
      @Override
      public Project call() throws Exception {
        // Reruns on every change to Project, even when the change affected a different id.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfParseId = CursorUtil.getColumnIndexOrThrow(_cursor, "parseId");
          final int _cursorIndexOfParseUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parseUser");
          final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
          final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublic");
          final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
          final int _cursorIndexOfLastOpenedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedTimestamp");
          final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTimestamp");
          final int _cursorIndexOfLastPreviewShotTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPreviewShotTimestamp");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfTrackSetFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFilename");
          final int _cursorIndexOfPreviewShotFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "previewShotFilename");
          final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
          final int _cursorIndexOfAccumulatedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedUp");
          final int _cursorIndexOfAccumulatedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedDown");
          final int _cursorIndexOfTracksCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tracksCount");
          final int _cursorIndexOfActiveTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTrackId");
          final int _cursorIndexOfLastListenerActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastListenerActiveTimestamp");
          final int _cursorIndexOfTrackSetFileLockedByPID = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFileLockedByPID");
          final int _cursorIndexOfCamLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLatitude");
          final int _cursorIndexOfCamLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLongitude");
          final int _cursorIndexOfCamBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "camBearing");
          final int _cursorIndexOfCamTilt = CursorUtil.getColumnIndexOrThrow(_cursor, "camTilt");
          final int _cursorIndexOfCamZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "camZoom");
          final Project _result;
          // moveToFirst returns false on an empty result, which leads to the null branch below;
          // only the first row is read.
          if(_cursor.moveToFirst()) {
            final CamSettings _tmpCamSettings;
            // Same camera rule as the list readers: null only when all five columns are NULL.
            if (_cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
              _tmpCamSettings = null;
            } else {
              _tmpCamSettings = new CamSettings();
              _tmpCamSettings.camLatitude = _cursor.getFloat(_cursorIndexOfCamLatitude);
              _tmpCamSettings.camLongitude = _cursor.getFloat(_cursorIndexOfCamLongitude);
              _tmpCamSettings.camBearing = _cursor.getFloat(_cursorIndexOfCamBearing);
              _tmpCamSettings.camTilt = _cursor.getFloat(_cursorIndexOfCamTilt);
              _tmpCamSettings.camZoom = _cursor.getFloat(_cursorIndexOfCamZoom);
            }
            _result = new Project();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfParseId)) {
              _result.parseId = null;
            } else {
              _result.parseId = _cursor.getString(_cursorIndexOfParseId);
            }
            if (_cursor.isNull(_cursorIndexOfParseUser)) {
              _result.parseUser = null;
            } else {
              _result.parseUser = _cursor.getString(_cursorIndexOfParseUser);
            }
            _result.revision = _cursor.getInt(_cursorIndexOfRevision);
            _result.isPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
            _result.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            _result.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
            _result.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
            _result.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.name = null;
            } else {
              _result.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
              _result.trackSetFilename = null;
            } else {
              _result.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
            }
            final String _tmpPreviewShotFilename;
            if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
              _tmpPreviewShotFilename = null;
            } else {
              _tmpPreviewShotFilename = _cursor.getString(_cursorIndexOfPreviewShotFilename);
            }
            _result.setPreviewShotFilename(_tmpPreviewShotFilename);
            _result.length = _cursor.getFloat(_cursorIndexOfLength);
            _result.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
            _result.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
            _result.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
            _result.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
            _result.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
            _result.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
            _result.camSettings = _tmpCamSettings;
          } else {
            // No row for this id: the LiveData delivers null rather than throwing.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // As in the other LiveData reads, the bound id must stay available for reruns, so the
        // query is released only here.
        _statement.release();
      }
    });
  }

  @Override
  public Project getSync(final int id) {
    final String _sql = "SELECT * FROM Project WHERE id = ?";
    // Blocking single-row lookup with the same mapping as get.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Guard after binding; the lookup then runs on the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfParseId = CursorUtil.getColumnIndexOrThrow(_cursor, "parseId");
      final int _cursorIndexOfParseUser = CursorUtil.getColumnIndexOrThrow(_cursor, "parseUser");
      final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
      final int _cursorIndexOfIsPublic = CursorUtil.getColumnIndexOrThrow(_cursor, "isPublic");
      final int _cursorIndexOfCreatedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTimestamp");
      final int _cursorIndexOfLastOpenedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastOpenedTimestamp");
      final int _cursorIndexOfLastModifiedTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModifiedTimestamp");
      final int _cursorIndexOfLastPreviewShotTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastPreviewShotTimestamp");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfTrackSetFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFilename");
      final int _cursorIndexOfPreviewShotFilename = CursorUtil.getColumnIndexOrThrow(_cursor, "previewShotFilename");
      final int _cursorIndexOfLength = CursorUtil.getColumnIndexOrThrow(_cursor, "length");
      final int _cursorIndexOfAccumulatedUp = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedUp");
      final int _cursorIndexOfAccumulatedDown = CursorUtil.getColumnIndexOrThrow(_cursor, "accumulatedDown");
      final int _cursorIndexOfTracksCount = CursorUtil.getColumnIndexOrThrow(_cursor, "tracksCount");
      final int _cursorIndexOfActiveTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "activeTrackId");
      final int _cursorIndexOfLastListenerActiveTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastListenerActiveTimestamp");
      final int _cursorIndexOfTrackSetFileLockedByPID = CursorUtil.getColumnIndexOrThrow(_cursor, "trackSetFileLockedByPID");
      final int _cursorIndexOfCamLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLatitude");
      final int _cursorIndexOfCamLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "camLongitude");
      final int _cursorIndexOfCamBearing = CursorUtil.getColumnIndexOrThrow(_cursor, "camBearing");
      final int _cursorIndexOfCamTilt = CursorUtil.getColumnIndexOrThrow(_cursor, "camTilt");
      final int _cursorIndexOfCamZoom = CursorUtil.getColumnIndexOrThrow(_cursor, "camZoom");
      final Project _result;
      // Only the first row is mapped; an empty result gives null.
      if(_cursor.moveToFirst()) {
        final CamSettings _tmpCamSettings;
        if (_cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
          _tmpCamSettings = null;
        } else {
          _tmpCamSettings = new CamSettings();
          _tmpCamSettings.camLatitude = _cursor.getFloat(_cursorIndexOfCamLatitude);
          _tmpCamSettings.camLongitude = _cursor.getFloat(_cursorIndexOfCamLongitude);
          _tmpCamSettings.camBearing = _cursor.getFloat(_cursorIndexOfCamBearing);
          _tmpCamSettings.camTilt = _cursor.getFloat(_cursorIndexOfCamTilt);
          _tmpCamSettings.camZoom = _cursor.getFloat(_cursorIndexOfCamZoom);
        }
        _result = new Project();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfParseId)) {
          _result.parseId = null;
        } else {
          _result.parseId = _cursor.getString(_cursorIndexOfParseId);
        }
        if (_cursor.isNull(_cursorIndexOfParseUser)) {
          _result.parseUser = null;
        } else {
          _result.parseUser = _cursor.getString(_cursorIndexOfParseUser);
        }
        _result.revision = _cursor.getInt(_cursorIndexOfRevision);
        _result.isPublic = _cursor.getInt(_cursorIndexOfIsPublic) != 0;
        _result.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
        _result.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
        _result.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
        _result.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
          _result.trackSetFilename = null;
        } else {
          _result.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
        }
        final String _tmpPreviewShotFilename;
        if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
          _tmpPreviewShotFilename = null;
        } else {
          _tmpPreviewShotFilename = _cursor.getString(_cursorIndexOfPreviewShotFilename);
        }
        _result.setPreviewShotFilename(_tmpPreviewShotFilename);
        _result.length = _cursor.getFloat(_cursorIndexOfLength);
        _result.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
        _result.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
        _result.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
        _result.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
        _result.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
        _result.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
        _result.camSettings = _tmpCamSettings;
      } else {
        // A caller must check for null before using the result when the id may not exist.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released here because this blocking query runs only once.
      _statement.release();
    }
  }

  @Override
  public LiveData<Integer> count() {
    // COUNT(*) returns one row per run, so the emitted value follows every insert and delete on
    // Project.
    final String _sql = "SELECT COUNT(*) FROM Project";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Observes the same table as the list queries and reruns with them.
    return __db.getInvalidationTracker().createLiveData(new String[]{"Project"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // Reads column 0, the only column the COUNT query returns.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // Boxed into Integer, the element type of the LiveData.
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released at finalization, like the other observable reads.
        _statement.release();
      }
    });
  }

  @Override
  public boolean isListenerActive(final int id, final long nowMinusThreshold) {
    // True when lastListenerActiveTimestamp is strictly greater than nowMinusThreshold. Example:
    // now 10000 with a 3000 threshold gives 7000; a stored 8000 makes 7000 < 8000 true, while a
    // stored 7000 or 6000 returns false. A NULL timestamp makes the comparison NULL, so the CASE
    // yields 0. BIT is not a SQLite type name; its affinity is NUMERIC, so the 1 or 0 stays an
    // integer.
    final String _sql = "SELECT CAST((CASE WHEN ? < lastListenerActiveTimestamp THEN 1 ELSE 0 END) AS BIT) FROM Project WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // The threshold is bound first because it is the first placeholder, inside the CASE; the id is
    // second, in WHERE.
    _statement.bindLong(_argIndex, nowMinusThreshold);
    _argIndex = 2;
    _statement.bindLong(_argIndex, id);
    // Blocking one-shot query with no table observation; each call reads the current timestamp
    // once.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      // No row for the id reads as not active rather than throwing.
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // Column 0 holds the CASE result; != 0 turns the stored 1 or 0 into the boolean.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      // Cursor and query are released on every path, including when the lookup throws.
      _statement.release();
    }
  }

  // No type converters are needed: every column above maps directly to a primitive or String
  // field, or to the flattened CamSettings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

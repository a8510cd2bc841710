/*
 * Backs OfflineRegionDao with Room statements on a RoomDatabase. The constructor prepares an
 * insert adapter, delete and update adapters matched on regionId, and one shared UPDATE per flag.
 * Each write begins a transaction, runs one statement, marks success and ends the transaction in a
 * finally block, so an exception rolls it back. Reads bind the id into a pooled RoomSQLiteQuery,
 * read the first cursor row, then close the cursor and release the query in finally. upsert in the
 * base class drives get, insert and update here.
 */
package com.lorriro.sketchatrack.database.entities.offlineregions;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OfflineRegionDao_Impl extends OfflineRegionDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineRegion> __insertionAdapterOfOfflineRegion;

  // Matches only on regionId; the other fields of the object passed to delete are ignored.
  private final EntityDeletionOrUpdateAdapter<OfflineRegion> __deletionAdapterOfOfflineRegion;

  private final EntityDeletionOrUpdateAdapter<OfflineRegion> __updateAdapterOfOfflineRegion;

  // One reusable statement per flag; callers acquire it and must release it after use.
  private final SharedSQLiteStatement __preparedStmtOfSetConsumedTiles;

  private final SharedSQLiteStatement __preparedStmtOfSetHandledError;

  public OfflineRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineRegion = new EntityInsertionAdapter<OfflineRegion>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes inserting an existing regionId throw on the primary key; upsert avoids
        // this by calling get first.
        return "INSERT OR ABORT INTO `OfflineRegion` (`regionId`,`regionName`,`consumedTiles`,`handledError`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineRegion value) {
        // regionId is declared non-null, yet a null still binds as SQL NULL rather than failing
        // here.
        if (value.regionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.regionId);
        }
        if (value.regionName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.regionName);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0, and get reads any nonzero value as true.
        _tmp = value.consumedTiles ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.handledError ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
      }
    };
    this.__deletionAdapterOfOfflineRegion = new EntityDeletionOrUpdateAdapter<OfflineRegion>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `OfflineRegion` WHERE `regionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineRegion value) {
        if (value.regionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.regionId);
        }
      }
    };
    this.__updateAdapterOfOfflineRegion = new EntityDeletionOrUpdateAdapter<OfflineRegion>(__db) {
      @Override
      public String createQuery() {
        // regionId is both set and matched, and both placeholders take the object's own id, so
        // this statement never changes a key.
        return "UPDATE OR ABORT `OfflineRegion` SET `regionId` = ?,`regionName` = ?,`consumedTiles` = ?,`handledError` = ? WHERE `regionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineRegion value) {
        if (value.regionId == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.regionId);
        }
        if (value.regionName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.regionName);
        }
        final int _tmp;
        _tmp = value.consumedTiles ? 1 : 0;
        stmt.bindLong(3, _tmp);
        final int _tmp_1;
        _tmp_1 = value.handledError ? 1 : 0;
        stmt.bindLong(4, _tmp_1);
        // Placeholder 5 is the WHERE key: updating an object with id "a" touches only the row
        // whose regionId is "a".
        if (value.regionId == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.regionId);
        }
      }
    };
    this.__preparedStmtOfSetConsumedTiles = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE OfflineRegion SET consumedTiles = 1 WHERE regionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetHandledError = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE OfflineRegion SET handledError = 1 WHERE regionId = ?";
        return _query;
      }
    };
  }

  @Override
  long insert(final OfflineRegion offlineRegion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfOfflineRegion.insertAndReturnId(offlineRegion);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final OfflineRegion offlineRegion) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The affected count is dropped, so deleting a region that has no row is not an error.
      __deletionAdapterOfOfflineRegion.handle(offlineRegion);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int update(final OfflineRegion offlineRegion) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns rows changed, 0 when no row has that regionId.
      _total +=__updateAdapterOfOfflineRegion.handle(offlineRegion);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int setConsumedTiles(final String regionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetConsumedTiles.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and regionId = NULL matches no row in SQL, so the result is 0.
    if (regionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, regionId);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete gives the affected count: 1 if the region exists, 0 otherwise.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released after endTransaction, even on failure, so the shared statement is always given
      // back.
      __preparedStmtOfSetConsumedTiles.release(_stmt);
    }
  }

  @Override
  public int setHandledError(final String regionId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetHandledError.acquire();
    int _argIndex = 1;
    if (regionId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, regionId);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetHandledError.release(_stmt);
    }
  }

  @Override
  public OfflineRegion get(final String regionId) {
    final String _sql = "SELECT * FROM OfflineRegion WHERE regionId = ?";
    // Pooled query with one argument slot; it is released in the finally block below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRegionId = CursorUtil.getColumnIndexOrThrow(_cursor, "regionId");
      final int _cursorIndexOfRegionName = CursorUtil.getColumnIndexOrThrow(_cursor, "regionName");
      final int _cursorIndexOfConsumedTiles = CursorUtil.getColumnIndexOrThrow(_cursor, "consumedTiles");
      final int _cursorIndexOfHandledError = CursorUtil.getColumnIndexOrThrow(_cursor, "handledError");
      final OfflineRegion _result;
      // regionId is the primary key, so at most one row matches; no row gives null, which upsert
      // treats as the cue to insert.
      if(_cursor.moveToFirst()) {
        final String _tmpRegionId;
        if (_cursor.isNull(_cursorIndexOfRegionId)) {
          _tmpRegionId = null;
        } else {
          _tmpRegionId = _cursor.getString(_cursorIndexOfRegionId);
        }
        final String _tmpRegionName;
        if (_cursor.isNull(_cursorIndexOfRegionName)) {
          _tmpRegionName = null;
        } else {
          _tmpRegionName = _cursor.getString(_cursorIndexOfRegionName);
        }
        // The constructor takes only the id and name, so both flags are assigned from their
        // columns afterwards.
        _result = new OfflineRegion(_tmpRegionId,_tmpRegionName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfConsumedTiles);
        _result.consumedTiles = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfHandledError);
        _result.handledError = _tmp_1 != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor closes, in finally, so the pooled query returns on exceptions
      // too.
      _statement.release();
    }
  }

  @Override
  public boolean isConsumedTiles(final String regionId) {
    // The CASE always yields one row. SQLite has no BIT type and casts with numeric affinity, so
    // the value stays 1 or 0.
    final String _sql = "SELECT CASE WHEN EXISTS (SELECT * FROM OfflineRegion WHERE regionId = ? AND consumedTiles = 1) THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        // The result has one unnamed column, so it is read by index 0.
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        // Fallback only: the CASE query always returns a row, so a missing region reaches the 0
        // branch of the SQL instead.
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public boolean isHandledError(final String regionId) {
    // Same shape as isConsumedTiles, testing handledError instead.
    final String _sql = "SELECT CASE WHEN EXISTS (SELECT * FROM OfflineRegion WHERE regionId = ? AND handledError = 1) THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (regionId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, regionId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if(_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because all columns map to String or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

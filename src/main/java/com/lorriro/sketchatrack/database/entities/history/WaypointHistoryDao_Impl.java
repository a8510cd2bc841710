/*
 * Maps WaypointHistory objects to and from the WaypointHistory table. insert binds each field
 * through a reusable adapter inside a transaction. Each of the three read methods runs one query,
 * reads at most the first row into a new WaypointHistory and returns null when nothing matches.
 * The read methods repeat the same column-to-field mapping, so a change to the table's columns has
 * to be made in each of them and in the adapter's bind.
 */
package com.lorriro.sketchatrack.database.entities.history;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class WaypointHistoryDao_Impl implements WaypointHistoryDao {
  private final RoomDatabase __db;

  // Holds the compiled INSERT OR REPLACE statement and the field binding that insert uses.
  private final EntityInsertionAdapter<WaypointHistory> __insertionAdapterOfWaypointHistory;

  public WaypointHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWaypointHistory = new EntityInsertionAdapter<WaypointHistory>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE removes any row with the same key before inserting, so every column is
        // overwritten; a caller that wants to keep an older usageScore must put it into the object
        // first.
        return "INSERT OR REPLACE INTO `WaypointHistory` (`key`,`usageScore`,`lastUsedColor`,`lastUsedTimeStamp`,`premium`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WaypointHistory value) {
        if (value.key == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.key);
        }
        stmt.bindLong(2, value.usageScore);
        if (value.lastUsedColor == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.lastUsedColor);
        }
        stmt.bindLong(4, value.lastUsedTimeStamp);
        final int _tmp;
        // premium is stored as 1 or 0, which is the value the premium = 0 filter in
        // getLatestUsedExcludePremium compares against.
        _tmp = value.premium ? 1 : 0;
        stmt.bindLong(5, _tmp);
      }
    };
  }

  @Override
  public long insert(final WaypointHistory waypointHistory) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the written row, also when that row replaced an existing one.
      long _result = __insertionAdapterOfWaypointHistory.insertAndReturnId(waypointHistory);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public WaypointHistory get(final String key) {
    final String _sql = "SELECT * FROM WaypointHistory WHERE `key` = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, and key = NULL matches no row, so the method then returns null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name and throw if a column is missing, so the mapping
      // below does not depend on the column order of SELECT *.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfUsageScore = CursorUtil.getColumnIndexOrThrow(_cursor, "usageScore");
      final int _cursorIndexOfLastUsedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedColor");
      final int _cursorIndexOfLastUsedTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTimeStamp");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final WaypointHistory _result;
      // key is the primary key, so at most one row can match here.
      if (_cursor.moveToFirst()) {
        _result = new WaypointHistory();
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        _result.usageScore = _cursor.getInt(_cursorIndexOfUsageScore);
        if (_cursor.isNull(_cursorIndexOfLastUsedColor)) {
          _result.lastUsedColor = null;
        } else {
          _result.lastUsedColor = _cursor.getString(_cursorIndexOfLastUsedColor);
        }
        // The timestamp is read with getLong, so epoch values beyond the int range are kept
        // intact.
        _result.lastUsedTimeStamp = _cursor.getLong(_cursorIndexOfLastUsedTimeStamp);
        final int _tmp;
        // Any nonzero stored value reads back as true.
        _tmp = _cursor.getInt(_cursorIndexOfPremium);
        _result.premium = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WaypointHistory getLatestUsed() {
    // Sorts newest first and keeps one row; for example, rows with timestamps 100 and 250 give the
    // 250 row, and an empty table gives null. When two rows share the newest timestamp, the query
    // does not fix which one comes back.
    final String _sql = "SELECT * FROM WaypointHistory ORDER BY lastUsedTimeStamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfUsageScore = CursorUtil.getColumnIndexOrThrow(_cursor, "usageScore");
      final int _cursorIndexOfLastUsedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedColor");
      final int _cursorIndexOfLastUsedTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTimeStamp");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final WaypointHistory _result;
      if (_cursor.moveToFirst()) {
        _result = new WaypointHistory();
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        _result.usageScore = _cursor.getInt(_cursorIndexOfUsageScore);
        if (_cursor.isNull(_cursorIndexOfLastUsedColor)) {
          _result.lastUsedColor = null;
        } else {
          _result.lastUsedColor = _cursor.getString(_cursorIndexOfLastUsedColor);
        }
        _result.lastUsedTimeStamp = _cursor.getLong(_cursorIndexOfLastUsedTimeStamp);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPremium);
        _result.premium = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the pooled query are released even when reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public WaypointHistory getLatestUsedExcludePremium() {
    // Same as getLatestUsed, but premium rows are dropped first: with A at 300 marked premium and
    // B at 200 not, getLatestUsed returns A and this method returns B. If every row is premium, it
    // returns null.
    final String _sql = "SELECT * FROM WaypointHistory WHERE premium = 0 ORDER BY lastUsedTimeStamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfUsageScore = CursorUtil.getColumnIndexOrThrow(_cursor, "usageScore");
      final int _cursorIndexOfLastUsedColor = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedColor");
      final int _cursorIndexOfLastUsedTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUsedTimeStamp");
      final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "premium");
      final WaypointHistory _result;
      if (_cursor.moveToFirst()) {
        _result = new WaypointHistory();
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _result.key = null;
        } else {
          _result.key = _cursor.getString(_cursorIndexOfKey);
        }
        _result.usageScore = _cursor.getInt(_cursorIndexOfUsageScore);
        if (_cursor.isNull(_cursorIndexOfLastUsedColor)) {
          _result.lastUsedColor = null;
        } else {
          _result.lastUsedColor = _cursor.getString(_cursorIndexOfLastUsedColor);
        }
        _result.lastUsedTimeStamp = _cursor.getLong(_cursorIndexOfLastUsedTimeStamp);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfPremium);
        _result.premium = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns an empty list, as every field here maps straight to a column type without a type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

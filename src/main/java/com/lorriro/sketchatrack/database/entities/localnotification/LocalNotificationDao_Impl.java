/*
 * Implements LocalNotificationDao against a RoomDatabase, reusing one insert adapter and one
 * shared delete statement that the constructor builds. Both writes run inside a transaction that
 * is marked successful only after the statement returns. If the statement throws,
 * setTransactionSuccessful is skipped and endTransaction in the finally block rolls the change
 * back. getAllAfter binds its time once and hands a mapping callable to the invalidation tracker,
 * which reruns it whenever the LocalNotification table changes while the LiveData is observed.
 */
package com.lorriro.sketchatrack.database.entities.localnotification;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class LocalNotificationDao_Impl implements LocalNotificationDao {
  private final RoomDatabase __db;

  // Binds a LocalNotification's eight fields in column order into the INSERT; built once and
  // reused by every insert call.
  private final EntityInsertionAdapter<LocalNotification> __insertionAdapterOfLocalNotification;

  // Reused DELETE: acquire lends it out and release must follow, as deleteBefore does in its
  // finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteBefore;

  public LocalNotificationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalNotification = new EntityInsertionAdapter<LocalNotification>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite picks the next key: a new
        // LocalNotification keeps its default id 0 and may get, say, 7. A nonzero id is inserted
        // as given, and OR ABORT makes a clash with an existing id throw.
        return "INSERT OR ABORT INTO `LocalNotification` (`id`,`title`,`msg`,`channelId`,`action`,`requestCode`,`silent`,`timeInMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalNotification value) {
        // Placeholder indexes 1 to 8 follow the column list in createQuery, so changing one
        // without the other mixes up fields.
        stmt.bindLong(1, value.id);
        if (value.title == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.title);
        }
        if (value.msg == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.msg);
        }
        if (value.channelId == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.channelId);
        }
        if (value.action == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.action);
        }
        stmt.bindLong(6, value.requestCode);
        final int _tmp;
        // The boolean is stored as 1 or 0; getAllAfter reads any nonzero value back as true.
        _tmp = value.silent ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.timeInMillis);
      }
    };
    this.__preparedStmtOfDeleteBefore = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM LocalNotification WHERE ? > timeInMillis";
        return _query;
      }
    };
  }

  @Override
  public long insert(final LocalNotification localNotification) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite used, so for an id of 0 this is the newly assigned key.
      long _result = __insertionAdapterOfLocalNotification.insertAndReturnId(localNotification);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBefore(final long timeInMillis) {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released after it ends, even on failure, so the shared
    // statement is always given back.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBefore.acquire();
    int _argIndex = 1;
    // Example: deleteBefore(1000) removes a row at 999 but keeps one at exactly 1000.
    _stmt.bindLong(_argIndex, timeInMillis);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBefore.release(_stmt);
    }
  }

  @Override
  public LiveData<List<LocalNotification>> getAllAfter(final long timeInMillis) {
    final String _sql = "SELECT * FROM LocalNotification WHERE ? < timeInMillis";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, timeInMillis);
    // The table list tells the tracker which changes rerun the callable; false means each run is
    // not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"LocalNotification"}, false, new Callable<List<LocalNotification>>() {
      @Override
      public List<LocalNotification> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name on each run, so their order in SELECT * does not matter;
          // a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "msg");
          final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
          final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
          final int _cursorIndexOfRequestCode = CursorUtil.getColumnIndexOrThrow(_cursor, "requestCode");
          final int _cursorIndexOfSilent = CursorUtil.getColumnIndexOrThrow(_cursor, "silent");
          final int _cursorIndexOfTimeInMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "timeInMillis");
          // With no matching rows the LiveData receives an empty list, not null.
          final List<LocalNotification> _result = new ArrayList<LocalNotification>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final LocalNotification _item;
            _item = new LocalNotification();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(_cursorIndexOfTitle);
            }
            if (_cursor.isNull(_cursorIndexOfMsg)) {
              _item.msg = null;
            } else {
              _item.msg = _cursor.getString(_cursorIndexOfMsg);
            }
            if (_cursor.isNull(_cursorIndexOfChannelId)) {
              _item.channelId = null;
            } else {
              _item.channelId = _cursor.getString(_cursorIndexOfChannelId);
            }
            if (_cursor.isNull(_cursorIndexOfAction)) {
              _item.action = null;
            } else {
              _item.action = _cursor.getString(_cursorIndexOfAction);
            }
            _item.requestCode = _cursor.getInt(_cursorIndexOfRequestCode);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSilent);
            _item.silent = _tmp != 0;
            _item.timeInMillis = _cursor.getLong(_cursorIndexOfTimeInMillis);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the bound query must survive for later reruns.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when the callable is finalized, because every rerun reads
        // from it.
        _statement.release();
      }
    });
  }

  // Empty because every mapped field is a primitive or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

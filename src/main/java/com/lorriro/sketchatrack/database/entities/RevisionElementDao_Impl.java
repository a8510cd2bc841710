/*
 * Stores and reads per-project revision rows keyed by a UUID string, with each method running one
 * SQL statement against the RoomDatabase held in __db. The insert path runs a reusable insertion
 * adapter over a whole list inside one transaction. The update path borrows a shared prepared
 * statement and has to hand it back afterwards. The lookup reads at most one row into a new
 * RevisionElement.
 */
package com.lorriro.sketchatrack.database.entities;

import android.database.Cursor;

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
public final class RevisionElementDao_Impl extends RevisionElementDao {
  private final RoomDatabase __db;

  // Builds the INSERT statement once and binds each RevisionElement into it; insert uses it for
  // every row of the list.
  private final EntityInsertionAdapter<RevisionElement> __insertionAdapterOfRevisionElement;

  // One compiled UPDATE that updateRevision acquires and releases on each call, so the statement
  // is reused instead of being prepared every time.
  private final SharedSQLiteStatement __preparedStmtOfUpdateRevision;

  public RevisionElementDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRevisionElement = new EntityInsertionAdapter<RevisionElement>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a fresh key, while a nonzero
        // id such as 7 is written as given; OR IGNORE skips a row that breaks a constraint instead
        // of failing the batch.
        return "INSERT OR IGNORE INTO `RevisionElement` (`id`,`projectId`,`uuid`,`revision`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RevisionElement value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.projectId);
        if (value.uuid == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.uuid);
        }
        stmt.bindLong(4, value.revision);
      }
    };
    this.__preparedStmtOfUpdateRevision = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE RevisionElement SET revision = ? WHERE projectId = ? AND uuid = ?";
        return _query;
      }
    };
  }

  @Override
  List<Long> insert(final List<RevisionElement> revisionElements) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Ids come back in list order, and a row skipped by OR IGNORE gives -1 in its slot; any
      // other error leaves setTransactionSuccessful uncalled, so endTransaction rolls back the
      // whole list.
      List<Long> _result = __insertionAdapterOfRevisionElement.insertAndReturnIdsList(revisionElements);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  int updateRevision(final long projectId, final String uuid, final long revision) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateRevision.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, revision);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, projectId);
    _argIndex = 3;
    // A null uuid is bound as NULL, and because uuid = NULL is never true in SQL, the update then
    // changes no rows and returns 0.
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows changed, for example 2 if two rows share the same projectId and
      // uuid.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Sits in finally after endTransaction, so the shared statement goes back for reuse even
      // when the update throws.
      __preparedStmtOfUpdateRevision.release(_stmt);
    }
  }

  @Override
  public RevisionElement getByUUIDSync(final String uuid) {
    final String _sql = "SELECT * FROM RevisionElement WHERE uuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "revision");
      final RevisionElement _result;
      // Only the first matching row is read; with no match the method returns null.
      if (_cursor.moveToFirst()) {
        _result = new RevisionElement();
        _result.id = _cursor.getInt(_cursorIndexOfId);
        _result.projectId = _cursor.getInt(_cursorIndexOfProjectId);
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _result.uuid = null;
        } else {
          _result.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        _result.revision = _cursor.getInt(_cursorIndexOfRevision);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

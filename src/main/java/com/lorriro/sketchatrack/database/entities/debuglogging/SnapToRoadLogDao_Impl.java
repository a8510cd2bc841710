/*
 * Writes SnapToRoadLog rows to the database. The constructor prepares an insertion adapter that
 * maps each field onto one bound parameter, and insert runs that adapter for a single row inside
 * its own transaction.
 */
package com.lorriro.sketchatrack.database.entities.debuglogging;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SnapToRoadLogDao_Impl implements SnapToRoadLogDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SnapToRoadLog> __insertionAdapterOfSnapToRoadLog;

  public SnapToRoadLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSnapToRoadLog = new EntityInsertionAdapter<SnapToRoadLog>(__db) {
      @Override
      public String createQuery() {
        // An id of 0 becomes NULL through nullif so SQLite picks the key; OR ABORT makes a
        // conflict throw and undoes only this statement.
        return "INSERT OR ABORT INTO `SnapToRoadLog` (`id`,`loggingId`,`timestamp`,`timeOut`,`doMapMatching`,`mapViewIsNull`,`busy`,`reusedFeatures`,`candidatesCount`,`rawLatitude`,`rawLongitude`,`transformedLatitude`,`transformedLongitude`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SnapToRoadLog value) {
        stmt.bindLong(1, value.id);
        if (value.loggingId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.loggingId);
        }
        stmt.bindLong(3, value.timestamp);
        final int _tmp;
        // Booleans are stored as 1 or 0, since SQLite has no boolean column type.
        _tmp = value.timeOut ? 1 : 0;
        stmt.bindLong(4, _tmp);
        final int _tmp_1;
        _tmp_1 = value.doMapMatching ? 1 : 0;
        stmt.bindLong(5, _tmp_1);
        final int _tmp_2;
        _tmp_2 = value.mapViewIsNull ? 1 : 0;
        stmt.bindLong(6, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.busy ? 1 : 0;
        stmt.bindLong(7, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.reusedFeatures ? 1 : 0;
        stmt.bindLong(8, _tmp_4);
        stmt.bindLong(9, value.candidatesCount);
        // Doubles are bound as given, so the -1 starting values are stored unchanged when no
        // coordinate was set.
        stmt.bindDouble(10, value.rawLatitude);
        stmt.bindDouble(11, value.rawLongitude);
        stmt.bindDouble(12, value.transformedLatitude);
        stmt.bindDouble(13, value.transformedLongitude);
      }
    };
  }

  @Override
  public long insert(final SnapToRoadLog snapToRoadLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id of the new row; an abort throws instead, and the finally block then
      // ends the transaction without committing it.
      long _result = __insertionAdapterOfSnapToRoadLog.insertAndReturnId(snapToRoadLog);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

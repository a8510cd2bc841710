/*
 * Stores Action rows and their child ActionNode rows in two SQLite tables through Room, and reads
 * them back paired as ActionAndActionNodes. The constructor builds one prepared-statement adapter
 * per write kind; the insert, delete and update methods each run their adapter inside their own
 * transaction. insertSync runs the superclass's multi-step insert inside one transaction, so any
 * transactions opened by calls it makes nest within that one. Both reads select Action rows and
 * collect their ids. A second query then loads every ActionNode whose actionId is among those ids,
 * and each Action is paired with its node list. get returns a one-off list, while
 * getUnprocessedLocal returns LiveData that reruns whenever either table changes.
 */
package com.lorriro.sketchatrack.database.entities;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.lorriro.sketchatrack.database.converter.ElementTypeConverters;
import com.lorriro.sketchatrack.database.converter.ModeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each field below shares the one database, so every statement and transaction runs on the same
 * connection pool and invalidation tracker.
 */
@SuppressWarnings("unchecked")
public final class ActionAndActionsNodesDao_Impl extends ActionAndActionsNodesDao {
  /**
   * Every write and both relation reads bracket their work with beginTransaction/endTransaction on
   * this database, and it is marked successful only after the work completes.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR ABORT: a constraint conflict, such as an id already present, fails the statement and
   * the surrounding transaction instead of replacing the existing row.
   */
  private final EntityInsertionAdapter<Action> __insertionAdapterOfAction;

  private final EntityInsertionAdapter<ActionNode> __insertionAdapterOfActionNode;

  private final EntityDeletionOrUpdateAdapter<Action> __deletionAdapterOfAction;

  private final EntityDeletionOrUpdateAdapter<ActionNode> __deletionAdapterOfActionNode;

  private final EntityDeletionOrUpdateAdapter<Action> __updateAdapterOfAction;

  /**
   * The adapters are built once here and kept in final fields, so their SQL is not rebuilt on
   * every call.
   */
  public ActionAndActionsNodesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAction = new EntityInsertionAdapter<Action>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which makes SQLite assign a new row id; any
        // nonzero id is inserted as given. The column order here must match the bind positions 1
        // to 16 below.
        return "INSERT OR ABORT INTO `Action` (`id`,`projectId`,`mode`,`elementType`,`elementUUID`,`revisionElementUUID`,`pushedToCloud`,`storedToLocal`,`processedLocal`,`color`,`text`,`count`,`sort`,`latitude`,`longitude`,`radius`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Action value) {
        // Bind positions follow the column list exactly. Booleans are stored as 1 or 0, and the
        // nested closest point is flattened into the latitude, longitude and radius columns.
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.projectId);
        final String _tmp;
        // The mode enum is stored as the converter's string, and a null string from the converter
        // becomes a SQL NULL.
        _tmp = ModeConverters.stringFromMode(value.mode);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = ElementTypeConverters.stringFromElementType(value.elementType);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.elementUUID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.elementUUID);
        }
        if (value.revisionElementUUID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.revisionElementUUID);
        }
        final int _tmp_2;
        // pushedToCloud, storedToLocal and processedLocal become 1 or 0 so that the boolean
        // filters in get and getUnprocessedLocal can compare against integers.
        _tmp_2 = value.pushedToCloud ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.storedToLocal ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.processedLocal ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        stmt.bindLong(10, value.color);
        if (value.text == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.text);
        }
        stmt.bindLong(12, value.count);
        stmt.bindLong(13, value.sort);
        // A null closest point writes NULL to all three columns. The read side restores null only
        // when all three are NULL, so writing all or none keeps the two sides consistent.
        final ActionClosestPoint _tmpActionClosestPoint = value.actionClosestPoint;
        if (_tmpActionClosestPoint != null) {
          stmt.bindDouble(14, _tmpActionClosestPoint.latitude);
          stmt.bindDouble(15, _tmpActionClosestPoint.longitude);
          stmt.bindDouble(16, _tmpActionClosestPoint.radius);
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
      }
    };
    this.__insertionAdapterOfActionNode = new EntityInsertionAdapter<ActionNode>(__db) {
      @Override
      public String createQuery() {
        // The same nullif trick applies here: an ActionNode with id 0 receives a fresh row id, and
        // actionId links it to its parent Action.
        return "INSERT OR ABORT INTO `ActionNode` (`id`,`actionId`,`sort`,`latitude`,`longitude`,`time`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionNode value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.actionId);
        stmt.bindLong(3, value.sort);
        stmt.bindDouble(4, value.latitude);
        stmt.bindDouble(5, value.longitude);
        // time is kept as text, and a null value stays NULL.
        if (value.time == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.time);
        }
      }
    };
    this.__deletionAdapterOfAction = new EntityDeletionOrUpdateAdapter<Action>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by id alone, and the other fields of the passed Action are ignored. An
        // Action whose id matches no stored row deletes nothing.
        return "DELETE FROM `Action` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Action value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__deletionAdapterOfActionNode = new EntityDeletionOrUpdateAdapter<ActionNode>(__db) {
      @Override
      public String createQuery() {
        // Nodes are deleted by their own id, and nothing in this class removes them when their
        // parent Action is deleted.
        return "DELETE FROM `ActionNode` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionNode value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__updateAdapterOfAction = new EntityDeletionOrUpdateAdapter<Action>(__db) {
      @Override
      public String createQuery() {
        // Every column is rewritten, including id, and the target row is found by the id bound at
        // position 17. Both values come from value.id, so the id itself never changes.
        return "UPDATE OR ABORT `Action` SET `id` = ?,`projectId` = ?,`mode` = ?,`elementType` = ?,`elementUUID` = ?,`revisionElementUUID` = ?,`pushedToCloud` = ?,`storedToLocal` = ?,`processedLocal` = ?,`color` = ?,`text` = ?,`count` = ?,`sort` = ?,`latitude` = ?,`longitude` = ?,`radius` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Action value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.projectId);
        final String _tmp;
        _tmp = ModeConverters.stringFromMode(value.mode);
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = ElementTypeConverters.stringFromElementType(value.elementType);
        if (_tmp_1 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_1);
        }
        if (value.elementUUID == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.elementUUID);
        }
        if (value.revisionElementUUID == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.revisionElementUUID);
        }
        final int _tmp_2;
        _tmp_2 = value.pushedToCloud ? 1 : 0;
        stmt.bindLong(7, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.storedToLocal ? 1 : 0;
        stmt.bindLong(8, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.processedLocal ? 1 : 0;
        stmt.bindLong(9, _tmp_4);
        stmt.bindLong(10, value.color);
        if (value.text == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.text);
        }
        stmt.bindLong(12, value.count);
        stmt.bindLong(13, value.sort);
        final ActionClosestPoint _tmpActionClosestPoint = value.actionClosestPoint;
        if (_tmpActionClosestPoint != null) {
          stmt.bindDouble(14, _tmpActionClosestPoint.latitude);
          stmt.bindDouble(15, _tmpActionClosestPoint.longitude);
          stmt.bindDouble(16, _tmpActionClosestPoint.radius);
        } else {
          stmt.bindNull(14);
          stmt.bindNull(15);
          stmt.bindNull(16);
        }
        // Position 17 feeds the WHERE clause. An Action whose id is not stored updates no row and
        // adds 0 to the count.
        stmt.bindLong(17, value.id);
      }
    };
  }

  @Override
  long insertAction(final Action action) {
    // Room's check that this blocking call is not made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId returns the row id that was written. For an Action with id 0, that is
      // the id SQLite just assigned. If the insert throws, endTransaction runs without the success
      // mark and rolls back.
      long _result = __insertionAdapterOfAction.insertAndReturnId(action);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void insertNodes(final List<ActionNode> actionNodes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes in under one transaction, so if any node fails under OR ABORT, none of
      // the nodes are kept.
      __insertionAdapterOfActionNode.insert(actionNodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteActions(final List<Action> actions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each Action is deleted by its id. handleMultiple's affected-row count is discarded here.
      __deletionAdapterOfAction.handleMultiple(actions);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  void deleteNodes(final List<ActionNode> actionNodes) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Nodes are deleted as a batch under one transaction, so a failure part way through rolls
      // back the deletes already done in this call.
      __deletionAdapterOfActionNode.handleMultiple(actionNodes);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateActions(final List<Action> actions) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // handleMultiple returns the number of rows actually changed. For example, three actions of
      // which one has no stored row give a result of 2.
      _total += __updateAdapterOfAction.handleMultiple(actions);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertSync(final ActionAndActionNodes actionAndActionNodes) {
    __db.beginTransaction();
    try {
      // Whatever the superclass's insertSync writes commits together when it returns normally, and
      // is rolled back if it throws, because success is marked only after it returns.
      long _result = super.insertSync(actionAndActionNodes);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ActionAndActionNodes> get(final boolean pushedToCloud, final boolean storedToLocal,
      final boolean processedLocal) {
    // An action is selected only if all three flags match exactly. Each flag is bound as 1 or 0,
    // matching how the insert stores them.
    final String _sql = "SELECT * FROM 'Action' WHERE pushedToCloud = ? AND storedToLocal = ? AND processedLocal = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp;
    _tmp = pushedToCloud ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = storedToLocal ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    final int _tmp_2;
    _tmp_2 = processedLocal ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_2);
    __db.assertNotSuspendingTransaction();
    // The Action query and the ActionNode query run in one transaction, so the nodes come from the
    // same state of the database as their parents.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // SELECT * depends on the table's current columns, so a missing column throws here rather
        // than returning wrong data later.
        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
        final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
        final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
        final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
        final int _cursorIndexOfElementUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "elementUUID");
        final int _cursorIndexOfRevisionElementUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "revisionElementUUID");
        final int _cursorIndexOfPushedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "pushedToCloud");
        final int _cursorIndexOfStoredToLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "storedToLocal");
        final int _cursorIndexOfProcessedLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "processedLocal");
        final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
        final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
        final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
        final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
        // First pass: each distinct non-null Action id becomes a key with an empty list. The
        // relation fetch fills these lists in place.
        final LongSparseArray<ArrayList<ActionNode>> _collectionNodes = new LongSparseArray<ArrayList<ActionNode>>();
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _key = _cursor.getLong(_cursorIndexOfId);
            ArrayList<ActionNode> _tmpNodesCollection = _collectionNodes.get(_key);
            if (_tmpNodesCollection == null) {
              _tmpNodesCollection = new ArrayList<ActionNode>();
              _collectionNodes.put(_key, _tmpNodesCollection);
            }
          }
        }
        // Rewinds to before the first row so that the second pass starts again at row 0.
        _cursor.moveToPosition(-1);
        // After this call, each list in _collectionNodes holds the nodes whose actionId equals its
        // key.
        __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_collectionNodes);
        final List<ActionAndActionNodes> _result = new ArrayList<ActionAndActionNodes>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final Action _item;
          // The Action is left null only when every one of its columns is NULL. A row with any
          // value set is always built.
          final boolean _tmpIsNull6 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfElementType) && _cursor.isNull(_cursorIndexOfElementUUID) && _cursor.isNull(_cursorIndexOfRevisionElementUUID) && _cursor.isNull(_cursorIndexOfPushedToCloud) && _cursor.isNull(_cursorIndexOfStoredToLocal) && _cursor.isNull(_cursorIndexOfProcessedLocal) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfCount) && _cursor.isNull(_cursorIndexOfSort) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius);
          if (_tmpIsNull6) {
            _item = null;
          } else {
            final ActionClosestPoint _tmpClosestPoint;
            // The closest point is restored as null only when all three columns are NULL,
            // mirroring the bind code, which writes all three or none.
            final boolean _tmpIsNull7 = _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius);
            if (_tmpIsNull7) {
              _tmpClosestPoint = null;
            } else {
              _tmpClosestPoint = new ActionClosestPoint();
              _tmpClosestPoint.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
              _tmpClosestPoint.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
              // radius is read back as a float, although it was bound with bindDouble.
              _tmpClosestPoint.radius = _cursor.getFloat(_cursorIndexOfRadius);
            }
            _item = new Action();
            // id and projectId are read as int here, while the id used as the relation key is read
            // as long.
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMode)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfMode);
            }
            // The converter receives null when the column is NULL, so it decides what a missing
            // mode becomes.
            _item.mode = ModeConverters.modeFromString(_tmp_3);
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfElementType)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfElementType);
            }
            _item.elementType = ElementTypeConverters.elementTypeFromString(_tmp_4);
            if (_cursor.isNull(_cursorIndexOfElementUUID)) {
              _item.elementUUID = null;
            } else {
              _item.elementUUID = _cursor.getString(_cursorIndexOfElementUUID);
            }
            if (_cursor.isNull(_cursorIndexOfRevisionElementUUID)) {
              _item.revisionElementUUID = null;
            } else {
              _item.revisionElementUUID = _cursor.getString(_cursorIndexOfRevisionElementUUID);
            }
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfPushedToCloud);
            // Any nonzero stored value reads back as true.
            _item.pushedToCloud = _tmp_5 != 0;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfStoredToLocal);
            _item.storedToLocal = _tmp_6 != 0;
            final int _tmp_7;
            _tmp_7 = _cursor.getInt(_cursorIndexOfProcessedLocal);
            _item.processedLocal = _tmp_7 != 0;
            _item.color = _cursor.getInt(_cursorIndexOfColor);
            if (_cursor.isNull(_cursorIndexOfText)) {
              _item.text = null;
            } else {
              _item.text = _cursor.getString(_cursorIndexOfText);
            }
            _item.count = _cursor.getInt(_cursorIndexOfCount);
            _item.sort = _cursor.getInt(_cursorIndexOfSort);
            _item.actionClosestPoint = _tmpClosestPoint;
          }
          // The node list is looked up by the same id key used in the first pass.
          ArrayList<ActionNode> _tmpNodesCollection_1 = null;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _key_1 = _cursor.getLong(_cursorIndexOfId);
            _tmpNodesCollection_1 = _collectionNodes.get(_key_1);
          }
          // A row with a NULL id has no entry in the map, so it gets an empty list; nodes is
          // therefore never null.
          if(_tmpNodesCollection_1 == null) {
              _tmpNodesCollection_1 = new ArrayList<ActionNode>();
          }
          final ActionAndActionNodes _tmpObject = new ActionAndActionNodes();
          _tmpObject.action = _item;
          _tmpObject.nodes = _tmpNodesCollection_1;
          _result.add(_tmpObject);
        }
        // Nothing was written, but marking success lets endTransaction commit rather than roll
        // back.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        // The pooled query object is released right away, because this statement runs only once.
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int getMaxSortSync() {
    // COALESCE turns the NULL that MAX returns on an empty table into 0. For example, sorts 3 and
    // 7 give 7, and no rows give 0.
    final String _sql = "SELECT COALESCE(MAX(sort),0) FROM 'Action'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // The aggregate always returns one row, so the 0 fallback is reached only if no row comes
      // back at all.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<ActionAndActionNodes>> getUnprocessedLocal(final int projectId) {
    // Selects the unprocessed actions of one project. processedLocal is compared with 0, matching
    // the 1/0 encoding used on insert.
    final String _sql = "SELECT * FROM 'Action' WHERE projectId = ? AND processedLocal = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, projectId);
    // The LiveData watches both tables, so any change to Action or ActionNode reruns the callable
    // and emits a fresh list. The true argument tells Room the computation runs inside a
    // transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"ActionNode",
        "Action"}, true, new Callable<List<ActionAndActionNodes>>() {
      @Override
      public List<ActionAndActionNodes> call() throws Exception {
        // Each rerun repeats the two-query, single-transaction read used in get, so parents and
        // nodes stay consistent.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfProjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "projectId");
            final int _cursorIndexOfMode = CursorUtil.getColumnIndexOrThrow(_cursor, "mode");
            final int _cursorIndexOfElementType = CursorUtil.getColumnIndexOrThrow(_cursor, "elementType");
            final int _cursorIndexOfElementUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "elementUUID");
            final int _cursorIndexOfRevisionElementUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "revisionElementUUID");
            final int _cursorIndexOfPushedToCloud = CursorUtil.getColumnIndexOrThrow(_cursor, "pushedToCloud");
            final int _cursorIndexOfStoredToLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "storedToLocal");
            final int _cursorIndexOfProcessedLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "processedLocal");
            final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
            final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
            final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
            final int _cursorIndexOfSort = CursorUtil.getColumnIndexOrThrow(_cursor, "sort");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "radius");
            // A fresh map is built on every rerun, so lists from an earlier emission are never
            // mutated.
            final LongSparseArray<ArrayList<ActionNode>> _collectionNodes = new LongSparseArray<ArrayList<ActionNode>>();
            while (_cursor.moveToNext()) {
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _key = _cursor.getLong(_cursorIndexOfId);
                ArrayList<ActionNode> _tmpNodesCollection = _collectionNodes.get(_key);
                if (_tmpNodesCollection == null) {
                  _tmpNodesCollection = new ArrayList<ActionNode>();
                  _collectionNodes.put(_key, _tmpNodesCollection);
                }
              }
            }
            _cursor.moveToPosition(-1);
            __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_collectionNodes);
            final List<ActionAndActionNodes> _result = new ArrayList<ActionAndActionNodes>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final Action _item;
              final boolean _tmpIsNull8 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfElementType) && _cursor.isNull(_cursorIndexOfElementUUID) && _cursor.isNull(_cursorIndexOfRevisionElementUUID) && _cursor.isNull(_cursorIndexOfPushedToCloud) && _cursor.isNull(_cursorIndexOfStoredToLocal) && _cursor.isNull(_cursorIndexOfProcessedLocal) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfCount) && _cursor.isNull(_cursorIndexOfSort) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius);
              if (_tmpIsNull8) {
                _item = null;
              } else {
                final ActionClosestPoint _tmpClosestPoint;
                final boolean _tmpIsNull9 = _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius);
                if (_tmpIsNull9) {
                  _tmpClosestPoint = null;
                } else {
                  _tmpClosestPoint = new ActionClosestPoint();
                  _tmpClosestPoint.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                  _tmpClosestPoint.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                  _tmpClosestPoint.radius = _cursor.getFloat(_cursorIndexOfRadius);
                }
                _item = new Action();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                _item.projectId = _cursor.getInt(_cursorIndexOfProjectId);
                final String _tmp_8;
                if (_cursor.isNull(_cursorIndexOfMode)) {
                  _tmp_8 = null;
                } else {
                  _tmp_8 = _cursor.getString(_cursorIndexOfMode);
                }
                _item.mode = ModeConverters.modeFromString(_tmp_8);
                final String _tmp_9;
                if (_cursor.isNull(_cursorIndexOfElementType)) {
                  _tmp_9 = null;
                } else {
                  _tmp_9 = _cursor.getString(_cursorIndexOfElementType);
                }
                _item.elementType = ElementTypeConverters.elementTypeFromString(_tmp_9);
                if (_cursor.isNull(_cursorIndexOfElementUUID)) {
                  _item.elementUUID = null;
                } else {
                  _item.elementUUID = _cursor.getString(_cursorIndexOfElementUUID);
                }
                if (_cursor.isNull(_cursorIndexOfRevisionElementUUID)) {
                  _item.revisionElementUUID = null;
                } else {
                  _item.revisionElementUUID = _cursor.getString(_cursorIndexOfRevisionElementUUID);
                }
                final int _tmp_10;
                _tmp_10 = _cursor.getInt(_cursorIndexOfPushedToCloud);
                _item.pushedToCloud = _tmp_10 != 0;
                final int _tmp_11;
                _tmp_11 = _cursor.getInt(_cursorIndexOfStoredToLocal);
                _item.storedToLocal = _tmp_11 != 0;
                final int _tmp_12;
                _tmp_12 = _cursor.getInt(_cursorIndexOfProcessedLocal);
                _item.processedLocal = _tmp_12 != 0;
                _item.color = _cursor.getInt(_cursorIndexOfColor);
                if (_cursor.isNull(_cursorIndexOfText)) {
                  _item.text = null;
                } else {
                  _item.text = _cursor.getString(_cursorIndexOfText);
                }
                _item.count = _cursor.getInt(_cursorIndexOfCount);
                _item.sort = _cursor.getInt(_cursorIndexOfSort);
                _item.actionClosestPoint = _tmpClosestPoint;
              }
              ArrayList<ActionNode> _tmpNodesCollection_1 = null;
              if (!_cursor.isNull(_cursorIndexOfId)) {
                final long _key_1 = _cursor.getLong(_cursorIndexOfId);
                _tmpNodesCollection_1 = _collectionNodes.get(_key_1);
              }
              if(_tmpNodesCollection_1 == null) {
                  _tmpNodesCollection_1 = new ArrayList<ActionNode>();
              }
              final ActionAndActionNodes _tmpObject = new ActionAndActionNodes();
              _tmpObject.action = _item;
              _tmpObject.nodes = _tmpNodesCollection_1;
              _result.add(_tmpObject);
            }
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed here. The statement is kept because every invalidation
            // reruns the callable with the same bound projectId.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when the callable itself is garbage-collected,
        // since it must stay valid for all reruns.
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    // The converters used here are called as static methods, so there is nothing to supply when
    // the database is built.
    return Collections.emptyList();
  }

  /**
   * Fills each list in _map with the ActionNode rows whose actionId equals that list's key. Key
   * sets larger than the bind-parameter limit are split into chunks and handled recursively. For
   * example, with a limit of 999, 2,500 keys run as chunks of 999, 999 and 502.
   */
  private void __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(
      final LongSparseArray<ArrayList<ActionNode>> _map) {
    // An empty map returns at once, which also avoids building an invalid IN () clause.
    if (_map.isEmpty()) {
      return;
    }
    // Split large key sets into batches that fit the SQLite bind parameter limit
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      LongSparseArray<ArrayList<ActionNode>> _tmpInnerMap = new LongSparseArray<ArrayList<ActionNode>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each chunk map holds the same list objects as _map, so nodes added during the recursive
        // call land in the caller's lists.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ActionNode>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial chunk, which is the 502 keys in the example above.
      if (_tmpIndex > 0) {
        __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The query has no ORDER BY, so within each list the nodes appear in whatever order SQLite
    // returns them, not by sort.
    _stringBuilder.append("SELECT `id`,`actionId`,`sort`,`latitude`,`longitude`,`time` FROM `ActionNode` WHERE `actionId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The keys are the query's only parameters, so the argument count equals the number of keys.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the actionId column is absent, the method returns quietly and every list stays empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "actionId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // These fixed indexes match the explicit column order of the SELECT above, so no lookups by
      // column name are needed.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfActionId = 1;
      final int _cursorIndexOfSort = 2;
      final int _cursorIndexOfLatitude = 3;
      final int _cursorIndexOfLongitude = 4;
      final int _cursorIndexOfTime = 5;
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          // A node whose actionId has no list in this map is skipped. In a batch, every returned
          // row matches one of the bound keys.
          final ArrayList<ActionNode> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final ActionNode _item_1;
            _item_1 = new ActionNode();
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.actionId = _cursor.getInt(_cursorIndexOfActionId);
            _item_1.sort = _cursor.getInt(_cursorIndexOfSort);
            _item_1.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item_1.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _item_1.time = null;
            } else {
              _item_1.time = _cursor.getString(_cursorIndexOfTime);
            }
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed on every exit, including the early return above. The statement from
      // acquire is not released in this method.
      _cursor.close();
    }
  }
}

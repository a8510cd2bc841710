/*
 * Loads one Project by id together with its Action rows, each carrying its ActionNode rows, and
 * its RevisionElement rows, and returns them as a ProjectAndRelations. get runs inside one
 * transaction and reads the project cursor twice. The first pass registers an empty list per
 * project id in LongSparseArray maps. The fetch helpers then fill those same list objects in place
 * with IN queries built from the map keys. The second read maps the first row and attaches the
 * filled lists. The Action helper repeats this two-pass pattern one level down to attach
 * ActionNode lists to each Action, and every helper splits key sets larger than
 * RoomDatabase.MAX_BIND_PARAMETER_CNT into chunks by calling itself.
 */
package com.lorriro.sketchatrack.database.entities;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.lorriro.sketchatrack.database.converter.ElementTypeConverters;
import com.lorriro.sketchatrack.database.converter.ModeConverters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ProjectAndRelationsDao_Impl implements ProjectAndRelationsDao {
  /**
   * Every query and the transaction in this class go through this database.
   */
  private final RoomDatabase __db;

  public ProjectAndRelationsDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
  }

  /**
   * Returns null when no Project row has this id; otherwise a ProjectAndRelations whose actions
   * and elements lists are never null, only empty when nothing matches. Example: a project with
   * two actions and no revision elements yields actions of size 2 and an empty elements list.
   */
  @Override
  public ProjectAndRelations get(final int id) {
    final String _sql = "SELECT * FROM Project WHERE id = ?";
    // The pooled statement is sized for exactly one bind argument, the id, bound at index 1
    // because SQLite bind indices start at 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The project query and every relation query below run in this one transaction, so they all
    // see one consistent database state.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        // Each index lookup throws if SELECT * did not return that column, so a table missing any
        // Project column fails here rather than producing a partly filled object.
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
        // Both maps go from project id to the list that the helper queries will fill; the lists
        // put here are the same objects later attached to the result.
        final LongSparseArray<ArrayList<ActionAndActionNodes>> _collectionActions = new LongSparseArray<ArrayList<ActionAndActionNodes>>();
        final LongSparseArray<ArrayList<RevisionElement>> _collectionElements = new LongSparseArray<ArrayList<RevisionElement>>();
        // First pass: registers one list per distinct non-null id; a row repeating an id finds its
        // list already present and adds nothing, and a NULL id registers nothing.
        while (_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
            ArrayList<ActionAndActionNodes> _tmpActionsCollection = _collectionActions.get(_tmpKey);
            if (_tmpActionsCollection == null) {
              _tmpActionsCollection = new ArrayList<ActionAndActionNodes>();
              _collectionActions.put(_tmpKey, _tmpActionsCollection);
            }
          }
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_1 = _cursor.getLong(_cursorIndexOfId);
            ArrayList<RevisionElement> _tmpElementsCollection = _collectionElements.get(_tmpKey_1);
            if (_tmpElementsCollection == null) {
              _tmpElementsCollection = new ArrayList<RevisionElement>();
              _collectionElements.put(_tmpKey_1, _tmpElementsCollection);
            }
          }
        }
        // Returns the cursor to before its first row ahead of the second read below.
        _cursor.moveToPosition(-1);
        // Actions, with their nodes, are loaded before elements, and both helpers add into the
        // lists held by the maps, so the lists are complete by the time the first row is mapped.
        __fetchRelationshipActionAscomLorriroSketchatrackDatabaseEntitiesActionAndActionNodes(_collectionActions);
        __fetchRelationshipRevisionElementAscomLorriroSketchatrackDatabaseEntitiesRevisionElement(_collectionElements);
        final ProjectAndRelations _result;
        // Only the first row is turned into a result; if the query returned no row the method
        // returns null rather than an empty wrapper.
        if (_cursor.moveToFirst()) {
          final Project _tmpProject;
          final ArrayList<ActionAndActionNodes> _tmpActionsCollection_1;
          final ArrayList<RevisionElement> _tmpElementsCollection_1;
          // Project becomes null only when all 24 columns read above are NULL; the wrapper is
          // still built and still gets its lists.
          if (_cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfParseId) && _cursor.isNull(_cursorIndexOfParseUser) && _cursor.isNull(_cursorIndexOfRevision) && _cursor.isNull(_cursorIndexOfIsPublic) && _cursor.isNull(_cursorIndexOfCreatedTimestamp) && _cursor.isNull(_cursorIndexOfLastOpenedTimestamp) && _cursor.isNull(_cursorIndexOfLastModifiedTimestamp) && _cursor.isNull(_cursorIndexOfLastPreviewShotTimestamp) && _cursor.isNull(_cursorIndexOfName) && _cursor.isNull(_cursorIndexOfTrackSetFilename) && _cursor.isNull(_cursorIndexOfPreviewShotFilename) && _cursor.isNull(_cursorIndexOfLength) && _cursor.isNull(_cursorIndexOfAccumulatedUp) && _cursor.isNull(_cursorIndexOfAccumulatedDown) && _cursor.isNull(_cursorIndexOfTracksCount) && _cursor.isNull(_cursorIndexOfActiveTrackId) && _cursor.isNull(_cursorIndexOfLastListenerActiveTimestamp) && _cursor.isNull(_cursorIndexOfTrackSetFileLockedByPID) && _cursor.isNull(_cursorIndexOfCamLatitude) && _cursor.isNull(_cursorIndexOfCamLongitude) && _cursor.isNull(_cursorIndexOfCamBearing) && _cursor.isNull(_cursorIndexOfCamTilt) && _cursor.isNull(_cursorIndexOfCamZoom)) {
            _tmpProject = null;
          } else {
            final Project _tmpProject_off1;
            final CamSettings _tmpCamSettings;
            // The five camera columns form an embedded CamSettings that stays null only when all
            // five are NULL; if any one has a value, all five are read with getFloat.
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
            _tmpProject_off1 = new Project();
            _tmpProject_off1.id = _cursor.getInt(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfParseId)) {
              _tmpProject_off1.parseId = null;
            } else {
              _tmpProject_off1.parseId = _cursor.getString(_cursorIndexOfParseId);
            }
            if (_cursor.isNull(_cursorIndexOfParseUser)) {
              _tmpProject_off1.parseUser = null;
            } else {
              _tmpProject_off1.parseUser = _cursor.getString(_cursorIndexOfParseUser);
            }
            _tmpProject_off1.revision = _cursor.getInt(_cursorIndexOfRevision);
            final int _tmp;
            // isPublic is stored as an integer: 0 maps to false and any other value, such as 1 or
            // -1, maps to true.
            _tmp = _cursor.getInt(_cursorIndexOfIsPublic);
            _tmpProject_off1.isPublic = _tmp != 0;
            _tmpProject_off1.createdTimestamp = _cursor.getLong(_cursorIndexOfCreatedTimestamp);
            _tmpProject_off1.lastOpenedTimestamp = _cursor.getLong(_cursorIndexOfLastOpenedTimestamp);
            _tmpProject_off1.lastModifiedTimestamp = _cursor.getLong(_cursorIndexOfLastModifiedTimestamp);
            _tmpProject_off1.lastPreviewShotTimestamp = _cursor.getLong(_cursorIndexOfLastPreviewShotTimestamp);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpProject_off1.name = null;
            } else {
              _tmpProject_off1.name = _cursor.getString(_cursorIndexOfName);
            }
            if (_cursor.isNull(_cursorIndexOfTrackSetFilename)) {
              _tmpProject_off1.trackSetFilename = null;
            } else {
              _tmpProject_off1.trackSetFilename = _cursor.getString(_cursorIndexOfTrackSetFilename);
            }
            if (_cursor.isNull(_cursorIndexOfPreviewShotFilename)) {
              // Unlike the other columns, the preview shot filename is assigned through
              // setPreviewShotFilename, so whatever that setter does also runs on load.
              _tmpProject_off1.setPreviewShotFilename(null);
            } else {
              _tmpProject_off1.setPreviewShotFilename(_cursor.getString(_cursorIndexOfPreviewShotFilename));
            }
            _tmpProject_off1.length = _cursor.getFloat(_cursorIndexOfLength);
            _tmpProject_off1.accumulatedUp = _cursor.getInt(_cursorIndexOfAccumulatedUp);
            _tmpProject_off1.accumulatedDown = _cursor.getInt(_cursorIndexOfAccumulatedDown);
            _tmpProject_off1.tracksCount = _cursor.getInt(_cursorIndexOfTracksCount);
            _tmpProject_off1.activeTrackId = _cursor.getInt(_cursorIndexOfActiveTrackId);
            _tmpProject_off1.lastListenerActiveTimestamp = _cursor.getLong(_cursorIndexOfLastListenerActiveTimestamp);
            _tmpProject_off1.trackSetFileLockedByPID = _cursor.getInt(_cursorIndexOfTrackSetFileLockedByPID);
            // camSettings is attached last and may be null, as decided above.
            _tmpProject_off1.camSettings = _tmpCamSettings;
            _tmpProject = _tmpProject_off1;
          }
          // The list is looked up again by this row's id; a NULL id or a missing entry falls back
          // to a fresh empty list, so actions is never null.
          final ArrayList<ActionAndActionNodes> _tmpActionsCollection_off1;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId);
            _tmpActionsCollection_off1 = _collectionActions.get(_tmpKey_2);
          } else {
            _tmpActionsCollection_off1 = null;
          }
          final ArrayList<ActionAndActionNodes> _tmpActionsCollection_item;
          if (_tmpActionsCollection_off1 == null) {
            _tmpActionsCollection_item = new ArrayList<ActionAndActionNodes>();
          } else {
            _tmpActionsCollection_item = _tmpActionsCollection_off1;
          }
          _tmpActionsCollection_1 = _tmpActionsCollection_item;
          // Elements follow the same lookup and empty-list fallback as actions.
          final ArrayList<RevisionElement> _tmpElementsCollection_off1;
          if (!_cursor.isNull(_cursorIndexOfId)) {
            final long _tmpKey_3 = _cursor.getLong(_cursorIndexOfId);
            _tmpElementsCollection_off1 = _collectionElements.get(_tmpKey_3);
          } else {
            _tmpElementsCollection_off1 = null;
          }
          final ArrayList<RevisionElement> _tmpElementsCollection_item;
          if (_tmpElementsCollection_off1 == null) {
            _tmpElementsCollection_item = new ArrayList<RevisionElement>();
          } else {
            _tmpElementsCollection_item = _tmpElementsCollection_off1;
          }
          _tmpElementsCollection_1 = _tmpElementsCollection_item;
          _result = new ProjectAndRelations();
          _result.project = _tmpProject;
          _result.actions = _tmpActionsCollection_1;
          _result.elements = _tmpElementsCollection_1;
        } else {
          _result = null;
        }
        // Marked successful only after the result is built; if any step above throws,
        // endTransaction in the outer finally ends the transaction without committing.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed before the statement is released back to RoomSQLiteQuery's shared
        // pool, and both happen on every exit path.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns an empty list; the mode and element type conversions here are made through static
   * methods on ModeConverters and ElementTypeConverters.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills each list in _map, keyed by action id, with the ActionNode rows whose actionId equals
   * that key; it returns nothing and works only through the lists it was given.
   */
  private void __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(
      final LongSparseArray<ArrayList<ActionNode>> _map) {
    // An empty map builds no query.
    if (_map.isEmpty()) {
      return;
    }
    // Above the limit, keys are copied in order into sub-maps of at most MAX_BIND_PARAMETER_CNT
    // entries, and each sub-map is fetched by a recursive call. With a limit of N, 2N+5 keys give
    // calls of N, N and 5 keys. The sub-maps hold the same list objects, so rows still land in the
    // caller's lists.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks that stay within SQLite's bind parameter limit
      LongSparseArray<ArrayList<ActionNode>> _tmpInnerMap = new LongSparseArray<ArrayList<ActionNode>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ActionNode>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Fetches the final partial chunk; when the key count is an exact multiple of the limit,
      // _tmpIndex is 0 here and no extra call is made.
      if (_tmpIndex > 0) {
        __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`actionId`,`sort`,`latitude`,`longitude`,`time` FROM `ActionNode` WHERE `actionId` IN (");
    final int _inputSize = _map.size();
    // Adds one ? placeholder per key, comma separated, so three keys give IN (?,?,?).
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in map order starting at index 1; the order does not matter for IN.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // No transaction is opened here; this helper is reached only from the Action helper, so it
    // runs inside the transaction get opened.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The key column is looked up by name; if it is absent the method returns with every list
      // left as it was, and the finally block still closes the cursor.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "actionId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions follow the column order written in the SELECT above, so changing that
      // column list means changing these indices too.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfActionId = 1;
      final int _cursorIndexOfSort = 2;
      final int _cursorIndexOfLatitude = 3;
      final int _cursorIndexOfLongitude = 4;
      final int _cursorIndexOfTime = 5;
      while (_cursor.moveToNext()) {
        // Rows with a NULL actionId, or with an actionId not in this map or chunk, are skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<ActionNode> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final ActionNode _item_1;
            _item_1 = new ActionNode();
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.actionId = _cursor.getInt(_cursorIndexOfActionId);
            _item_1.sort = _cursor.getInt(_cursorIndexOfSort);
            _item_1.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
            _item_1.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
            // time is the only column read here with a NULL check; the numeric columns are read
            // directly.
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
      _cursor.close();
    }
  }

  /**
   * Fills each list in _map, keyed by project id, with one ActionAndActionNodes per Action row
   * whose projectId matches, loading each action's nodes through the ActionNode helper.
   */
  private void __fetchRelationshipActionAscomLorriroSketchatrackDatabaseEntitiesActionAndActionNodes(
      final LongSparseArray<ArrayList<ActionAndActionNodes>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    // Chunking works as in the ActionNode helper; each chunk's recursive call also runs its own
    // node lookup for that chunk's actions.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks that stay within SQLite's bind parameter limit
      LongSparseArray<ArrayList<ActionAndActionNodes>> _tmpInnerMap = new LongSparseArray<ArrayList<ActionAndActionNodes>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipActionAscomLorriroSketchatrackDatabaseEntitiesActionAndActionNodes(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<ActionAndActionNodes>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipActionAscomLorriroSketchatrackDatabaseEntitiesActionAndActionNodes(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column order in this SELECT fixes the hard-coded indices 0 to 15 below.
    _stringBuilder.append("SELECT `id`,`projectId`,`mode`,`elementType`,`elementUUID`,`revisionElementUUID`,`pushedToCloud`,`storedToLocal`,`processedLocal`,`color`,`text`,`count`,`sort`,`latitude`,`longitude`,`radius` FROM `Action` WHERE `projectId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, true, null);
    try {
      // If projectId is missing from the result, the method returns before the node lookup and
      // leaves all lists unchanged.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "projectId");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Both indices point at column 0, `id`, which is the action id used as the key for its
      // nodes.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfId_1 = 0;
      final LongSparseArray<ArrayList<ActionNode>> _collectionNodes = new LongSparseArray<ArrayList<ActionNode>>();
      // First pass over the actions: registers an empty node list for each distinct non-null
      // action id.
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_cursorIndexOfId)) {
          final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
          ArrayList<ActionNode> _tmpNodesCollection = _collectionNodes.get(_tmpKey);
          if (_tmpNodesCollection == null) {
            _tmpNodesCollection = new ArrayList<ActionNode>();
            _collectionNodes.put(_tmpKey, _tmpNodesCollection);
          }
        }
      }
      // Rewinding is required here: the second pass below also walks with moveToNext, and without
      // it that loop would start past the last row and add nothing.
      _cursor.moveToPosition(-1);
      // Nodes are fetched before any action object is built, so each node list is complete when it
      // is attached.
      __fetchRelationshipActionNodeAscomLorriroSketchatrackDatabaseEntitiesActionNode(_collectionNodes);
      final int _cursorIndexOfId_2 = 0;
      final int _cursorIndexOfProjectId = 1;
      final int _cursorIndexOfMode = 2;
      final int _cursorIndexOfElementType = 3;
      final int _cursorIndexOfElementUUID = 4;
      final int _cursorIndexOfRevisionElementUUID = 5;
      final int _cursorIndexOfPushedToCloud = 6;
      final int _cursorIndexOfStoredToLocal = 7;
      final int _cursorIndexOfProcessedLocal = 8;
      final int _cursorIndexOfColor = 9;
      final int _cursorIndexOfText = 10;
      final int _cursorIndexOfCount = 11;
      final int _cursorIndexOfSort = 12;
      final int _cursorIndexOfLatitude = 13;
      final int _cursorIndexOfLongitude = 14;
      final int _cursorIndexOfRadius = 15;
      while (_cursor.moveToNext()) {
        // As in the other helpers, rows with a NULL projectId or a projectId outside this map are
        // skipped.
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey_1 = _cursor.getLong(_itemKeyIndex);
          final ArrayList<ActionAndActionNodes> _tmpRelation = _map.get(_tmpKey_1);
          if (_tmpRelation != null) {
            final ActionAndActionNodes _item_1;
            final Action _tmpAction;
            // Action is null only when all 16 columns are NULL; the ActionAndActionNodes wrapper
            // is still added with its node list.
            if (_cursor.isNull(_cursorIndexOfId_2) && _cursor.isNull(_cursorIndexOfProjectId) && _cursor.isNull(_cursorIndexOfMode) && _cursor.isNull(_cursorIndexOfElementType) && _cursor.isNull(_cursorIndexOfElementUUID) && _cursor.isNull(_cursorIndexOfRevisionElementUUID) && _cursor.isNull(_cursorIndexOfPushedToCloud) && _cursor.isNull(_cursorIndexOfStoredToLocal) && _cursor.isNull(_cursorIndexOfProcessedLocal) && _cursor.isNull(_cursorIndexOfColor) && _cursor.isNull(_cursorIndexOfText) && _cursor.isNull(_cursorIndexOfCount) && _cursor.isNull(_cursorIndexOfSort) && _cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius)) {
              _tmpAction = null;
            } else {
              final ActionClosestPoint _tmpActionClosestPoint;
              // latitude, longitude and radius form an embedded ActionClosestPoint, which is null
              // only when all three are NULL.
              if (_cursor.isNull(_cursorIndexOfLatitude) && _cursor.isNull(_cursorIndexOfLongitude) && _cursor.isNull(_cursorIndexOfRadius)) {
                _tmpActionClosestPoint = null;
              } else {
                _tmpActionClosestPoint = new ActionClosestPoint();
                _tmpActionClosestPoint.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
                _tmpActionClosestPoint.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
                _tmpActionClosestPoint.radius = _cursor.getFloat(_cursorIndexOfRadius);
              }
              _tmpAction = new Action();
              _tmpAction.id = _cursor.getInt(_cursorIndexOfId_2);
              _tmpAction.projectId = _cursor.getInt(_cursorIndexOfProjectId);
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfMode)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfMode);
              }
              // The mode text is null when the column is NULL, and ModeConverters.modeFromString
              // turns it into the mode type; elementType below is handled the same way.
              _tmpAction.mode = ModeConverters.modeFromString(_tmp);
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfElementType)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfElementType);
              }
              _tmpAction.elementType = ElementTypeConverters.elementTypeFromString(_tmp_1);
              if (_cursor.isNull(_cursorIndexOfElementUUID)) {
                _tmpAction.elementUUID = null;
              } else {
                _tmpAction.elementUUID = _cursor.getString(_cursorIndexOfElementUUID);
              }
              if (_cursor.isNull(_cursorIndexOfRevisionElementUUID)) {
                _tmpAction.revisionElementUUID = null;
              } else {
                _tmpAction.revisionElementUUID = _cursor.getString(_cursorIndexOfRevisionElementUUID);
              }
              // The three flags are stored as integers; any nonzero value reads as true.
              final int _tmp_2;
              _tmp_2 = _cursor.getInt(_cursorIndexOfPushedToCloud);
              _tmpAction.pushedToCloud = _tmp_2 != 0;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfStoredToLocal);
              _tmpAction.storedToLocal = _tmp_3 != 0;
              final int _tmp_4;
              _tmp_4 = _cursor.getInt(_cursorIndexOfProcessedLocal);
              _tmpAction.processedLocal = _tmp_4 != 0;
              _tmpAction.color = _cursor.getInt(_cursorIndexOfColor);
              if (_cursor.isNull(_cursorIndexOfText)) {
                _tmpAction.text = null;
              } else {
                _tmpAction.text = _cursor.getString(_cursorIndexOfText);
              }
              _tmpAction.count = _cursor.getInt(_cursorIndexOfCount);
              _tmpAction.sort = _cursor.getInt(_cursorIndexOfSort);
              _tmpAction.actionClosestPoint = _tmpActionClosestPoint;
            }
            final ArrayList<ActionNode> _tmpNodesCollection_1;
            // The node list is looked up by this action's id; a missing entry gives an empty list,
            // so nodes is never null.
            if (!_cursor.isNull(_cursorIndexOfId_1)) {
              final long _tmpKey_2 = _cursor.getLong(_cursorIndexOfId_1);
              _tmpNodesCollection_1 = _collectionNodes.get(_tmpKey_2);
            } else {
              _tmpNodesCollection_1 = null;
            }
            final ArrayList<ActionNode> _tmpNodesCollection_item;
            if (_tmpNodesCollection_1 == null) {
              _tmpNodesCollection_item = new ArrayList<ActionNode>();
            } else {
              _tmpNodesCollection_item = _tmpNodesCollection_1;
            }
            _item_1 = new ActionAndActionNodes();
            _item_1.action = _tmpAction;
            _item_1.nodes = _tmpNodesCollection_item;
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Fills each list in _map, keyed by project id, with the RevisionElement rows whose projectId
   * matches; chunking, skipping and missing-column handling follow the ActionNode helper.
   */
  private void __fetchRelationshipRevisionElementAscomLorriroSketchatrackDatabaseEntitiesRevisionElement(
      final LongSparseArray<ArrayList<RevisionElement>> _map) {
    if (_map.isEmpty()) {
      return;
    }
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      // Fetch in chunks that stay within SQLite's bind parameter limit
      LongSparseArray<ArrayList<RevisionElement>> _tmpInnerMap = new LongSparseArray<ArrayList<RevisionElement>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshipRevisionElementAscomLorriroSketchatrackDatabaseEntitiesRevisionElement(_tmpInnerMap);
          _tmpInnerMap = new LongSparseArray<ArrayList<RevisionElement>>(RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipRevisionElementAscomLorriroSketchatrackDatabaseEntitiesRevisionElement(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The column order here fixes indices 0 to 3 below.
    _stringBuilder.append("SELECT `id`,`projectId`,`uuid`,`revision` FROM `RevisionElement` WHERE `projectId` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    // No transaction is opened here; this helper is called only from get, inside its transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "projectId");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfProjectId = 1;
      final int _cursorIndexOfUuid = 2;
      final int _cursorIndexOfRevision = 3;
      while (_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final long _tmpKey = _cursor.getLong(_itemKeyIndex);
          final ArrayList<RevisionElement> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final RevisionElement _item_1;
            _item_1 = new RevisionElement();
            _item_1.id = _cursor.getInt(_cursorIndexOfId);
            _item_1.projectId = _cursor.getInt(_cursorIndexOfProjectId);
            // uuid is the only column checked for NULL; the ids and revision are read as ints
            // directly.
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _item_1.uuid = null;
            } else {
              _item_1.uuid = _cursor.getString(_cursorIndexOfUuid);
            }
            _item_1.revision = _cursor.getInt(_cursorIndexOfRevision);
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }
}

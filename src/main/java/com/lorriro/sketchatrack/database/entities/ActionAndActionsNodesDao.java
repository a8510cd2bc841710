/*
 * Room DAO for actions together with their nodes. Reads filter on the three progress flags. An
 * insert writes the action first, then writes its nodes carrying the generated id. Each
 * asynchronous variant starts a new thread, runs its synchronous counterpart and posts the result
 * to LiveData. cleanupSync removes actions that are pushed, stored and processed.
 */
package com.lorriro.sketchatrack.database.entities;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

@Dao
public abstract class ActionAndActionsNodesDao {
  /**
   * The LiveData emits again when the tables change. Rows are ordered by id, which is insertion
   * order.
   */
  @Transaction
  @Query("SELECT * FROM action where projectId = :projectId AND processedLocal = 0 order by id")
  public abstract LiveData<List<ActionAndActionNodes>> getUnprocessedLocal(int projectId);

  /**
   * Every flag must match exactly; there is no wildcard.
   */
  @Transaction
  @Query("SELECT * FROM action where pushedToCloud = :pushedToCloud AND storedToLocal = :storedToLocal AND processedLocal = :processedLocal order by id")
  public abstract List<ActionAndActionNodes> get(boolean pushedToCloud, boolean storedToLocal, boolean processedLocal);

  @Insert
  abstract long insertAction(Action action);

  @Insert
  abstract void insertNodes(List<ActionNode> nodes);

  /**
   * Each item is inserted in its own transaction, so a failure partway leaves earlier items
   * stored. Once the loop ends, the posted value is the list size.
   */
  public LiveData<Integer> insert(final List<ActionAndActionNodes> actionAndActionNodesList) {
    final MutableLiveData<Integer> result = new MutableLiveData<>();
    new Thread("TT.ActionAndActionsNodesDao.insert.list") {
      @Override
      public void run() {
        for (int i = 0; i < actionAndActionNodesList.size(); i++) {
          insertSync(actionAndActionNodesList.get(i));
        }
        result.postValue(actionAndActionNodesList.size());

      }
    }.start();

    return result;
  }

  /**
   * Runs on the caller's thread, one transaction per item.
   */
  public void insertSync(final List<ActionAndActionNodes> actionAndActionNodesList) {
    for (int i = 0; i < actionAndActionNodesList.size(); i++) {
      insertSync(actionAndActionNodesList.get(i));
    }
  }

  /**
   * Posts the generated row id of the action.
   */
  public LiveData<Long> insert(final ActionAndActionNodes actionAndActionNodes) {
    final MutableLiveData<Long> result = new MutableLiveData<>();
    new Thread("TT.ActionAndActionsNodeDao.insert") {
      @Override
      public void run() {
        result.postValue(insertSync(actionAndActionNodes));
      }
    }.start();

    return result;
  }

  /**
   * The action and its nodes go into one transaction. A null elementType is only logged to
   * Crashlytics, and the row is still inserted. Each node gets the generated id as its actionId,
   * cast to int, before the nodes are inserted. When nodes is null, only the action is written.
   */
  @Transaction
  public long insertSync(ActionAndActionNodes actionAndActionNodes) {
    if (actionAndActionNodes.action.elementType == null) {
      FirebaseCrashlytics.getInstance().log("action.elementType = null: " + actionAndActionNodes.action.elementUUID
              + ", " + actionAndActionNodes.action.revisionElementUUID + ", " + actionAndActionNodes.action.mode);
    }
    long id = insertAction(actionAndActionNodes.action);
    if (actionAndActionNodes.nodes != null) {
      for (int i = 0; i < actionAndActionNodes.nodes.size(); i++) {
        actionAndActionNodes.nodes.get(i).actionId = (int) id;
      }
      insertNodes(actionAndActionNodes.nodes);
    }
    return id;
  }

  @Update
  public abstract int updateActions(final List<Action> actions);

  /**
   * Deletes all nodes, then all actions, in two calls that share no transaction. Each entry's
   * nodes list must not be null, because addAll on null throws.
   */
  public void deleteSync(final List<ActionAndActionNodes> actionAndActionNodesList) {
    List<ActionNode> nodes = new ArrayList<>();
    List<Action> actions = new ArrayList<>();
    for (int i = 0; i < actionAndActionNodesList.size(); i++) {
      ActionAndActionNodes actionAndActionNodes = actionAndActionNodesList.get(i);
      actions.add(actionAndActionNodes.action);
      nodes.addAll(actionAndActionNodes.nodes);
    }
    deleteNodes(nodes);
    deleteActions(actions);
  }

  @Delete
  abstract void deleteNodes(List<ActionNode> nodes);

  @Delete
  abstract void deleteActions(final List<Action> actions);


  /**
   * Removes actions where all three flags are true and returns how many were deleted.
   */
  public int cleanupSync() {
    List<ActionAndActionNodes> actionsToDelete = get(true, true, true);

    deleteSync(actionsToDelete);
    return actionsToDelete.size();
  }

  /**
   * Reads the maximum sort off the main thread and posts it.
   */
  public LiveData<Integer> getMaxSort() {
    final MutableLiveData<Integer> result = new MutableLiveData<>();
    new Thread("TT.ActionAndActionsNodesDao.getMaxSort") {
      @Override
      public void run() {
       result.postValue(getMaxSortSync());
      }
    }.start();

    return result;
  }

  /**
   * Takes the maximum over every project's actions, not just one project's.
   */
  @Query("SELECT max(sort) FROM action")
  public abstract int getMaxSortSync();
}

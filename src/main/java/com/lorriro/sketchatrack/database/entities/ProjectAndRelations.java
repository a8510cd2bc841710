/*
 * Room relation that loads a Project with all its actions, including their nodes, and its revision
 * elements. The getters filter the loaded actions in memory by flag and can sort the matches.
 * Sorting first looks up each action's element revision and then uses
 * ActionAndActionNodes.compareTo.
 */
package com.lorriro.sketchatrack.database.entities;

import android.content.Context;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProjectAndRelations {
  /**
   * Package-private with no getter.
   */
  @Embedded
  Project project;

  @Relation(parentColumn = "id", entityColumn = "projectId", entity = Action.class)
  public List<ActionAndActionNodes> actions;


  @Relation(parentColumn = "id", entityColumn = "projectId", entity = RevisionElement.class)
  public List<RevisionElement> elements;


  /**
   * A null Boolean means that flag is not checked. For example, (null, true, false) returns
   * actions stored locally but not processed, whatever their pushed state. The returned list is
   * new, but its objects are shared with actions. Sorting therefore runs one query per match and
   * writes revisions into those shared objects.
   */
  public List<ActionAndActionNodes> getActions(Context context, Boolean pushedToCloud,
                                               Boolean storedToLocal,
                                               Boolean processedLocal, boolean doSort) {
    List<ActionAndActionNodes> result = new ArrayList<>();
    for (int i = 0; i < actions.size(); i++) {
      ActionAndActionNodes action = actions.get(i);
      boolean fulfillsQuery = true;
      if (pushedToCloud != null && action.action.pushedToCloud != pushedToCloud) {
        fulfillsQuery = false;
      }
      if (storedToLocal != null && action.action.storedToLocal != storedToLocal) {
        fulfillsQuery = false;
      }
      if (processedLocal != null && action.action.processedLocal != processedLocal) {
        fulfillsQuery = false;
      }
      if (fulfillsQuery) {
        result.add(action);
      }
    }
    if (doSort) {
      ActionAndActionNodes.fetchRevisionElementRevisions(context, result);
      Collections.sort(result);
    }
    return result;
  }


  /**
   * Same result as getActions with only storedToLocal set.
   */
  public List<ActionAndActionNodes> getActionsStoredToLocal(Context context, boolean storedToLocal, boolean doSort) {
    List<ActionAndActionNodes> result = new ArrayList<>();
    for (int i = 0; i < actions.size(); i++) {
      ActionAndActionNodes action = actions.get(i);
      if (action.action.storedToLocal == storedToLocal)
        result.add(action);
    }
    if(doSort) {
      ActionAndActionNodes.fetchRevisionElementRevisions(context, result);
      Collections.sort(result);
    }
    return result;
  }

  /**
   * Same result as getActions with only processedLocal set.
   */
  public List<ActionAndActionNodes> getActionsProcessedLocal(Context context, boolean processedLocal, boolean doSort) {
    List<ActionAndActionNodes> result = new ArrayList<>();
    for (int i = 0; i < actions.size(); i++) {
      ActionAndActionNodes action = actions.get(i);
      if (action.action.processedLocal == processedLocal)
        result.add(action);
    }
    if(doSort) {
      ActionAndActionNodes.fetchRevisionElementRevisions(context, result);
      Collections.sort(result);
    }
    return result;
  }
}

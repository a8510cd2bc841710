/*
 * Pairs an Action with its ActionNode rows, which Room joins on actionId. An instance is built
 * fresh through init, copied from a cloud object through initWithParseObject, or loaded by Room.
 * Sorting compares the revision of the referenced element and then sort. Because that revision is
 * not stored, fetchRevisionElementRevisions must run before Collections.sort, as
 * ProjectAndRelations does.
 */
package com.lorriro.sketchatrack.database.entities;

import android.content.Context;

import androidx.room.Embedded;
import androidx.room.Relation;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectAction;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectNode;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;

import java.util.ArrayList;
import java.util.List;

public class ActionAndActionNodes implements Comparable {
  @Embedded
  public Action action;

  @Relation(parentColumn = "id",
      entityColumn = "actionId",
      entity = ActionNode.class)
  public List<ActionNode> nodes;

  /**
   * Sorts ascending by revisionElementRevision, then by sort. For example, revisions 2 and 1 give
   * 1, so this action comes later; equal revisions with sort 5 and 7 give -2. The cast throws
   * ClassCastException for any other type.
   */
  @Override
  public int compareTo(Object o) {
    ActionAndActionNodes compareAction = (ActionAndActionNodes) o;
    int revisionDif;
    if (action.revisionElementRevision != compareAction.action.revisionElementRevision)
      revisionDif = action.revisionElementRevision - compareAction.action.revisionElementRevision;
    else
      revisionDif = action.sort - compareAction.action.sort;
    return revisionDif;
  }

  /**
   * Flags start from the project: pushedToCloud starts true when the project has no parseId, so
   * there is nothing to push. The source then adjusts them. For example, INPUT on a cloud project
   * gives pushed false, stored false, processed true. CLOUD_STORAGE leaves stored and processed
   * false, so the action still needs local storage and processing.
   */
  public void init(Project project, MainManager.Mode mode, int sort, ActionsManager.ActionSource source) {
    this.action = new Action();
    this.nodes = new ArrayList<>();

    this.action.projectId = project.id;
    this.action.mode = mode;
    this.action.sort = sort;

    this.action.pushedToCloud = !project.isInCloud();
    this.action.storedToLocal = false;
    this.action.processedLocal = false;

    switch (source) {
      case INPUT:
        this.action.processedLocal = true;
        break;
      case LOCAL_STORAGE:
        this.action.storedToLocal = true;
        this.action.processedLocal = true;
        break;
      case CLOUD_STORAGE:
        this.action.pushedToCloud = true;
        break;
    }
  }

  /**
   * The closest point is created only when the cloud object has one. Each node's first init
   * argument is its position in the cloud list.
   */
  public void initWithParseObject(Project project, ParseObjectAction parseObjectAction, int actionSort) {
    this.init(project, parseObjectAction.getMode(), actionSort, ActionsManager.ActionSource.CLOUD_STORAGE);

    this.action.elementType = parseObjectAction.getElementType();
    this.action.elementUUID = parseObjectAction.getElementUUID();
    this.action.revisionElementUUID = parseObjectAction.getRevisionElementUUID();

    if (parseObjectAction.getClosestPoint() != null) {
      action.actionClosestPoint = new ActionClosestPoint();
      action.actionClosestPoint.init(parseObjectAction.getClosestPoint());
    }

    this.action.color = parseObjectAction.getColor();

    List<ParseObjectNode> parseNodes = parseObjectAction.getNodes();
    for (int i = 0; i < parseNodes.size(); i++) {
      ActionNode node = new ActionNode();
      ParseObjectNode parseNode = parseNodes.get(i);
      LatLng latLng = parseNode.getLatLng();
      node.init(i, latLng.latitude, latLng.longitude, parseNode.getTime());
      this.nodes.add(node);
    }

  }

  /**
   * Runs one synchronous query per action and blocks the caller. It changes the shared Action
   * objects in place. An action whose element is not found keeps its current revision, which is 0
   * unless already set.
   */
  public static void fetchRevisionElementRevisions(Context context, List<ActionAndActionNodes> actions) {
    AppDatabase database = AppDatabase.getDatabase(context);
    for (int i = 0; i < actions.size(); i++) {
      ActionAndActionNodes actionAndActionNode = actions.get(i);
      RevisionElement element = database.revisionElementDao().getByUUIDSync(actionAndActionNode.action.revisionElementUUID);
      if (element != null) {
        actionAndActionNode.action.revisionElementRevision = element.revision;
      }

    }
  }
}

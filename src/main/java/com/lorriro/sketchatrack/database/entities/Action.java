/*
 * Room entity for one recorded edit in a project. Its foreign key to Project cascades deletes, so
 * removing a project removes its actions. Three flags track each action's progress: pushedToCloud,
 * storedToLocal and processedLocal. revisionElementRevision is not stored; it is filled in memory
 * and used only for ordering.
 */
package com.lorriro.sketchatrack.database.entities;

import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lorriro.sketchatrack.activities.main.MainManager;

@Entity(foreignKeys = @ForeignKey(entity = Project.class, parentColumns = "id", childColumns = "projectId",
        onDelete = ForeignKey.CASCADE))
public class Action {
  @PrimaryKey(autoGenerate = true)
  public int id;
  public int projectId;
  public MainManager.Mode mode;
  public MainManager.ElementType elementType;
  public String elementUUID;
  /**
   * Room skips this field, so it stays 0 until ActionAndActionNodes.fetchRevisionElementRevisions
   * finds the RevisionElement matching revisionElementUUID.
   */
  @Ignore
  public int revisionElementRevision;
  public String revisionElementUUID;
  public boolean pushedToCloud;
  public boolean storedToLocal;
  public boolean processedLocal;
  public int color;
  /**
   * The point's latitude, longitude and radius become columns of the action table.
   */
  @Embedded
  public ActionClosestPoint actionClosestPoint;
  public String text;
  public int count;
  public int sort;


  /**
   * inits Action as initial action, already stored to local and not yet pushed to cloud
   */
  @Ignore
  public void initInitialAction(Project project, MainManager.Mode mode, MainManager.ElementType elementType,
                                String elementUUID, String revisionElementUUID, int color, int sort) {
    this.projectId = project.id;
    this.mode = mode;
    this.elementType = elementType;
    this.elementUUID = elementUUID;
    this.revisionElementUUID = revisionElementUUID;
    this.pushedToCloud = false;
    this.storedToLocal = true;
    this.color = color;
    this.sort = sort;
  }

  /**
   * Leaves out actionClosestPoint, text and count.
   */
  public String getAsString() {
    return id
            + ", " + projectId
            + ", " + mode
            + ", " + elementType
            + ", " + elementUUID
            + ", " + revisionElementRevision
            + ", " + revisionElementUUID
            + ", " + pushedToCloud
            + ", " + storedToLocal
            + ", " + processedLocal
            + ", " + color
            + ", " + sort
            ;

  }
}

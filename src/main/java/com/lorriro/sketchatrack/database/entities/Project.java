/*
 * Room entity for a project. It keeps the cloud identity (parseId, parseUser, revision),
 * statistics copied from its TrackSet, camera settings and the name of the track set file in
 * app-private storage. Fields marked @Ignore live only in memory: the loaded trackSet, the locking
 * process id, timestamps and the modified flags. isInCloud depends only on parseId, and
 * ActionAndActionNodes.init uses it to set pushedToCloud.
 */
package com.lorriro.sketchatrack.database.entities;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.database.parse.ParseManager;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectProject;
import com.lorriro.sketchatrack.manager.OnFinishedOrFailedListener;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.FileOutputStream;

@Entity
public class Project {
  @PrimaryKey(autoGenerate = true)
  public int id;
  /**
   * Null means the project is not in the cloud; isInCloud checks this.
   */
  public String parseId;
  public String parseUser;
  public int revision;
  public long createdTimestamp;
  public boolean isPublic;

  public String name;
  public float length;
  public int accumulatedUp;
  public int accumulatedDown;
  public int tracksCount;

  public CamSettings camSettings;

  /**
   * Name of a file in the app's private files directory, or null when there is none.
   */
  public String trackSetFilename;
  public long lastModifiedTimestamp;
  @Ignore
  public TrackSet trackSet;
  /**
   * Compared with the current process id in isTrackSetFileLocked; 0 by default.
   */
  @Ignore
  public int trackSetFileLockedByPID;

  public long lastOpenedTimestamp;
  @Ignore
  public long lastListenerActiveTimestamp;

  @Ignore
  public int activeTrackId;
  /**
   * Room reaches this private field through the getter and setter below. The getter creates a name
   * when none exists, so a stored project gets a non-null name.
   */
  private String previewShotFilename;
  @Ignore
  public long lastPreviewShotTimestamp;

  @Ignore
  private boolean modified;
  @Ignore
  private boolean preventSaveGpx;

  /**
   * Sets the defaults for a new project: id -1, revision 0, not public, no files, no active track,
   * not modified.
   */
  public Project() {
    id = -1;
    revision = 0;
    isPublic = false;

    previewShotFilename = null;

    trackSetFilename = null;

    activeTrackId = -1;

    modified = false;
    preventSaveGpx = false;
  }

  /**
   * Copies the name, statistics, active track and camera settings. The cloud identity, timestamps
   * and id keep their new-project defaults. The track set file is copied into a new UUID-named
   * private file. If copying throws, the error is only logged and the new filename is kept.
   */
  public Project(Project copy, Context context, OnFinishedOrFailedListener onFinishedOrFailedListener) {
    this();
    this.name = copy.name;

    this.length = copy.length;
    this.accumulatedUp = copy.accumulatedUp;
    this.accumulatedDown = copy.accumulatedDown;
    this.tracksCount = copy.tracksCount;

    this.activeTrackId = copy.activeTrackId;
    this.camSettings = new CamSettings(copy.camSettings);

    if (copy.trackSetFilename != null) {
      this.trackSetFilename = Utils.createUUID();
      try (FileOutputStream fileOutputStream = context.openFileOutput(this.trackSetFilename, Context.MODE_PRIVATE)) {
        Utils.copyTrackSetFileToOutputStream(context, copy.trackSetFilename, fileOutputStream, true);
      } catch (Exception e) {
        Utils.log(Utils.LOG_TAG, "catched error while copy " + e.getMessage());
      }

    }
  }

  /**
   * Detaches the project, and the loaded track set if any, from its cloud identity, so it counts
   * as not in the cloud.
   */
  public void resetRelations() {
    this.parseId = null;
    this.parseUser = null;
    this.revision = 0;
    if (trackSet != null) {
      trackSet.resetRelations();
    }
  }

  public void createTrackSet(MainActivity context) {
    trackSet = new TrackSet();
    trackSet.reset(context);
  }

  /**
   * parseUser comes from the currently logged-in user, not from the cloud object.
   */
  public void setFromParseObject(ParseObjectProject parseObjectProject) {
    this.parseUser = ParseManager.getCurrentUserId();
    this.parseId = parseObjectProject.getObjectId();
    this.name = parseObjectProject.getName();
    this.revision = parseObjectProject.getRevision();
    this.isPublic = parseObjectProject.getPublic();
    this.createdTimestamp = parseObjectProject.getCreatedTimestamp();
    this.lastModifiedTimestamp = parseObjectProject.getLastModifiedTimestamp();
  }

  public boolean isInCloud() {
    return this.parseId != null;
  }

  /**
   * Stamps the modification time, sets the modified flag and refreshes the statistics.
   */
  public void onModified() {
    lastModifiedTimestamp = System.currentTimeMillis();
    modified = true;
    updateMeta();
  }

  /**
   * Does nothing when no track set is loaded, so the statistics keep their stored values.
   */
  public void updateMeta() {
    if (trackSet != null) {
      this.length = trackSet.getLength();
      this.accumulatedUp = trackSet.getAccumulatedUp();
      this.accumulatedDown = trackSet.getAccumulatedDown();
      this.tracksCount = trackSet.getTracks().size();
    }
  }

  public boolean isModified() {
    return modified;
  }


  public void setPreventSaveGpx(boolean preventSaveGpx) {
    this.preventSaveGpx = preventSaveGpx;
  }

  public boolean isPreventSaveGpx() {
    return preventSaveGpx;
  }

  public void initCamSettings() {

  }

  public void updateLastOpened() {
    lastOpenedTimestamp = System.currentTimeMillis();
  }

  public void onListenerActive() {
    lastListenerActiveTimestamp = System.currentTimeMillis();
  }

  /**
   * True only when the recorded id equals this process's id.
   */
  public boolean isTrackSetFileLocked() {
    return trackSetFileLockedByPID == android.os.Process.myPid();
  }

  /**
   * Creates the name on first use as a new UUID followed by "-preview".
   */
  public String getPreviewShotFilename() {
    if (this.previewShotFilename == null) {
      this.previewShotFilename = Utils.createUUID() + "-preview";
    }
    return this.previewShotFilename;
  }
  public void setPreviewShotFilename(String previewShotFilename) {
    this.previewShotFilename = previewShotFilename;
  }
}

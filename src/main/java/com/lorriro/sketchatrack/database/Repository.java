/*
 * Wraps the Room database for the rest of the app: project reads and writes, action and
 * revision-element storage, and waypoint symbol history, each delegated to a DAO obtained in the
 * constructor. Project inserts and updates write the in-memory track set to a new GPX file with a
 * UUID name and store that name in the row. The previous file is deleted only after that database
 * write succeeds, so a stored row never names a file that is already gone. saveGpx records the
 * current process id in the project as a track-set file lock around the write. The async variants
 * run the matching sync method on a new named thread and post its result to a LiveData.
 */
package com.lorriro.sketchatrack.database;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelations;
import com.lorriro.sketchatrack.database.entities.RevisionElement;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistory;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

public class Repository {

    /**
     * Shared database from AppDatabase.getDatabase; every data method here goes through one of its
     * DAOs.
     */
    private AppDatabase database;
    /**
     * Used to open new track-set files with openFileOutput and to resolve getFilesDir, where those
     * files and preview shots are deleted from.
     */
    private Context context;

    public Repository(Context context) {
        this.context = context;
        this.database = AppDatabase.getDatabase(context);
    }

    /*
    ============================================================================================
    projects
    ============================================================================================
     */

    public LiveData<List<Project>> getAllProjects() {
        return database.projectDao().getAll();
    }

    public List<Project> getAllProjectsSync() {
        return database.projectDao().getAllSync();
    }

    public LiveData<List<Project>> getAllProjects(String parseUserId) {
        return database.projectDao().getAllForParseUser(parseUserId);
    }

    public List<Project> getAllProjectsSync(String parseUserId) {
        return database.projectDao().getAllForParseUserSync(parseUserId);
    }

    public LiveData<Project> getProjectById(int projectId) {
        return database.projectDao().get(projectId);
    }

    public Project getProjectByIdSync(int projectId) {
        return database.projectDao().getSync(projectId);
    }

    public ProjectAndRelations getProjectAndRelationsByIdSync(int projectId) {
        return database.projectAndRelationsDao().get(projectId);
    }

    public LiveData<Integer> getProjectsCount() {
        return database.projectDao().count();
    }

    /**
     * Runs insertProjectSync on a new thread and posts the new id, or -1 on failure, so observers
     * receive it once the insert has finished.
     */
    public LiveData<Integer> insertProject(final Project project, final Manager manager) {
        final MutableLiveData<Integer> result = new MutableLiveData<>();
        new Thread("TT.insertProject") {
            @Override
            public void run() {
                result.postValue(insertProjectSync(project, manager));
            }
        }.start();
        return result;
    }

    public int insertProjectSync(final Project project, Manager manager) {
        // The id is cleared to 0 before the insert and replaced by the row id that insert returns;
        // all three timestamps start at the same moment.
        project.id = 0;
        project.createdTimestamp = System.currentTimeMillis();
        project.lastOpenedTimestamp = System.currentTimeMillis();
        project.lastModifiedTimestamp = System.currentTimeMillis();
        try {
            // An incoming trackSetFilename is remembered so that, when a track set is present and
            // rewritten to a fresh UUID file, the old file can be removed after the row that names
            // the new one is stored.
            String oldFilename = project.trackSetFilename;
            String newFilename = null;
            if (project.trackSet != null)
                newFilename = project.trackSetFilename = saveGpx(project, manager);

            // The DAO returns a long row id, which is narrowed to int for the project and the
            // return value.
            project.id = (int) database.projectDao().insert(project);

            // new trackSetFilename has been saved in db successfully, now we can delete the old file
            if (newFilename != null && oldFilename != null)
                deleteTracksetFile(oldFilename);

            return project.id;

        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG, "insert Project Sync error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Async wrapper that posts the value of updateProjectSync: the value returned by the DAO
     * update, or -1 if any step threw.
     */
    public LiveData<Integer> updateProject(final Project project, final Manager manager) {
        final MutableLiveData<Integer> result = new MutableLiveData<>();
        new Thread("TT.updateProject") {
            @Override
            public void run() {
                result.postValue(updateProjectSync(project, manager));
            }
        }.start();
        return result;
    }

    public int updateProjectSync(final Project project, final Manager manager) {
        // Stays -1 if anything before or during the database update throws.
        int result = -1;
        try {
            Utils.log(Utils.LOG_TAG_SPECIAL, "save project in db: " + project.name + ", parseId = " + project.parseId + ", user = " + project.parseUser + ", id = " + project.id + ", lastPreviewShotTimestamp = " + project.lastPreviewShotTimestamp);
            String newFilename = null,
                    oldFilename = project.trackSetFilename;

            // A new GPX file is written only when there is a track set, it is modified, saving is
            // not suppressed and the id is not negative; otherwise the row keeps its current
            // trackSetFilename and nothing is deleted.
            if (project.trackSet != null && project.isModified() && !project.isPreventSaveGpx() && project.id > -1) {
                newFilename = saveGpx(project, manager);
                project.trackSetFilename = newFilename;
                Utils.log(Utils.LOG_TAG_SPECIAL, "saveGpx do it, project.isModified() = " + project.isModified() + ", project.trackSet = " + project.trackSet + ", project.isPreventSaveGpx() = " + project.isPreventSaveGpx() + ", " + project.trackSetFilename);
            } else {
                Utils.log(Utils.LOG_TAG_SPECIAL, "saveGpx not necessary, project.isModified() = " + project.isModified() + ", project.trackSet = " + project.trackSet + ", project.isPreventSaveGpx() = " + project.isPreventSaveGpx());
            }

            // A track set with a length of 0 lets updateMeta refresh the project's metadata before
            // the row is written.
            if (project.trackSet != null && project.length == 0)
                project.updateMeta();

            result = database.projectDao().update(project);

            // new trackSetFilename has been saved in db successfully, now we can delete the old file
            if (newFilename != null && oldFilename != null) {
                Utils.log(Utils.LOG_TAG_SPECIAL, "start delete old... newTrackSetFilename = " + newFilename + ", oldTrackSetFilename = " + oldFilename);
                deleteTracksetFile(oldFilename);
            }

        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG, "updateProjectSync error: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Passes only the id, preview-shot filename and timestamp to a dedicated DAO update instead of
     * writing the whole project.
     */
    public void updateProjectPreviewShotSync(final Project project) {
        database.projectDao().updatePreviewShot(project.id, project.getPreviewShotFilename(), project.lastPreviewShotTimestamp);
    }

    /**
     * Runs on a new thread with nothing returned to the caller: it calls onListenerActive on the
     * project and then saves the whole row. Projects with a negative id are skipped.
     */
    public void onListenerActiveForProject(final Project project) {
        new Thread("TT.onListenerActiveForProject") {
            @Override
            public void run() {
                if (project.id >= 0) {
                    project.onListenerActive();
                    database.projectDao().update(project);
                }
            }
        }.start();
    }

    /**
     * On a background thread, removes the track-set file, then the preview shot, the project's
     * actions and finally the row. It posts true, or false if any step throws, and steps already
     * done stay done.
     */
    public LiveData<Boolean> deleteProject(final Project project) {
        final MutableLiveData<Boolean> result = new MutableLiveData<>();
        new Thread("TT.deleteProject") {
            @Override
            public void run() {
                try {
                    if (project.trackSetFilename != null)
                        deleteTracksetFile(project.trackSetFilename);
                    deletePreviewShotFile(project.getPreviewShotFilename());
                    deleteAllActionsOfProjectSync(project);
                    deleteRevisionElementsSync(project);
                    database.projectDao().delete(project);
                    result.postValue(true);
                } catch (Exception e) {
                    result.postValue(false);
                }
            }
        }.start();
        return result;
    }

    /**
     * Names resolve against getFilesDir, the same directory openFileOutput writes to in saveGpx. A
     * missing file only makes delete return false, which is logged and not thrown.
     */
    private void deleteTracksetFile(String trackSetFilename) {
        File oldFile = new File(context.getApplicationContext().getFilesDir(), trackSetFilename);
        boolean deleted = oldFile.delete();
        Utils.log(Utils.LOG_TAG_SPECIAL, "file " + trackSetFilename + " successfully deleted: " + deleted);
    }

    /**
     * Same handling as deleteTracksetFile, applied to the preview image.
     */
    private void deletePreviewShotFile(String previewShotFilename) {
        File oldFile = new File(context.getApplicationContext().getFilesDir(), previewShotFilename);
        boolean deleted = oldFile.delete();
        Utils.log(Utils.LOG_TAG_SPECIAL, "file " + previewShotFilename + " successfully deleted: " + deleted);
    }

    private void deleteAllActionsOfProjectSync(Project project) {
        database.deleteAllActionsOfProjectSync(project);
    }

    private void deleteRevisionElementsSync(Project project) {
    }

    /**
     * Serializes project.trackSet to a new private file and returns its UUID name; callers store
     * the name and delete the old file. It uses the manager's GPXManager when a manager is given
     * and a standalone one otherwise.
     */
    private String saveGpx(Project project, Manager manager) throws IOException, TransformerException, ParserConfigurationException {
        GPXManager gpxManager = null;
        if (manager != null)
            gpxManager = manager.getGpxManager();
        else
            gpxManager = new GPXManager(null);

        lockTrackSetFile(project);                       // set trackset file lock!!

        FileOutputStream outputFile = null;
        String newFilename = Utils.createUUID();
        try {
            outputFile = context.openFileOutput(newFilename, Context.MODE_PRIVATE);
            // Holding the track set's monitor stops code that also synchronizes on it from
            // changing it mid-write. The stream is closed inside the block so the file is complete
            // before local actions are marked as stored.
            synchronized (project.trackSet) {
                gpxManager.getGpxParser().writeTrackSet(project.trackSet, true, outputFile);
                outputFile.close();
                if (manager != null)
                    manager.getActionsManager().setAllProcessedLocalActionsStoredLocal(project, manager);
            }
        } catch (Exception e) {
            // On failure the stream is closed if it was opened, the lock is cleared and the
            // exception is rethrown, so the caller never stores the new file name.
            if (outputFile != null)
                try { outputFile.close(); } catch (IOException ignored) { }
            releaseTrackSetFileLock(project);  // release lock!
            Utils.warn(Utils.LOG_TAG_SPECIAL, "there was an error writing gpx file: " + e.getMessage());
            e.printStackTrace();
            throw e;
        }

        releaseTrackSetFileLock(project);  // release lock!

        return newFilename;
    }

    /**
     * Skipped when id is 0, as in insertProjectSync, where saveGpx runs before the row exists.
     */
    private void lockTrackSetFile(Project project) {
        if (project.id == 0)
            return;
        project.trackSetFileLockedByPID = android.os.Process.myPid();
        database.projectDao().update(project);
    }

    private void releaseTrackSetFileLock(Project project) {
        if (project.id == -1)
            return;
        project.trackSetFileLockedByPID = -1;
        database.projectDao().update(project);
    }

    private void updateOrInsertRevisionElementsSync(Project project) {
    }

    /*
    ============================================================================================
    actions
    ============================================================================================
     */

    public LiveData<Long> insertActionAndActionNodes(ActionAndActionNodes actionAndActionNodes) {
        return database.actionAndActionsNodesDao().insert(actionAndActionNodes);
    }

    public long insertActionAndActionNodesSync(ActionAndActionNodes actionAndActionNodes) {
        return database.actionAndActionsNodesDao().insertSync(actionAndActionNodes);
    }

    public LiveData<Integer> insertActionAndActionsNodesList(List<ActionAndActionNodes> actionAndActionNodes) {
        return database.actionAndActionsNodesDao().insert(actionAndActionNodes);
    }

    public void insertActionAndActionsNodesListSync(List<ActionAndActionNodes> actionsAndActionNodes) {
        database.actionAndActionsNodesDao().insertSync(actionsAndActionNodes);
    }

    public void deleteActionAndActionsNodesSync(List<ActionAndActionNodes> actionsAndActionNodes) {
        database.actionAndActionsNodesDao().deleteSync(actionsAndActionNodes);
    }

    public int updateActionsSync(List<Action> actions) {
        return database.actionAndActionsNodesDao().updateActions(actions);
    }

    public void updateOrInsertRevisionElementByUUIDsSync(List<String> uuid, Project project, List<Integer> revisions) {
        database.revisionElementDao().updateOrInsertByUUIDsSync(uuid, project, revisions);
    }

    public RevisionElement getRevisionElementByUUIDSync(String uuid) {
        return database.revisionElementDao().getByUUIDSync(uuid);
    }

    public int cleanupActionsSync() {
        return database.actionAndActionsNodesDao().cleanupSync();
    }

    public LiveData<List<ActionAndActionNodes>> getUnprocessedLocal(int pid) {
        return database.actionAndActionsNodesDao().getUnprocessedLocal(pid);
    }

    /*
    ============================================================================================
    waypoint history (previous used symicons)
    ============================================================================================
     */

    public void setLastUsedSymbol(WaypointMarkerSymIcon symIcon, List<WaypointMarkerSymIcon> symIconsHistory) {
        // Inserts the chosen symbol first and then each history entry in list order, one DAO
        // insert per item.
        database.waypointHistoryDao().insert(new WaypointHistory(symIcon));
        for (int i = 0; i < symIconsHistory.size(); i++)
            database.waypointHistoryDao().insert(new WaypointHistory(symIconsHistory.get(i)));
    }

    public WaypointHistory getWaypointHistory(String symIcon) {
        return database.waypointHistoryDao().get(symIcon);
    }

    /**
     * Without a premium subscription, the DAO query that excludes premium symbols is used.
     */
    public WaypointHistory getWaypointHistoryLatestUsed(boolean hasPremiumSubscription) {
        if (hasPremiumSubscription)
            return database.waypointHistoryDao().getLatestUsed();
        else
            return database.waypointHistoryDao().getLatestUsedExcludePremium();
    }


}

/*
 * Gives UI code one lifecycle-aware entry point to the app's database, plus a shared premium flag.
 * Each data method forwards to the single Repository built in the constructor. Methods that return
 * LiveData hand back observable results, while the Sync variants return values or counts straight
 * from the repository call. Grouped by entity, the methods cover projects, actions with their
 * nodes, revision elements, action cleanup, waypoint symbols and waypoint history. The premium
 * flag lives only in memory here and reaches observers through LiveData.
 */
package com.lorriro.sketchatrack.manager;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelations;
import com.lorriro.sketchatrack.database.entities.RevisionElement;
import com.lorriro.sketchatrack.database.entities.history.WaypointHistory;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class StateViewModel extends AndroidViewModel {

    /**
     * Starts with no value, so observers receive nothing and getValue returns null until
     * setPremium is first called.
     */
    MutableLiveData<Boolean> premium = new MutableLiveData<>();

    protected Repository repository;

    /**
     * One Repository per view model instance, created from the Application that AndroidViewModel
     * also keeps.
     */
    public StateViewModel(Application application) {
        super(application);
        repository = new Repository(application);
    }

    /**
     * Observable result: callers observe it rather than read a value immediately, unlike
     * getProjectByIdSync below.
     */
    public LiveData<Project> getProjectById(final int id) {
        return repository.getProjectById(id);
    }

    public Project getProjectByIdSync(int id) {
        return repository.getProjectByIdSync(id);
    }

    public ProjectAndRelations getProjectAndRelationsByIdSync(int id) {
        return repository.getProjectAndRelationsByIdSync(id);
    }

    // project oriented
    public LiveData<Integer> insertProject(Project project, Manager manager) {
        return repository.insertProject(project, manager);
    }

    /**
     * Logs the project's parseId before delegating; the returned int comes from the repository
     * unchanged.
     */
    public int insertProjectSync(Project project, MainManager manager) {
        Utils.log(Utils.LOG_TAG, "insertProjectSync: " + project.parseId);
        return repository.insertProjectSync(project, manager);
    }

    public LiveData<Integer> updateProject(Project project, Manager manager) {
        return repository.updateProject(project, manager);
    }

    /**
     * The comment argument only labels the log line, next to the track set filename, and is not
     * passed to the repository.
     */
    public Integer updateProjectSync(Project project, Manager manager, String comment) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "updateProjectSync: " + comment + ", " + project.trackSetFilename);
        return repository.updateProjectSync(project, manager);
    }

    public void updateProjectPreviewShotSync(Project project, String comment) {
        repository.updateProjectPreviewShotSync(project);
    }

    public LiveData<Boolean> deleteProject(Project project) {
        return repository.deleteProject(project);
    }

    public LiveData<List<Project>> getAllProjects() {
        return repository.getAllProjects();
    }

    public LiveData<List<Project>> getAllProjects(String parseUser) {
        return repository.getAllProjects(parseUser);
    }

    public List<Project> getAllProjectsSync(String parseUser) {
        return repository.getAllProjectsSync(parseUser);
    }

    public LiveData<Integer> getProjectsCount() {
        return repository.getProjectsCount();
    }


    // ActionAndActionNode oriented
    public void insertActionAndActionNodes(ActionAndActionNodes actionAndActionNodes) {
        repository.insertActionAndActionNodes(actionAndActionNodes);
    }

    public void insertActionAndActionNodesSync(ActionAndActionNodes actionAndActionNodes) {
        repository.insertActionAndActionNodesSync(actionAndActionNodes);
    }

    /**
     * Forwards the whole batch to the repository's list variant,
     * insertActionAndActionsNodesListSync, despite the different method name.
     */
    public void insertActionAndActionsNodesSync(List<ActionAndActionNodes> actionAndActionNodes) {
        repository.insertActionAndActionsNodesListSync(actionAndActionNodes);
    }

    public int updateActionsSync(List<Action> actions) {
        return repository.updateActionsSync(actions);
    }

    public void deleteActionAndActionsNodesSync(List<ActionAndActionNodes> actionAndActionNodes) {
        repository.deleteActionAndActionsNodesSync(actionAndActionNodes);
    }

    // RevisionElement oriented
    public void updateOrInsertRevisionElementByUUIDsSync(List<String> revisionElementUUIDs, Project project, List<Integer> actionIds) {
        repository.updateOrInsertRevisionElementByUUIDsSync(revisionElementUUIDs, project, actionIds);
    }

    /**
     * Returns the repository's result directly instead of wrapping it in LiveData.
     */
    public RevisionElement getRevisionElementByUUIDSync(String uuid) {
        return repository.getRevisionElementByUUIDSync(uuid);
    }

    // Action oriented
    public int cleanupActionsSync() {
        return repository.cleanupActionsSync();
    }

    // Symbol oriented
    public void setLastUsedSymbol(WaypointMarkerSymIcon symbol, List<WaypointMarkerSymIcon> recentIcons) {
        repository.setLastUsedSymbol(symbol, recentIcons);
    }

    public WaypointHistory getWaypointHistory(String waypointUuid) {
        return repository.getWaypointHistory(waypointUuid);
    }

    public WaypointHistory getWaypointHistoryLatestUsed(boolean includePremium) {
        return repository.getWaypointHistoryLatestUsed(includePremium);
    }

    /**
     * postValue may be called from any thread. Observers receive the value later on the main
     * thread, and if several posts arrive before dispatch, only the last one is delivered.
     */
    public void setPremium(boolean isPremium) {
        premium.postValue(isPremium);
    }

    /**
     * Returns the same mutable holder typed as LiveData, so callers can observe it but must use
     * setPremium to change it.
     */
    public LiveData<Boolean> isPremium() {
        return premium;
    }
}

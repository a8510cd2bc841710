/*
 * Holds main-screen state in a ViewModel so it outlives activity recreation: the open project, the
 * active mode and colour as LiveData, a load-finished trigger, an ActionsManager made once per
 * ViewModel, and flags for importing, recreation and offline-map creation. insertProject and
 * updateProject pass the held project to the inherited repository and return its LiveData result.
 */
package com.lorriro.sketchatrack.activities.main;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.manager.StateViewModel;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;

public class MainStateViewModel extends StateViewModel {

    private Project project = null;
    /**
     * Starts as NOT_INITIALIZED. setActiveMode uses setValue, so it must be called on the main
     * thread.
     */
    private MutableLiveData<MainManager.Mode> activeMode = new MutableLiveData<>(MainManager.Mode.NOT_INITIALIZED);
    private MutableLiveData<Integer> activeColor = new MutableLiveData<>(Configuration.TRACK_LINE_COLOR);

    /**
     * Has no initial value, so observers receive nothing until triggerOnFinishedLoadProject posts
     * true.
     */
    private MutableLiveData<Boolean> onFinishedLoadProjectTrigger = new MutableLiveData<>();
    private ActionsManager actionsManager = null;

    private boolean importing = false;
    private boolean recreateOnTrackSetLoaded = false;

    private boolean creatingOfflineMapMode = false;

    //mapbox region name, if creatingOfflineMapMode = true
    private String offlineRegionName;

    /**
     * Starts true until setRecreating changes it.
     */
    private boolean recreating = true;

    public MainStateViewModel(Application application) {
        super(application);

        actionsManager = new ActionsManager(application);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public void setActiveMode(MainManager.Mode mode) {
        activeMode.setValue(mode);
    }

    public LiveData<MainManager.Mode> getActiveMode() {
        return activeMode;
    }

    public void setActiveColor(int color) {
        activeColor.setValue(color);
    }

    public LiveData<Integer> getActiveColor() {
        return activeColor;
    }

    public ActionsManager getActionsManager() {
        return actionsManager;
    }

    /**
     * Uses whatever project is currently held, so setProject should be called first.
     */
    public LiveData<Integer> insertProject(MainManager manager) {
        return repository.insertProject(project, manager);
    }

    public LiveData<Integer> updateProject(MainManager manager) {
        // The last-opened time is updated before saving so the stored record carries it; project
        // must not be null here.
        project.updateLastOpened();
        return repository.updateProject(project, manager);
    }

    public void setImporting(boolean importing) {
        this.importing = importing;
    }

    public boolean isImporting() {
        return importing;
    }

    public void setRecreateOnTrackSetLoaded(boolean recreateOnTrackSetLoaded) {
        this.recreateOnTrackSetLoaded = recreateOnTrackSetLoaded;
    }

    public boolean isRecreateOnTrackSetLoaded() {
        return recreateOnTrackSetLoaded;
    }

    public void triggerOnFinishedLoadProject() {
        // postValue can be called from any thread and is delivered on the main thread. Several
        // posts made before delivery reach observers as a single value.
        onFinishedLoadProjectTrigger.postValue(true);
    }

    public LiveData<Boolean> getOnFinishedLoadProjectTrigger() {
        return onFinishedLoadProjectTrigger;
    }

    public void setCreatingOfflineMap(String offlineRegionName) {
        // The mode is switched on together with the region name; nothing in this class switches it
        // back off.
        creatingOfflineMapMode = true;
        this.offlineRegionName = offlineRegionName;
    }

    public boolean isCreatingOfflineMapMode() {
        return creatingOfflineMapMode;
    }

    public String getOfflineRegionName() {
        return offlineRegionName;
    }

    public boolean isRecreating() {
        return recreating;
    }

    public void setRecreating(boolean recreating) {
        this.recreating = recreating;
    }
}

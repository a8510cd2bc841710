/*
 * Holds the main screen's UI state as LiveData that views observe, with the ViewModel lifecycle
 * keeping it alive across activity recreation. The constructor sets the transient flags first,
 * then reads three flags from the app's default shared preferences. Only toggleToolbarVisibility
 * writes a flag back. The two map-type setters also work out whether snap-to-road can be offered
 * for the chosen map.
 */
package com.lorriro.sketchatrack.manager;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.track.NodeWithTrack;

public class MainUIViewModel extends AndroidViewModel {
    private SharedPreferences prefs;
    /**
     * Has no value until loadPreferences reads it from the "chartExpanded" key, default true;
     * setElevationChartExpanded changes only the in-memory value.
     */
    private MutableLiveData<Boolean> elevationChartExpanded = new MutableLiveData<>();
    /**
     * Starts collapsed on every launch because it is never read from or written to preferences.
     */
    private MutableLiveData<Boolean> layersListExpanded = new MutableLiveData<>(false);
    private MutableLiveData<Boolean> toolbarVisible = new MutableLiveData<>();
    private MutableLiveData<Boolean> showingWait = new MutableLiveData<>();
    private MutableLiveData<NodeWithTrack> userLocationOnTrack = new MutableLiveData<>();
    private MutableLiveData<NodeWithTrack> exploreLocationOnTrack = new MutableLiveData<>();
    /**
     * Set by the integer overload of setMapType, while mapboxMapType below holds style names; the
     * two overloads fill separate LiveData.
     */
    private MutableLiveData<Integer> mapType = new MutableLiveData<>();
    private MutableLiveData<String> mapboxMapType = new MutableLiveData<>();
    private MutableLiveData<Boolean> snapToRoadActive = new MutableLiveData<>();
    /**
     * Derived only inside the setMapType overloads and has no value until one of them runs; it is
     * never read from preferences.
     */
    private MutableLiveData<Boolean> snapToRoadPossible = new MutableLiveData<>();

    public MainUIViewModel(Application application) {
        super(application);

        // Every LiveData here is written with setValue, which must run on the main thread, so the
        // ViewModel has to be created and called from that thread.
        initState();
        loadPreferences();
    }

    private void initState() {
        showingWait.setValue(false);
        userLocationOnTrack.setValue(null);
        exploreLocationOnTrack.setValue(null);
    }

    private void loadPreferences() {
        // The keys below are shared with anything else in the app that uses the default
        // preferences file.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplication().getApplicationContext());

        elevationChartExpanded.setValue(prefs.getBoolean("chartExpanded", true));
        toolbarVisible.setValue(prefs.getBoolean("toolbarVisible", true));
        snapToRoadActive.setValue(prefs.getBoolean("snapToRoadActive", false));
    }

    public void toggleToolbarVisibility() {
        // The unboxing cannot hit null because loadPreferences always stores a value before any
        // caller can toggle.
        toolbarVisible.setValue(!toolbarVisible.getValue());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("toolbarVisible", toolbarVisible.getValue());
        // commit writes synchronously on the calling thread, so the new value is on disk once this
        // method returns.
        editor.commit();
    }

    /**
     * Unlike toggleToolbarVisibility, this method and disableToolbar do not persist, so the next
     * launch restores the last toggled value.
     */
    public void enableToolbar() {
        toolbarVisible.setValue(true);
    }

    public void disableToolbar() {
        toolbarVisible.setValue(false);
    }

    public void setElevationChartExpanded(boolean expanded) {
        elevationChartExpanded.setValue(expanded);
    }

    public LiveData<Boolean> isElevationChartExpanded() {
        return elevationChartExpanded;
    }

    public void setLayersListExpanded(boolean expanded) {
        layersListExpanded.setValue(expanded);
    }

    public LiveData<Boolean> isLayersListExpanded() {
        return layersListExpanded;
    }

    public LiveData<Boolean> isToolbarVisible() {
        return toolbarVisible;
    }

    public LiveData<Boolean> isShowingWait() {
        return showingWait;
    }

    public void onShowWait() {
        showingWait.setValue(true);
    }

    public void onHideWait() {
        showingWait.setValue(false);
    }

    public void setUserLocationOnTrack(NodeWithTrack nodeWithTrack) {
        userLocationOnTrack.setValue(nodeWithTrack);
    }

    public LiveData<NodeWithTrack> getUserLocationOnTrack() {
        return userLocationOnTrack;
    }

    public void setExploreLocationOnTrack(NodeWithTrack nodeWithTrack) {
        exploreLocationOnTrack.setValue(nodeWithTrack);
    }

    public LiveData<NodeWithTrack> getExploreLocationOnTrack() {
        return exploreLocationOnTrack;
    }

    public void setMapType(int type) {
        mapType.setValue(type);
        // A map chosen by integer type never supports snap-to-road, so any earlier true value from
        // a style name is cleared here.
        snapToRoadPossible.setValue(false);
    }

    public void setMapType(String name) {
        mapboxMapType.setValue(name);
        // name must be non-null. Snap-to-road is possible only for an exact match with one of
        // these three style URLs, and any other name yields false.
        snapToRoadPossible.setValue(name.equals("mapbox://styles/mapbox/streets-v11")
                || name.equals("mapbox://styles/example-user/example-style")
                || name.equals("mapbox://styles/mapbox/satellite-streets-v11"));
    }

    public LiveData<Integer> getMapType() {
        return mapType;
    }

    public LiveData<String> getMapBoxMapType() {
        return mapboxMapType;
    }

    public void setSnapToRoadActive(boolean active) {
        snapToRoadActive.setValue(active);
    }

    public LiveData<Boolean> getSnapToRoadActive() {
        return snapToRoadActive;
    }

    public LiveData<Boolean> isSnapToRoadPossible() {
        return snapToRoadPossible;
    }
}

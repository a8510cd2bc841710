/*
 * Holds the main map screen's UI state as LiveData that views observe and change through setters.
 * Some fields are created in the constructor and others only in the initState and loadPreferences
 * overrides, so those stay null until the overrides run. Choosing a map type also decides whether
 * snapping to roads is offered: the integer form always clears it, and the style-string form
 * enables it only for three styles. Only elevationChartExpanded and snapToRoadActive are seeded
 * from preferences.
 */
package com.lorriro.sketchatrack.activities.main;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lorriro.sketchatrack.activities.BaseUIViewModel;
import com.lorriro.sketchatrack.tiles.MapStyle;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class MainUIViewModel extends BaseUIViewModel {

    private MutableLiveData<Boolean> toolbarVisible;

    private MutableLiveData<Boolean> layersListExpanded;

    private MutableLiveData<NodeWithTrack> userLocationOnTrack;
    private MutableLiveData<NodeWithTrack> exploreLocationOnTrack;

    private MutableLiveData<Waypoint> activeWaypoint;

    /**
     * Set only by setMapType(int); stays null while a style string is used instead.
     */
    private MutableLiveData<Integer> mapType;
    /**
     * Style string set only by setMapType(String), kept apart from the integer mapType.
     */
    private MutableLiveData<String> mapboxMapType;

    //snapToRoadPossible only for certain mapbox styles
    private MutableLiveData<Boolean> snapToRoadPossible;

    // -------> loaded from prefs:

    private MutableLiveData<Boolean> elevationChartExpanded;

    /**
     * The user's own toggle, read from preferences; separate from snapToRoadPossible, which
     * depends only on the current style.
     */
    private MutableLiveData<Boolean> snapToRoadActive;

    public MainUIViewModel(Application application) {
        super(application);
        // layersListExpanded and draggingDeletableOverDeleteArea start at false, while the other
        // LiveData made here hold null until a setter runs.
        layersListExpanded = new MutableLiveData<>(false);
        mapType = new MutableLiveData<>();
        mapboxMapType = new MutableLiveData<>();
        snapToRoadPossible = new MutableLiveData<>();
        draggingDeletable = new MutableLiveData<>();
        draggingDeletableOverDeleteArea = new MutableLiveData<>(false);
        activeWaypoint = new MutableLiveData<>();
    }

    @Override
    protected void initState() {
        super.initState();
        // These three are recreated on each initState call, so observers of an earlier instance
        // stop receiving updates.
        userLocationOnTrack = new MutableLiveData<>();
        exploreLocationOnTrack = new MutableLiveData<>();
        toolbarVisible = new MutableLiveData<>();
        // Setting null, rather than leaving the value unset, gives the LiveData a value, so
        // observers added later are called at once with null.
        userLocationOnTrack.setValue(null);
        exploreLocationOnTrack.setValue(null);
        toolbarVisible.setValue(false);
    }

    @Override
    protected void loadPreferences() {
        super.loadPreferences();
        // prefs comes from the base class; as with initState, a new LiveData instance is made on
        // each call.
        elevationChartExpanded = new MutableLiveData<>();
        snapToRoadActive = new MutableLiveData<>();

        // Defaults apply when the key is absent: the chart starts expanded and snapping starts
        // off.
        elevationChartExpanded.setValue(prefs.getBoolean("chartExpanded", true));
        snapToRoadActive.setValue(prefs.getBoolean("snapToRoadActive", false));
    }

    public void setToolbarVisibility(boolean visibility) {
        toolbarVisible.setValue(visibility);
    }

    public void toggleToolbarVisibility() {
        // Unboxing getValue() needs a non-null value, which exists only once initState has set
        // false.
        toolbarVisible.setValue(!toolbarVisible.getValue());
    }

    public void enableToolbar() {
        toolbarVisible.setValue(true);
    }

    public void disableToolbar() {
        toolbarVisible.setValue(false);
    }

    public void setElevationChartExpanded(boolean expanded) {
        // Only the LiveData changes here; this method writes nothing to preferences.
        this.elevationChartExpanded.setValue(expanded);
    }

    public LiveData<Boolean> isElevationChartExpanded() {
        return elevationChartExpanded;
    }

    public void setLayersListExpanded(boolean expanded) {
        this.layersListExpanded.setValue(expanded);
    }

    public LiveData<Boolean> isLayersListExpanded() {
        return layersListExpanded;
    }

    public LiveData<Boolean> isToolbarVisible() {
        return toolbarVisible;
    }

    public void setActiveWaypoint(Waypoint waypoint) {
        activeWaypoint.setValue(waypoint);
    }

    public LiveData<Waypoint> getActiveWaypoint() {
        return activeWaypoint;
    }

    public void setUserLocationOnTrack(NodeWithTrack nodeWithTrack) {
        userLocationOnTrack.setValue(nodeWithTrack);
    }

    public LiveData<NodeWithTrack> getUserLocationOnTrack() {
        return userLocationOnTrack;
    }

    public void setExploreLocationOnTrack(NodeWithTrack nodeWithTrackAt) {
        exploreLocationOnTrack.setValue(nodeWithTrackAt);
    }

    public LiveData<NodeWithTrack> getExploreLocationOnTrack() {
        return exploreLocationOnTrack;
    }

    public void setMapType(int mapType) {
        this.mapType.setValue(mapType);
        // An integer map type never allows snapping, so switching to one always clears the flag.
        this.snapToRoadPossible.setValue(false);
    }

    public void setMapType(String mapType) {
        mapboxMapType.setValue(mapType);
        // mapType must be non-null, because equals is called on it.
        Utils.log(Utils.LOG_TAG, "update snapToRoadPossible: " + (mapType.equals("mapbox://styles/mapbox/streets-v11")
                || mapType.equals(MapStyle.TOUCHTRAILS_OUTDOORS)
                || mapType.equals("mapbox://styles/mapbox/satellite-streets-v11")));
        Utils.log(Utils.LOG_TAG, "uiviewModel maptype: " + mapType);
        this.snapToRoadPossible.setValue(mapType.equals("mapbox://styles/mapbox/streets-v11")
                || mapType.equals(MapStyle.TOUCHTRAILS_OUTDOORS)
                || mapType.equals("mapbox://styles/mapbox/satellite-streets-v11"));
    }

    public LiveData<Integer> getMapType() {
        return mapType;
    }

    public LiveData<String> getMapBoxMapType() {
        return mapboxMapType;
    }

    public void setSnapToRoadActive(boolean value) {
        snapToRoadActive.setValue(value);
    }

    public LiveData<Boolean> getSnapToRoadActive() {
        return snapToRoadActive;
    }

    public LiveData<Boolean> isSnapToRoadPossible() {
        return snapToRoadPossible;
    }

    /**
     * Declared here but created in the constructor with no value, so isDraggingDeletable reports
     * null until the first set.
     */
    private MutableLiveData<Boolean> draggingDeletable;

    public void setDraggingDeletable(boolean draggingDeletable) {
        this.draggingDeletable.setValue(draggingDeletable);
    }

    public LiveData<Boolean> isDraggingDeletable() {
        return draggingDeletable;
    }

    private MutableLiveData<Boolean> draggingDeletableOverDeleteArea;

    public void setDraggingDeletableOverDeleteArea(boolean draggingDeletableOverDeleteArea) {
        this.draggingDeletableOverDeleteArea.setValue(draggingDeletableOverDeleteArea);
    }

    public LiveData<Boolean> isDraggingDeletableOverDeleteArea() {
        return draggingDeletableOverDeleteArea;
    }
}

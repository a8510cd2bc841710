/*
 * Keeps one TrackLine per track ID and the shared Mapbox annotation managers they draw into, and
 * passes lifecycle, style, mode and end-marker calls on to every TrackLine. init must run first:
 * it builds a polyline annotation manager on its own layer and four dynamic managers on that
 * manager's delegate provider, then registers for map style changes. Marker visibility work runs
 * as a batch: a public method sets bulkSymbolUpdate, lets each TrackLine change its markers, then
 * pushes one bulk update, show or hide to the two point managers, and that helper clears the flag.
 * modeVisibility records whether the last mode set was DRAW.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.trackline;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPluginImplKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManagerKt;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.mapoverlays.MapStyleChangeListener;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TrackLineManager implements MapStyleChangeListener {
    /**
     * Tags a DynamicPointAnnotationManager as holding either the regular end markers or their
     * active indicators, as built in createAnnotationsManagers.
     */
    public enum MarkerComponent {
        MAIN,
        ACTIVE_INDICATOR
    }
    /**
     * Tags a DynamicPolylineAnnotationManager; createAnnotationsManagers passes MAIN and
     * NAV_BEHIND.
     */
    public enum LineComponent {
        MAIN,
        NAV_BEHIND,
        FRAME
    }

    private MapView mapView;

    /**
     * Keyed by Track.getId(). It holds at most one TrackLine per ID, because createTrackLine
     * removes any earlier entry first.
     */
    private Map<Integer,TrackLine> trackLineMap = new HashMap<>();
    private DynamicPolylineAnnotationManager lineManager;
    private DynamicPolylineAnnotationManager lineBehindManager;
    private PolylineAnnotationManager linePointerSeparatorLayer;
    private DynamicPointAnnotationManager activePointManager;
    private DynamicPointAnnotationManager pointManager;

    private Style trackLineStyle;

    /**
     * True while a batch of marker changes is running. The public show, hide, mode and style
     * methods set it, and each doBulkSymbolUpdate helper resets it to false.
     */
    private boolean bulkSymbolUpdate = false;
    /**
     * True when setActiveMode was last called with DRAW. showEndMarker re-shows the point managers
     * only while it is set.
     */
    private boolean modeVisibility = false;

    // layer id of the line point separator
    public static final String LINE_POINT_SEPARATOR_LAYER_ID = "TouchTrails_line_point_separator";

    public TrackLineManager(MainActivity activity) {
        this.activity = activity;
    }

    private MainActivity activity;

    /**
     * Must run before anything that reads the annotation managers, because they stay null until
     * createAnnotationsManagers runs here.
     */
    public void init(MapView mapView, MainManager manager) {
        this.mapView = mapView;

        createAnnotationsManagers();

        manager.addMapStyleChangeListener(this);
    }

    /**
     * Destroys any existing managers before replacing them, so a second call, as on a style
     * change, releases the previous set. All four dynamic managers are built on the separator
     * manager's delegate provider, so they share one annotation plugin delegate.
     */
    private void createAnnotationsManagers() {

        if (lineManager != null) {
            lineManager.onDestroy();
        }
        if (lineBehindManager != null) {
            lineBehindManager.onDestroy();
        }
        if (pointManager != null) {
            pointManager.onDestroy();
        }
        if (activePointManager != null) {
            activePointManager.onDestroy();
        }
        if (linePointerSeparatorLayer != null) {
            linePointerSeparatorLayer.onDestroy();
        }

        // The second AnnotationConfig argument is the layer ID, so these polylines go on the known
        // layer LINE_POINT_SEPARATOR_LAYER_ID.
        linePointerSeparatorLayer = PolylineAnnotationManagerKt.createPolylineAnnotationManager(AnnotationPluginImplKt.getAnnotations(mapView), new AnnotationConfig(null,
                LINE_POINT_SEPARATOR_LAYER_ID));

        lineBehindManager = new DynamicPolylineAnnotationManager(linePointerSeparatorLayer.getDelegateProvider(), LineComponent.NAV_BEHIND);
        lineManager = new DynamicPolylineAnnotationManager(linePointerSeparatorLayer.getDelegateProvider(), LineComponent.MAIN);
        pointManager = new DynamicPointAnnotationManager(linePointerSeparatorLayer.getDelegateProvider(), MarkerComponent.MAIN);
        activePointManager = new DynamicPointAnnotationManager(linePointerSeparatorLayer.getDelegateProvider(), MarkerComponent.ACTIVE_INDICATOR);
    }

    public void onResume() {
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            element.getValue().onResume();
        }
    }

    public void onPause() {
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            element.getValue().onPause();
        }
    }

    /**
     * Unlike createAnnotationsManagers, this leaves the fields pointing at the destroyed managers
     * and does not touch the TrackLines.
     */
    public void onDestroy() {
        if (lineManager != null) {
            lineManager.onDestroy();
        }
        if (lineBehindManager != null) {
            lineBehindManager.onDestroy();
        }
        if (pointManager != null) {
            pointManager.onDestroy();
        }
        if (activePointManager != null) {
            activePointManager.onDestroy();
        }
        if (linePointerSeparatorLayer != null) {
            linePointerSeparatorLayer.onDestroy();
        }
    }

    public void remove(int trackID) {
        // dispose the TrackLine with this ID, if there is one
        TrackLine trackLine = trackLineMap.get(trackID);
        // An unknown ID is ignored. dispose runs while the entry is still in the map.
        if (trackLine != null) {
            trackLine.dispose(this.activity);
            trackLineMap.remove(trackID);
        }
    }

    private TrackLine get(int trackID) {
        return trackLineMap.get(trackID);
    }

    /**
     * Without the remove, an older TrackLine with the same ID would be overwritten in the map
     * without being disposed.
     */
    public void createTrackLine(Track track) {
        // a TrackLine with the same ID may already exist, so dispose it
        remove(track.getId());

        // now insert the shiny new one
        TrackLine trackLine = new TrackLine(track, this.activity);
        trackLineMap.put(track.getId(), trackLine);
    }

    public boolean isBulkSymbolUpdate() {
        return bulkSymbolUpdate;
    }

    /**
     * Sends each list to its point manager in one bulk call and records the list sizes as
     * Crashlytics custom keys. A null manager is skipped. The batch ends by clearing
     * bulkSymbolUpdate.
     */
    private void doBulkSymbolUpdate(List<PointAnnotation> markers, List<PointAnnotation> activeMarkers) {
        if (getPointManager() != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("doBulkSymbolUpdate", markers.size());
            getPointManager().bulkUpdate(markers);
        }
        if (getActivePointManager() != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("doBulkSymbolUpdate active", activeMarkers.size());
            getActivePointManager().bulkUpdate(activeMarkers);
        }

        this.bulkSymbolUpdate = false;
    }

    /**
     * Any Exception from the managers is logged and swallowed, so the flag is still cleared when
     * hiding fails.
     */
    private void doBulkSymbolUpdateHide() {
        try {
            if (getPointManager() != null) {
                getPointManager().doBulkSymbolUpdateHide();
            }
            if (getActivePointManager() != null) {
                getActivePointManager().doBulkSymbolUpdateHide();
            }
        }
        catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "caught doBulkSymbolUpdateHide crash");
        }

        this.bulkSymbolUpdate = false;
    }

    /**
     * Same shape as doBulkSymbolUpdateHide, but it shows the markers.
     */
    private void doBulkSymbolUpdateShow() {
        try {
            if (getPointManager() != null) {
                getPointManager().doBulkSymbolUpdateShow();
            }
            if (getActivePointManager() != null) {
                getActivePointManager().doBulkSymbolUpdateShow();
            }
        }
        catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "caught doBulkSymbolUpdateShow crash");
        }

        this.bulkSymbolUpdate = false;
    }

    // show the end markers of all track lines and update those of the active track
    public void showEndMarker() {
        Iterator i = trackLineMap.entrySet().iterator();

        // Opens the batch before the TrackLines change their markers. doBulkSymbolUpdateShow
        // closes it only in DRAW mode, so outside DRAW the flag is still true when this method
        // returns.
        bulkSymbolUpdate = true;

        while (i.hasNext()) {
            Map.Entry<Integer,TrackLine> entryTrackLine = (Map.Entry<Integer,TrackLine>) (i.next());
            entryTrackLine.getValue().showEndMarkers();
        }

        if (modeVisibility) {
            doBulkSymbolUpdateShow();
        }

        // move the end markers of the active track
        if (activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()) != null) {
            TrackLine activeTracklLine = activity.getManager().getTrackLineManager().get(activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getId());
            if (activeTracklLine != null) {
                activeTracklLine.updateEndMarkerLocations();
            }
        }
    }

    /**
     * Unlike showEndMarker, this always hides the point managers, whatever the mode.
     */
    public void hideEndMarker() {
        Iterator i = trackLineMap.entrySet().iterator();

        bulkSymbolUpdate = true;

        while (i.hasNext()) {
            Map.Entry<Integer,TrackLine> entryTrackLine = (Map.Entry<Integer,TrackLine>) (i.next());
            entryTrackLine.getValue().hideEndMarkers();
        }

        doBulkSymbolUpdateHide();
    }

    /**
     * Clears only the first active marker found, in HashMap iteration order, and returns it, or
     * null if none is active. Any later active markers stay active.
     */
    private TrackLineEndMarker deactivateAllEndMarkers() {
        // deactivate the first active end marker found and return it
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            TrackLineEndMarker previouslyActiveEndMarker = element.getValue().getActiveEndMarker();

            if (previouslyActiveEndMarker != null) {
                // check if an end marker was active before
                previouslyActiveEndMarker.setActive(false);
                return previouslyActiveEndMarker;
            }
        }
        return null;
    }

    public void updateActiveEndMarker() {
        // check the active track.
        // get the TrackLine, check if one end is active and set that active.

        // to ensure correct behavior, make sure no other end markers are active.
        deactivateAllEndMarkers();

        // get the active Track in the active project and get its track line
        Track activeTrack = activity.getManager().getStateViewModel().getProject().trackSet.getActiveTrack(activity.getManager());
        // With no active track, every end marker stays inactive after the clear above.
        if (activeTrack != null) {
            TrackLine trackLine = get(activeTrack.getId());
            // A missing TrackLine is logged as an analytics event and the method stops, so every
            // marker stays inactive.
            if (trackLine == null) {
                activity.getManager().getFirAnalytics().logEvent("crashPrevented_TrackLineManager_129", activity);
                return;
            }
            // the end marker might just have been deactivated above, so set it active again
            trackLine.setEndMarkerActive(activeTrack.isAddingNodesAtTheEnd(), true);
        }
    }

    /**
     * Moves each TrackLine's markers first, then re-applies the active marker for the current
     * active track.
     */
    public void updateEndMarkerLocations() {
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            element.getValue().updateEndMarkerLocations();
        }
        updateActiveEndMarker();

    }

    public DynamicPolylineAnnotationManager getLineManager() {
        return lineManager;
    }

    public DynamicPolylineAnnotationManager getLineBehindManager() {
        return lineBehindManager;
    }

    public DynamicPointAnnotationManager getPointManager() {
        return pointManager;
    }

    public DynamicPointAnnotationManager getActivePointManager() {
        return activePointManager;
    }

    /**
     * The new style needs fresh managers, so the old ones are replaced before each TrackLine
     * re-adds its overlays. The batch then ends with one bulk push of what the new point managers
     * hold.
     */
    @Override
    public void onMapStyleChanged(Style style) {
        // dispose the annotation managers and create new ones for the new style.
        createAnnotationsManagers();

        bulkSymbolUpdate = true;
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            element.getValue().onMapStyleChanged(activity, style);
        }

        doBulkSymbolUpdate(getPointManager().getAnnotations(), getActivePointManager().getAnnotations());
    }

    /**
     * Runs before the switch, while the fields still point at the old managers; onMapStyleChanged
     * replaces them afterwards.
     */
    @Override
    public void onPrepareMapStyleChange() {
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            element.getValue().onPrepareMapStyleChange(this.activity);
        }
    }

    /**
     * Only the given track's TrackLine enters navigation mode, whereas deactivateNavigationMode
     * reaches every TrackLine.
     */
    public void activateNavigationMode(Track track) {
        get(track.getId()).activateNavigationMode(this.activity);
    }

    public void deactivateNavigationMode() {
        for (Map.Entry<Integer,TrackLine> element : trackLineMap.entrySet()) {
            element.getValue().deactivateNavigationMode(this.activity);
        }
    }

    /**
     * Collects the start and end marker annotations of each TrackLine whose setMode returns true,
     * with their active indicators in a parallel list. Example: two such lines give four entries
     * in each list.
     */
    public void setActiveMode(MainManager.Mode mode) {
        Iterator i = trackLineMap.entrySet().iterator();
        bulkSymbolUpdate = true;

        List<PointAnnotation> pointAnnotations = new ArrayList<>();
        ArrayList<PointAnnotation> activePointAnnotations = new ArrayList<>();

        while (i.hasNext()) {
            Map.Entry<Integer,TrackLine> entryTrackLine = (Map.Entry<Integer,TrackLine>) (i.next());
            if (entryTrackLine.getValue().setMode(mode)) {
                // When isMapbox is false nothing is collected, so only the show or hide step below
                // runs.
                if (activity.isMapbox) {
                    addTrackLineEndMarkerToAnnotationsLists(entryTrackLine.getValue().getStartMarker(), pointAnnotations, activePointAnnotations);
                    addTrackLineEndMarkerToAnnotationsLists(entryTrackLine.getValue().getEndMarker(), pointAnnotations, activePointAnnotations);
                }
            }
        }

        // DRAW shows the markers, first pushing the collected lists if there are any; any other
        // mode hides them.
        modeVisibility = (mode == MainManager.Mode.DRAW);

        if (modeVisibility) {
            if (pointAnnotations.size() > 0) {
                doBulkSymbolUpdate(pointAnnotations, activePointAnnotations);
            }

            doBulkSymbolUpdateShow();
        }
        else {
            doBulkSymbolUpdateHide();
        }
    }

    /**
     * Puts a marker's regular annotation and its active-indicator annotation at matching indexes
     * of the two lists.
     */
    private void addTrackLineEndMarkerToAnnotationsLists(TrackLineEndMarker marker, List<PointAnnotation> pointAnnotations, List<PointAnnotation> activePointAnnotations) {
        pointAnnotations.add(marker.getMapboxMarker());
        activePointAnnotations.add(marker.getMapxboxActiveIndicatorMarker());
    }
}

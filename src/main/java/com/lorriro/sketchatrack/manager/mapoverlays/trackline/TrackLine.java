/*
 * Draws one track on the map as a main polyline and a wider "behind" polyline, plus start and end
 * markers, on a Google map when the manager has one and otherwise through the track line manager's
 * Mapbox annotation managers. The constructor picks the backend, creates the lines and markers,
 * then registers LiveData observers on the track. From then on, changes to points, color,
 * visibility, lock and recording state flow into the lines and markers. The chosen backend is
 * remembered only by whether polyline is null, and every later method branches on that. Each
 * change to a Mapbox annotation is followed by an update call on the matching manager, passing
 * this TrackLine. For a Mapbox style change, onPrepareMapStyleChange must run before
 * onMapStyleChanged, which recreates the annotations.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.trackline;

import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mapbox.geojson.Point;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TrackLine {

    /**
     * Track whose LiveData values drive every line and marker drawn here.
     */
    public Track track;
    /**
     * Google main line; stays null on the Mapbox backend, and that null is the backend test used
     * throughout.
     */
    private Polyline polyline;
    /**
     * Mapbox main annotation; replaced by createMapboxPolylines after a style change, or from
     * outside through setMapboxPolyline.
     */
    private PolylineAnnotation mapboxPolyline;
    /**
     * Google line drawn at navigation width in a desaturated version of the track color.
     */
    private Polyline polylineBehind;
    private PolylineAnnotation mapboxPolylineBehind;

    private TrackLineEndMarker startMarker;
    private TrackLineEndMarker endMarker;

    private int debugFlag = 0;
    private int debugFlag2 = 0;
    /**
     * Observers are kept in fields so removeObservers can unregister the very same instances that
     * were registered.
     */
    private Observer<ArrayList<LatLng>> pointsObserver;
    private Observer<ArrayList<LatLng>> pointsBehindObserver;
    private Observer<List<Point>> mapboxPointsObserver;
    private Observer<List<Point>> mapboxPointsBehindObserver;
    private Observer<Integer> colorObserver;
    private Observer<Boolean> visibleObserver;
    private Observer<Boolean> lockedObserver;
    private Observer<Boolean> recordingActiveObserver;
    private Observer<MainManager.Mode> modeObserver;

    /**
     * Builds the lines for whichever backend is present, then the two markers, then the observers.
     */
    public TrackLine(Track track, MainActivity activity){
        this.track = track;
        PolylineOptions polylineOptions = new PolylineOptions();
        // A non-null Google map selects that backend for the whole life of this object.
        if (activity.getManager().getGoogleMap() != null) {
            // Both Google lines start from the same empty options and get their points later from
            // the observers; geodesic off keeps segments straight, and z-index 1000 draws them
            // above overlays with a lower z-index.
            polyline = activity.getManager().getGoogleMap().addPolyline(polylineOptions);
            polyline.setGeodesic(false);
            // Google widths are converted from density pixels to pixels, while the Mapbox path
            // passes the configured width as it is.
            polyline.setWidth(Utils.getPixelFromDensityPixel(activity, Configuration.TRACK_LINE_WIDTH));
            polyline.setZIndex(1000.0f);
            polylineBehind = activity.getManager().getGoogleMap().addPolyline(polylineOptions);
            polylineBehind.setGeodesic(false);
            polylineBehind.setWidth(Utils.getPixelFromDensityPixel(activity, Configuration.TRACK_LINE_WIDTH_NAVIGATION));
            polylineBehind.setZIndex(1000.0f);
        } else {
            createMapboxPolylines(activity);
        }

        startMarker = new TrackLineEndMarker(activity);
        endMarker = new TrackLineEndMarker(activity);

        // Registered last, because a LiveData that already holds a value may call its observers,
        // and they use the lines and markers created above.
        createObservers(activity);
    }

    public void onResume(){
        startMarker.onResume();
        endMarker.onResume();
    }

    public void onPause(){
        startMarker.onPause();
        endMarker.onPause();
    }

    public void dispose(MainActivity activity){
        // While the undo manager is undoing or redoing, the line is handed to it for later removal
        // and nothing is torn down here.
        if (activity.getManager().getUndoManager().isUnOrReDoing()){
            activity.getManager().getUndoManager().addTrackLineToRemove(this);
        }
        else {
            if (activity.getManager().getGoogleMap() != null){
                polyline.remove();
                polylineBehind.remove();
            } else {
                activity.getManager().getTrackLineManager().getLineManager().delete(mapboxPolyline);
                activity.getManager().getTrackLineManager().getLineBehindManager().delete(mapboxPolylineBehind);
            }

            startMarker.dispose();
            endMarker.dispose();
            removeObservers(activity);
        }
    }

    /**
     * Deletes only the Mapbox annotations and disposes the markers; observers stay registered, so
     * onMapStyleChanged can refill the new annotations through them.
     */
    public void onPrepareMapStyleChange(MainActivity activity){
        activity.getManager().getTrackLineManager().getLineManager().delete(mapboxPolyline);
        activity.getManager().getTrackLineManager().getLineBehindManager().delete(mapboxPolylineBehind);
        startMarker.dispose();
        endMarker.dispose();
    }

    public void onMapStyleChanged(MainActivity activity, Style style){
        createMapboxPolylines(activity);
        startMarker.onMapStyleChanged(style);
        endMarker.onMapStyleChanged(style);
        // The recreated annotations start empty with default color, so the track's observers are
        // triggered again to reapply points, color and visibility.
        track.forceTriggerObservers();
    }

    /**
     * Both annotations are created with the same empty point list; real points arrive through the
     * points observers.
     */
    private void createMapboxPolylines(MainActivity activity){
        ArrayList<Point> points = new ArrayList<>();
        mapboxPolyline = activity.getManager().getTrackLineManager().getLineManager().create(new PolylineAnnotationOptions()
                .withLineWidth(Configuration.TRACK_LINE_WIDTH)
                .withPoints(points));
        mapboxPolylineBehind = activity.getManager().getTrackLineManager().getLineBehindManager().create(new PolylineAnnotationOptions()
                .withLineWidth(Configuration.TRACK_LINE_WIDTH_NAVIGATION)
                .withPoints(points));
    }

    /**
     * Point observers are registered only for the active backend: LatLng lists for Google, Point
     * lists for Mapbox. Color, visibility, lock and recording observers serve both backends, and
     * all are tied to the activity's lifecycle.
     */
    private void createObservers(MainActivity activity){
        if (polyline != null) {
            pointsObserver = new Observer<ArrayList<LatLng>>() {
                @Override
                public void onChanged(ArrayList<LatLng> trackLineLocationList) {
                    // Holds the list's monitor while the line reads it, which excludes only other
                    // code that synchronizes on the same list.
                    synchronized (trackLineLocationList) {
                        setPoints(trackLineLocationList);
                    }
                }
            };
            track.getTrackLineLocationList().observe(activity, pointsObserver);

            pointsBehindObserver = new Observer<ArrayList<LatLng>>() {
                @Override
                public void onChanged(ArrayList<LatLng> trackLineLocationList) {
                    synchronized (trackLineLocationList) {
                        setPointsBehind(trackLineLocationList);
                    }
                }
            };
            track.getTrackLineLocationListBehind().observe(activity, pointsBehindObserver);

        } else {
            mapboxPointsObserver = new Observer<List<Point>>() {
                @Override
                public void onChanged(List<Point> trackLineLocationList) {
                    synchronized (trackLineLocationList) {
                        setMapboxPoints(trackLineLocationList, activity);
                    }
                }
            };
            track.getTrackLineLocationListMapbox().observe(activity, mapboxPointsObserver);

            mapboxPointsBehindObserver = new Observer<List<Point>>() {
                @Override
                public void onChanged(List<Point> trackLineLocationList) {
                    synchronized (trackLineLocationList) {
                        setMapboxPointsBehind(trackLineLocationList, activity);
                    }
                }
            };
            track.getTrackLineLocationListBehindMapbox().observe(activity, mapboxPointsBehindObserver);
        }


        colorObserver = new Observer<Integer>() {
            @Override
            public void onChanged(Integer color) {
                setColor(color, activity);
            }
        };
        track.getColor().observe(activity, colorObserver);

        visibleObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean visible) {
                // The delivered value is ignored and visibility is recomputed from both flags, so
                // one observer can serve the track flag and the project-wide flag; for example,
                // track visible true and all-visible false gives hidden.
                visible = (track.isVisible().getValue() && activity.getManager().getProject().trackSet.isAllVisible().getValue());
                if (polyline != null ) {
                    polyline.setVisible(visible);
                    polylineBehind.setVisible(visible);
                } else {
                    // On Mapbox, visibility is expressed as opacity: 1.0 when shown, 0.0 when
                    // hidden.
                    mapboxPolyline.setLineOpacity(visible ? 1.0 : 0.0);
                    activity.getManager().getTrackLineManager().getLineManager().update(TrackLine.this);
                    mapboxPolylineBehind.setLineOpacity(visible ? 1.0 : 0.0);
                    activity.getManager().getTrackLineManager().getLineBehindManager().update(TrackLine.this);
                }

                startMarker.setVisibleVisibility(visible);
                endMarker.setVisibleVisibility(visible);
            }
        };
        track.isVisible().observe(activity, visibleObserver);

        // The same observer instance also watches the project-wide flag, so a change to either
        // flag re-evaluates both.
        activity.getManager().getProject().trackSet.isAllVisible().observe(activity, visibleObserver);

        lockedObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean locked) {
                // Markers are allowed only while the track is unlocked, so the locked value is
                // inverted.
                startMarker.setLockedVisibility(!locked);
                endMarker.setLockedVisibility(!locked);
            }
        };
        track.isLocked().observe(activity, lockedObserver);

        recordingActiveObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean recordingActive) {
                // Markers are suppressed while recording is active.
                startMarker.setRecordingActiveVisibility(!recordingActive);
                endMarker.setRecordingActiveVisibility(!recordingActive);
            }
        };
        track.isRecordingActive().observe(activity, recordingActiveObserver);
    }

    /**
     * Must take the same backend branch as createObservers, so each observer is removed from the
     * LiveData it was added to.
     */
    private void removeObservers(MainActivity activity){
        if (polyline != null){
            track.getTrackLineLocationList().removeObserver(pointsObserver);
            track.getTrackLineLocationListBehind().removeObserver(pointsBehindObserver);
        } else {
            track.getTrackLineLocationListMapbox().removeObserver(mapboxPointsObserver);
            track.getTrackLineLocationListBehindMapbox().removeObserver(mapboxPointsBehindObserver);
        }
        track.getColor().removeObserver(colorObserver);
        track.isVisible().removeObserver(visibleObserver);
        activity.getManager().getProject().trackSet.isAllVisible().removeObserver(visibleObserver);
        track.isLocked().removeObserver(lockedObserver);
        track.isRecordingActive().removeObserver(recordingActiveObserver);
        activity.getManager().getStateViewModel().getActiveMode().removeObserver(modeObserver);
    }

    private void setPoints(List<LatLng> trackLineLocationList){
        polyline.setPoints(trackLineLocationList);
        updateEndMarkerLocations();
    }

    /**
     * The behind line has no markers, so the marker positions are left unchanged.
     */
    private void setPointsBehind(List<LatLng> trackLineLocationListBehind){
        polylineBehind.setPoints(trackLineLocationListBehind);
    }

    /**
     * The identity check skips setPoints only when the annotation already holds this exact list
     * object; the manager update still runs either way, and the markers are then moved.
     */
    private void setMapboxPoints(List<Point> trackLineLocationList, MainActivity activity){
        if (mapboxPolyline.getPoints() != trackLineLocationList)
            mapboxPolyline.setPoints(trackLineLocationList);

        activity.getManager().getTrackLineManager().getLineManager().update(this);
        updateEndMarkerLocations();
    }

    private void setMapboxPointsBehind(List<Point> trackLineLocationListBehind, MainActivity activity){
        if (mapboxPolylineBehind.getPoints() != trackLineLocationListBehind)
            mapboxPolylineBehind.setPoints(trackLineLocationListBehind);
        activity.getManager().getTrackLineManager().getLineBehindManager().update(this);
    }

    /**
     * Reads the points back from the drawn line, not from the track. With three points the start
     * marker goes to index 0 and the end marker to index 2; with one point both sit on it; with
     * none, both are hidden.
     */
    public void updateEndMarkerLocations(){
        if (polyline != null){
            List<LatLng> trackLineLocationList = polyline.getPoints();
            if (trackLineLocationList.size() > 0){
                startMarker.setPosition(trackLineLocationList.get(0));
                endMarker.setPosition(trackLineLocationList.get(trackLineLocationList.size() - 1));
                startMarker.setPointsVisibility(true);
                endMarker.setPointsVisibility(true);
            } else {
                startMarker.setPointsVisibility(false);
                endMarker.setPointsVisibility(false);
            }
        } else {
            List<Point> trackLineLocationList = mapboxPolyline.getPoints();
            if (trackLineLocationList.size() > 0){
                startMarker.setPositionMapbox(trackLineLocationList.get(0));
                endMarker.setPositionMapbox(trackLineLocationList.get(trackLineLocationList.size() - 1));
                startMarker.setPointsVisibility(true);
                endMarker.setPointsVisibility(true);
            } else {
                startMarker.setPointsVisibility(false);
                endMarker.setPointsVisibility(false);
            }
        }
    }

    /**
     * The behind line gets the color passed through saturate with 0.4f and 0.4f, while the main
     * line and both markers get the unchanged color.
     */
    private void setColor(int color, MainActivity activity){
        if (polyline != null){
            polyline.setColor(color);
            polylineBehind.setColor(Colors.getInstance().saturate(color, 0.4f, 0.4f));
        } else {
            mapboxPolyline.setLineColorInt(color);
            mapboxPolylineBehind.setLineColorInt(Colors.getInstance().saturate(color, 0.4f, 0.4f));
            activity.getManager().getTrackLineManager().getLineManager().update(this);
            activity.getManager().getTrackLineManager().getLineBehindManager().update(this);
        }

        startMarker.setColor(color);
        endMarker.setColor(color);
    }

    /**
     * Uses |= instead of || so the end marker receives the mode even when the start marker already
     * reported a change.
     */
    public boolean setMode(MainManager.Mode mode){
        boolean endMarkersChanged = false;
        endMarkersChanged |= startMarker.setMode(mode);
        endMarkersChanged |= endMarker.setMode(mode);
        return endMarkersChanged;
    }

    public void showEndMarkers(){
        startMarker.show();
        endMarker.show();
    }

    public void hideEndMarkers(){
        startMarker.hide();
        endMarker.hide();
    }

    /**
     * true selects the end marker, false the start marker.
     */
    public void setEndMarkerActive(boolean endMarker, boolean active){
        if (endMarker)
            this.endMarker.setActive(active);
        else
            this.startMarker.setActive(active);
    }

    /**
     * The start marker is checked first, so it wins if both are active; returns null when neither
     * is active.
     */
    public TrackLineEndMarker getActiveEndMarker(){
        if (startMarker.isActive())
            return startMarker;
        if (endMarker.isActive())
            return endMarker;
        return null;
    }

    public TrackLineEndMarker getStartMarker() {
        return startMarker;
    }

    public TrackLineEndMarker getEndMarker() {
        return endMarker;
    }

    /**
     * Clears the active state of the start marker, then of the end marker.
     */
    public void deactivateEndMarkers(){
        setEndMarkerActive(false, false);
        setEndMarkerActive(true, false);
    }

    /**
     * Only the main line is widened to the navigation width; the behind line already uses that
     * width from creation.
     */
    public void activateNavigationMode(MainActivity activity){
        if (polyline != null)
            polyline.setWidth(Utils.getPixelFromDensityPixel(activity, Configuration.TRACK_LINE_WIDTH_NAVIGATION));
        else{
            mapboxPolyline.setLineWidth(Configuration.TRACK_LINE_WIDTH_NAVIGATION);
            activity.getManager().getTrackLineManager().getLineManager().update(this);
        }
    }

    public void deactivateNavigationMode(MainActivity activity){
        if (polyline != null)
            polyline.setWidth(Utils.getPixelFromDensityPixel(activity, Configuration.TRACK_LINE_WIDTH));
        else{
            mapboxPolyline.setLineWidth(Configuration.TRACK_LINE_WIDTH);
            activity.getManager().getTrackLineManager().getLineManager().update(this);
        }
    }

    /**
     * Lets the track line manager swap in a new annotation for one component; a component other
     * than MAIN or NAV_BEHIND changes nothing.
     */
    public void setMapboxPolyline(PolylineAnnotation polylineAnnotation, TrackLineManager.LineComponent lineComponent) {
        switch (lineComponent) {
            case MAIN:
                mapboxPolyline = polylineAnnotation;
                break;
            case NAV_BEHIND:
                mapboxPolylineBehind = polylineAnnotation;
                break;
        }
    }

    /**
     * Any component other than MAIN or NAV_BEHIND falls through to the main annotation.
     */
    public PolylineAnnotation getMapboxPolyline(TrackLineManager.LineComponent lineComponent) {
        switch (lineComponent) {
            case MAIN:
                return mapboxPolyline;
            case NAV_BEHIND:
                return mapboxPolylineBehind;
        }
        return mapboxPolyline;
    }
}

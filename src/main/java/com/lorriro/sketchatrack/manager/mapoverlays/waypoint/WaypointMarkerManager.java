/*
 * Keeps the waypoint markers and a single highlight marker that shows the active waypoint, on
 * either a Google map or a Mapbox map. The matching init method must run before highlighting,
 * since it creates the highlight marker for that backend; setActiveWaypoint then picks the backend
 * from the activity's isMapbox flag. Markers are kept one per waypoint id and receive Mapbox style
 * changes. Touch lookup converts a map position to screen coordinates and asks each marker whether
 * it was hit.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.waypoint;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPluginImplKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.mapoverlays.MapStyleChangeListener;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.utils.MapUtils;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class WaypointMarkerManager implements MapStyleChangeListener {
    private MainActivity activity;

    private PointAnnotationManager pointManager;
    private Marker highlightMarker;
    private PointAnnotation highlightMarkerMapbox;
    private PointAnnotationManager highlightPointManager;
    private Map<Integer, WaypointMarker> waypointMarkerMap = new HashMap<>();

    public WaypointMarkerManager(MainActivity activity) {
        this.activity = activity;
    }

    public void initGoogleMaps() {
        // The highlight starts hidden at 0,0 and centred on its anchor; setActiveWaypoint later
        // moves it, re-anchors it and shows it.
        highlightMarker = activity.getManager().getGoogleMap().addMarker(new MarkerOptions().position(new LatLng(0.0, 0.0)).anchor(0.5f,0.5f).visible(false));
        Drawable d = activity.getDrawable(R.drawable.waypoint_highlight);
        if (d != null) {
            highlightMarker.setIcon(Utils.getBitmapDescriptorFromDrawable(d));
        }
    }

    public void initMapbox(MapView mapView, MainManager mainManager) {
        // Re-initializing destroys the previous managers so their annotations are not left on the
        // map.
        if (this.pointManager!=null) {
            pointManager.onDestroy();
        }
        if (this.highlightPointManager!=null) {
            highlightPointManager.onDestroy();
        }
        AnnotationPlugin annotationPlugin = AnnotationPluginImplKt.getAnnotations(mapView);
        this.highlightPointManager = PointAnnotationManagerKt.createPointAnnotationManager(annotationPlugin, new AnnotationConfig());
        this.pointManager = PointAnnotationManagerKt.createPointAnnotationManager(annotationPlugin, new AnnotationConfig());
        // Lets waypoint icons be drawn even where they overlap one another.
        pointManager.setIconAllowOverlap(true);

        Bitmap bitmapHighlight = Utils.getBitmapFromDrawable(Utils.getDrawableFromResource(R.drawable.waypoint_highlight, mainManager.getActivity()));
        // The Mapbox highlight is hidden by opacity 0 rather than removed, and setActiveWaypoint
        // raises the opacity to 1 to show it.
        highlightMarkerMapbox = highlightPointManager.create(new PointAnnotationOptions()
                .withIconImage(bitmapHighlight)
                .withPoint(Point.fromLngLat(0,0))
                .withIconOpacity(0.0));

        mainManager.addMapStyleChangeListener(this);
    }

    public void createWaypointMarker(Waypoint waypoint) {
        // Disposes any marker already stored for this id before the new one takes its place.
        remove(waypoint.getId());
        WaypointMarker waypointMarker = new WaypointMarker(waypoint, activity);
        waypointMarkerMap.put(waypoint.getId(), waypointMarker);
    }
    public void update() {
        if (pointManager!=null) {
            // Pushes all current annotations back to the manager so changes made to them take
            // effect; does nothing before initMapbox.
            pointManager.update(getPointManager().getAnnotations());
        }
    }
    public void remove(int waypointId) {
        WaypointMarker waypointMarker = waypointMarkerMap.get(waypointId);
        if (waypointMarker!=null) {
            waypointMarker.dispose();
            waypointMarkerMap.remove(waypointId);
        }
    }
    public void onDestroy() {
        if (pointManager!=null) pointManager.onDestroy();
        if (highlightPointManager!=null) highlightPointManager.onDestroy();
        for (Map.Entry<Integer,WaypointMarker> entry : waypointMarkerMap.entrySet()) {

        }
    }
    public void onPrepareMapStyleChange() {

    }
    public void onMapStyleChanged(Style style) {
        for (Map.Entry<Integer,WaypointMarker> entry : waypointMarkerMap.entrySet()) {
            entry.getValue().onMapStyleChanged(style);
        }
    }

    public PointAnnotationManager getPointManager() {
        return pointManager;
    }

    /**
     * The screen point is computed once for all markers. The result is the first hit in HashMap
     * iteration order, which is unspecified, so overlapping markers may resolve to either one;
     * null when none is hit.
     */
    public Waypoint getTouchedWaypoint(LatLng p) {
        Iterator<Map.Entry<Integer, WaypointMarker>> it = waypointMarkerMap.entrySet().iterator();
        android.graphics.Point screenPoint = MapUtils.getScreenCoordinatesForLatLng(p, activity.getManager().getMapboxMap(), activity.getManager().getGoogleMap());

        while (it.hasNext()) {
            WaypointMarker waypointMarker = it.next().getValue();
            if (waypointMarker.isTouched(screenPoint)) {
                return waypointMarker.getWaypoint();
            }
        }
        return null;
    }

    public void setActiveWaypoint(Waypoint waypoint) {
        if (waypoint!=null) {
            // Looks up the symbol by the first part of the waypoint's appearance; when none is
            // found, the highlight is left as it was.
            WaypointMarkerSymIcon waypointSymIcon = WaypointMarkerSymIconManager.getInstance().getSymIcon(activity, waypoint.getAppearance().getValue().first);
            if (waypointSymIcon!= null) {
                double xOffset = 0.5;
                double yOffset = 0.5;
                // In float arithmetic border is 0.5*7*4/220 = 14/220, about 0.0636, and scale is 1
                // - 2*border, about 0.873, so anchors are pulled toward the centre.
                float border = 0.5f * 7 * 4 / 220;
                float scale = 1 - (border * 2);
                float x = (float) waypointSymIcon.getAnchorX() * scale + border;
                // Adding and subtracting border cancels, so y is anchorY*scale: anchorY 1.0 gives
                // y of about 0.873, while anchorX 0.5 gives x = 0.5*0.873 + 0.0636 = 0.5.
                float y = (float) waypointSymIcon.getAnchorY() * scale + border - border;
                if (activity.isMapbox) {
                    highlightMarkerMapbox.setPoint(Point.fromLngLat(waypoint.getPosition().longitude, waypoint.getPosition().latitude));
                    highlightMarkerMapbox.setIconOpacity(1.0);
                    // Mapbox gets an icon offset instead of an anchor: the anchor's distance from
                    // the centre, times 55 and negated. For x 0.5 and y 0.873, this gives 0 and
                    // about -20.5.
                    List<Double> offset = Arrays.asList(-(x - xOffset) * 55, -(y - yOffset) * 55);
                    highlightMarkerMapbox.setIconOffset(offset);
                    // The changed point, opacity and offset reach the map only once the annotation
                    // is passed to update.
                    highlightPointManager.update(highlightMarkerMapbox);
                } else {
                    highlightMarker.setAnchor(x, y);
                    highlightMarker.setPosition(waypoint.getPosition());
                    highlightMarker.setVisible(true);
                }
            }
        } else {
            // Clearing relies on the init method for the current backend having run, since the
            // highlight fields are set only there.
            if (activity.isMapbox) {
                highlightMarkerMapbox.setIconOpacity(0.0);
                highlightPointManager.update(highlightMarkerMapbox);
            } else {
                highlightMarker.setVisible(false);
            }
        }
    }
}

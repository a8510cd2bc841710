/*
 * Draws one waypoint on the map backend in use: a Google Maps Marker when the manager has a
 * GoogleMap, otherwise a Mapbox point annotation from the waypoint marker manager's point manager.
 * The marker starts at (0, 0), and LiveData observers tied to the activity's lifecycle then drive
 * its position, its appearance (symbol and color ref) and its visibility, which needs both the
 * waypoint's own flag and the waypoint set's show-all flag. Mapbox changes are written to the
 * annotation and then committed through the manager's update. dispose removes the map object and
 * detaches the observers, and isTouched hit-tests a screen point against the marker's box.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.waypoint;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Pair;

import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mapbox.geojson.Point;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.Arrays;
import java.util.List;

public class WaypointMarker {

    // size of the marker in density pixels.
    public static final float MARKER_SIZE = 48;

    private Waypoint waypoint;
    private Marker marker;
    private PointAnnotation mapboxMarker;
    private MainActivity activity;
    /**
     * Stays (0, 0) until setAppearance finds a symbol. isTouched treats it as density pixels and
     * converts it to pixels.
     */
    private List<Double> iconOffset = Arrays.asList(0.0D, 0.0D);


    private Observer<LatLng> positionObserver;
    private Observer<Point> mapboxPositionObserver;
    private Observer<Pair<String, String>> appearanceObserver;
    private Observer<Boolean> visibleObserver;
    private Observer<Waypoint> activeObserver;

    public WaypointMarker(Waypoint waypoint, MainActivity activity) {
        this.activity = activity;
        this.waypoint = waypoint;
        // The backend is chosen once here: on Google Maps mapboxMarker stays null, on Mapbox
        // marker stays null. Later methods branch on marker being null or on the GoogleMap.
        if (this.activity.getManager().getGoogleMap() != null) {
            // create a new marker for the waypoint
            this.marker = this.activity.getManager().getGoogleMap().addMarker(
                    new MarkerOptions()
                            .position(new LatLng(0.0D, 0.0D))
                            .anchor(0.5F, 1.0F)
            );
        } else {
            // Created at (0, 0) with a zero icon offset and no icon image; the observers set the
            // real position and icon.
            mapboxMarker = activity.getManager().getWaypointMarkerManager().getPointManager().create(new PointAnnotationOptions().withPoint(Point.fromLngLat(0.0D, 0.0D)).withIconOffset(Arrays.asList(new Double[]{0.0D, 0.0D})));
        }

        // Observers are attached only after the map object exists, because their callbacks write
        // to it.
        createObservers(activity);
    }

    public Waypoint getWaypoint() {
        return waypoint;
    }


    // add the image of the icon in the given color to the style, if it is not there yet.
    public static void loadMapboxImage(Context context, WaypointMarkerSymIcon symIcon,String colorRef, Style style) {
        // Style images are keyed by symbol image ID plus color ref, so each symbol and color pair
        // is drawn and added once per style. A null symIcon does nothing.
        if (symIcon != null && style.getStyleImage(WaypointMarker.getMapboxImageId(symIcon, colorRef)) == null) {

            // create the drawable of the symbol with the colored pin
            Drawable resDrawable = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(context, symIcon.getSymbol(),colorRef);
            if (resDrawable == null) {
                // no drawable available, do nothing.
                return;
            }

            style.addImage(WaypointMarker.getMapboxImageId(symIcon, colorRef), Utils.getBitmapFromDrawable(resDrawable));
        }
    }

    /**
     * Example: image ID "pin" with color ref "red" gives "pin_red".
     */
    public static String getMapboxImageId(WaypointMarkerSymIcon symIcon, String colorRef) {
        return symIcon.getImageId() + "_" + colorRef;
    }

    /**
     * Branches on marker like the constructor: a Google marker is removed from the map, otherwise
     * the Mapbox annotation is deleted from the shared point manager. Observers are detached
     * afterwards.
     */
    public void dispose() {
        if (marker != null) {
            this.marker.remove();
        } else {
            activity.getManager().getWaypointMarkerManager().getPointManager().delete(mapboxMarker);
        }
        removeObservers();
    }

    private void createObservers(final MainActivity activity) {
        if (marker != null) {
            positionObserver = new Observer<LatLng>() {
                @Override
                public void onChanged(final LatLng position) {
                    // Locks on the delivered LatLng itself, which excludes only other code that
                    // synchronizes on that same instance.
                    synchronized (position) {
                        setPosition(position);
                    }

                }
            };
            waypoint.getWaypointMarkerPosition().observe(activity, positionObserver);
        } else {
            mapboxPositionObserver = new Observer<Point>() {
                @Override
                public void onChanged(final Point position) {
                    synchronized (position) {
                        setMapboxPosition(position, activity);
                    }

                }
            };
            waypoint.getWaypointMarkerPositionMapbox().observe(activity, mapboxPositionObserver);
        }

        // The pair holds the symbol name first and the color ref second, in the order
        // setAppearance takes them.
        appearanceObserver = new Observer<Pair<String, String>>() {
            @Override
            public void onChanged(final Pair<String, String> appearance) {
                setAppearance(appearance.first, appearance.second);
            }
        };
        waypoint.getAppearance().observe(activity, appearanceObserver);


        visibleObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(final Boolean isVisible) {
                // Ignores the delivered value and reads both LiveData sources, because this one
                // observer is registered on both. The marker shows only when both are true. On
                // Mapbox, visibility is set as icon opacity 1 or 0 and committed with update().
                Boolean result = waypoint.isVisible().getValue() && activity.getManager().getProject().trackSet.getWaypointSet().isAllVisible().getValue();
                if (marker != null) {
                    marker.setVisible(result);
                } else if (mapboxMarker != null) {
                    mapboxMarker.setIconOpacity(result ? 1.0 : 0.0);
                    activity.getManager().getWaypointMarkerManager().update();
                }

            }
        };
        waypoint.isVisible().observe(activity, visibleObserver);
        // Registering the same observer on the set-wide flag makes a show-all toggle re-evaluate
        // every waypoint.
        activity.getManager().getProject().trackSet.getWaypointSet().isAllVisible().observe(activity, visibleObserver);
    }

    /**
     * Mirrors createObservers: detaches the position observer for the backend in use, then the
     * appearance observer and both visibility registrations.
     */
    private void removeObservers() {
        if (marker != null) {
            this.waypoint.getWaypointMarkerPosition().removeObserver(this.positionObserver);
        } else {
            this.waypoint.getWaypointMarkerPositionMapbox().removeObserver(this.mapboxPositionObserver);
        }
        this.waypoint.getAppearance().removeObserver(this.appearanceObserver);
        this.waypoint.isVisible().removeObserver(this.visibleObserver);
        this.activity.getManager().getProject().trackSet.getWaypointSet().isAllVisible().removeObserver(this.visibleObserver);
        this.activity.getUIController().getMainUIViewModel().getActiveWaypoint().removeObserver(this.activeObserver);
    }

    private void setPosition(LatLng position) {
        this.marker.setPosition(position);
    }

    /**
     * Each position change is committed with its own update() call.
     */
    private void setMapboxPosition(Point position, MainActivity activity) {
        mapboxMarker.setPoint(position);
        activity.getManager().getWaypointMarkerManager().update();
    }

    private void setAppearance(String symbol, String colorRef) {
        // find SymIcon specified
        WaypointMarkerSymIcon foundIcon = WaypointMarkerSymIconManager.getInstance().getSymIcon(activity, symbol);
        // An unknown symbol leaves the current icon and offset unchanged. Otherwise, for example,
        // anchor (0.5, 1.0) gives the offset (0, -24), which shifts the icon up by half of
        // MARKER_SIZE.
        if (foundIcon == null) {
            return;
        }

        // offset of the icon from its center, derived from the anchor of the icon and the marker size.
        this.iconOffset = Arrays.asList((-(foundIcon.getAnchorX() - 0.5)) * MARKER_SIZE,
                (-(foundIcon.getAnchorY() - 0.5)) * MARKER_SIZE);
        // Google Maps takes the icon's anchor directly, while Mapbox gets the offset computed
        // above.
        if (this.activity.getManager().getGoogleMap() != null) {
            updateGoogleMapMarker(foundIcon, colorRef);
            this.marker.setAnchor((float) foundIcon.getAnchorX(), (float) foundIcon.getAnchorY());
        } else {

            // check if we have that symbol? if not, create it
            Style mapBoxStyle = ((MainActivityMapbox) activity).getStyle();
            loadMapboxImage(activity, foundIcon, colorRef, mapBoxStyle);

            if (foundIcon != null) {
                mapboxMarker.setIconImage(getMapboxImageId(foundIcon, colorRef));
                mapboxMarker.setIconOffset(iconOffset);
            } else {
                // reset it to null if no symbol (anymore)
                mapboxMarker.setIconImage(null);
            }

            // One update commits both the image change and the offset change.
            this.activity.getManager().getWaypointMarkerManager().update();
        }
    }

    private void updateGoogleMapMarker(WaypointMarkerSymIcon foundIcon, String colorRef) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;

        // Draws the symbol with a pin in colorRef; a null drawable leaves the current icon in
        // place.
        Drawable resDrawable = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(this.activity, foundIcon.getSymbol(),colorRef);
        if (resDrawable != null) {
            marker.setIcon(Utils.getBitmapDescriptorFromDrawable(resDrawable));
        }
    }

    /**
     * Non-editable waypoints are never hit. The hit box is a MARKER_SIZE square around the
     * projected point, shifted by iconOffset, and its edges count as hits. iconOffset is zero until
     * setAppearance sets it. Example: density 2 gives 96 px, half 48, and a -24 dp offset gives
     * -48 px. A point at (100, 200) then yields x 52..148 and y 104..200.
     */
    public boolean isTouched(android.graphics.Point touchedScreenCoordinate) {
        if (waypoint.isEditable() == false) {
            return false;
        }

        android.graphics.Point screenCellCoordinate;
        // Projects the marker's geographic position to screen pixels with the map in use. Mapbox
        // returns doubles, which are truncated to int.
        if (this.marker != null) {
            screenCellCoordinate = this.activity.getManager().getGoogleMap().getProjection().toScreenLocation(marker.getPosition());
        } else {
            ScreenCoordinate mapBoxScreenCoordinate = this.activity.getManager().getMapboxMap().pixelForCoordinate(mapboxMarker.getPoint());
            screenCellCoordinate = new android.graphics.Point((int) mapBoxScreenCoordinate.getX(), (int) mapBoxScreenCoordinate.getY());
        }

        // get px of marker size
        int markerSizeInPx = (int) Utils.getPixelFromDensityPixel(activity, MARKER_SIZE);
        // Integer halving drops an odd pixel: 63 px halves to 31, so the box spans 62 px.
        int markerHalfSizeInPx = markerSizeInPx / 2;
        int offsetXInPx = (int) Utils.getPixelFromDensityPixel(activity, iconOffset.get(0).floatValue());
        int offsetYInPx = (int) Utils.getPixelFromDensityPixel(activity, iconOffset.get(1).floatValue());
        Rect markerBounds = new Rect(screenCellCoordinate.x - markerHalfSizeInPx + offsetXInPx,
                screenCellCoordinate.y - markerHalfSizeInPx + offsetYInPx,
                screenCellCoordinate.x + markerHalfSizeInPx + offsetXInPx,
                screenCellCoordinate.y + markerHalfSizeInPx + offsetYInPx);


        return ((touchedScreenCoordinate.x >= markerBounds.left && touchedScreenCoordinate.x <= markerBounds.right) &&
                (touchedScreenCoordinate.y >= markerBounds.top && touchedScreenCoordinate.y <= markerBounds.bottom));
    }

    /**
     * Left empty, so a style change does no work here; loadMapboxImage adds images when
     * setAppearance needs them.
     */
    public void onMapStyleChanged(Style style) {
    }
}

/*
 * Runs a rectangular area selection on a Google Map: nine circle handles mark the center, four
 * corners and four edge midpoints, and a polygon joins the corners. The constructor places the
 * handles inside the visible region, or restores them from a Bundle, then switches the manager to
 * SELECT mode and subscribes to camera and input events. While a handle is held, each onInput
 * moves it, realigns the other handles in updateTransformerPositions, picks the current north-east
 * and south-west corners in updateDefinitionIndices, then redraws the polygon and notifies the
 * listener in updateRectangle. onSaveInstanceState writes the Bundle keys that the constructor
 * reads back, and remove() undoes the subscriptions and restores the earlier mode.
 */
package com.lorriro.sketchatrack.ui;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.mapbox.maps.ScreenCoordinate;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.input.MapCameraChangeListener;
import com.lorriro.sketchatrack.manager.input.MapInputListener;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

public class AreaSelector implements MapCameraChangeListener, MapInputListener {

    /**
     * Handle size passed to projectRadius, which turns it into the circle's map radius at that
     * handle's center; it is re-run on zoom changes and when a drag ends.
     */
    private final int TRANSFORMER_RADIUS = 10;
    /**
     * Half the side of the square touch area around each handle, given in density pixels and
     * converted to screen pixels once per instance in the constructor.
     */
    private int TRANSFORMER_TOUCH = 20;

    private MainActivity activity;

    /**
     * Handle layout as first placed: 0 center, 1 north-west, 2 north-east, 3 south-west, 4
     * south-east, 5 north edge, 6 south edge, 7 west edge, 8 east edge. Dragging can push corners
     * past each other, so the geographic roles of 1 to 4 and 5 to 8 can swap.
     */
    private Circle transformer[] = new Circle[9];
    private Polygon rectangle;
    /**
     * Reused for every polygon update and cleared first, so it never holds more than the four
     * corners.
     */
    private ArrayList<LatLng> cornerPoints = new ArrayList<>();

    /**
     * -1 while no handle is held; otherwise the index into transformer of the handle being
     * dragged.
     */
    private int draggingPoint = -1;
    /**
     * Indices of the handles that currently act as north-east and south-west corners; the defaults
     * match the first layout and updateDefinitionIndices changes them after a flip.
     */
    private int northEastCornerIndex = 2;
    private int southWestCornerIndex = 3;

    /**
     * Zoom at the last radius update, so cameraChanged can skip pans that keep the zoom.
     */
    private float lastMapCameraZoom;

    /**
     * Mode active before selection began, given back to the manager in remove().
     */
    private MainManager.Mode modeBefore;

    private AreaSelectorChangeListener listener;

    /**
     * Handles must exist before addRectangle, because updateRectangle reads their centers.
     * modeBefore must be read before setActiveMode(SELECT), or it would store SELECT itself.
     */
    public AreaSelector(MainActivity activity, AreaSelectorChangeListener listener, Bundle savedInstanceState) {
        this.activity = activity;
        TRANSFORMER_TOUCH = (int) Utils.getPixelFromDensityPixel(activity, TRANSFORMER_TOUCH);

        this.listener = listener;

        addTransformer(savedInstanceState);
        addRectangle();

        lastMapCameraZoom = activity.getManager().getGoogleMap().getCameraPosition().zoom;

        if(savedInstanceState!=null) {
            modeBefore = (MainManager.Mode) savedInstanceState.getSerializable("modeBefore");
        } else {
            modeBefore = activity.getManager().getStateViewModel().getActiveMode().getValue();
        }
        activity.getManager().setActiveMode(MainManager.Mode.SELECT);
        activity.getManager().disableTools();
        activity.getManager().addMapCameraChangeListener(this);
        activity.getManager().addMapInputListener(this);
    }

    /**
     * Builds the nine handles between a north-east and south-west corner, taken from the visible
     * region or from saved state. Default insets put the corners at 20% to 80% of the width and
     * 10% to 60% of the height. Saved state uses insets 0 and 1, so the corners land exactly on
     * the stored points.
     */
    private void addTransformer(Bundle savedInstanceState) {
        LatLng northEast = activity.getManager().getGoogleMap().getProjection().getVisibleRegion().latLngBounds.northeast;
        LatLng southWest = activity.getManager().getGoogleMap().getProjection().getVisibleRegion().latLngBounds.southwest;
        if(savedInstanceState!=null) {
            northEast = new LatLng(savedInstanceState.getDouble("areaSelectorNorthEastLatitude"), savedInstanceState.getDouble("areaSelectorNorthEastLongitude"));
            southWest = new LatLng(savedInstanceState.getDouble("areaSelectorSouthWestLatitude"), savedInstanceState.getDouble("areaSelectorSouthWestLongitude"));
        }
        double width = northEast.longitude - southWest.longitude;
        // Height is negative when north is above south, so adding inset*height steps south from
        // the north edge; e.g. north 50, south 40 gives height -10, and inset 0.1 gives latitude
        // 49.
        double height = southWest.latitude - northEast.latitude;
        // in case of crossing the date line
        if (southWest.longitude > northEast.longitude) {
            // Example: south-west longitude 170, north-east -170 gives (360 - 170) - 170 = 20
            // degrees of width instead of -340.
            width = (360 + northEast.longitude) - southWest.longitude;
        }

        CircleOptions options = new CircleOptions();
        options.fillColor(Color.parseColor("#33b5e5"));
        options.strokeWidth(2);
        options.zIndex(100f);
        options.strokeColor(Color.BLACK);

        double inset1x = 0.2;
        double inset1y = 0.1;
        double inset2x = 0.8;
        double inset2y = 0.6;
        if(savedInstanceState!=null) {
            inset1x = 0;
            inset1y = 0;
            inset2x = 1;
            inset2y = 1;
        }
        double insetXDiff = inset2x - inset1x;
        double insetYDiff = inset2y - inset1y;

        // The center handle sits halfway between the insets on both axes; with the defaults that
        // is 50% across and 35% down.
        options.center(new LatLng(northEast.latitude + (inset1y + insetYDiff * 0.5) * height, southWest.longitude + (inset1x + insetXDiff * 0.5) * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[0] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + inset1y * height, southWest.longitude + inset1x * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[1] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + inset1y * height, southWest.longitude + inset2x * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[2] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + inset2y * height, southWest.longitude + inset1x * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[3] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + inset2y * height, southWest.longitude + inset2x * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[4] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + inset1y * height, southWest.longitude + (inset1x + insetXDiff * 0.5) * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[5] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + inset2y * height, southWest.longitude + (inset1x + insetXDiff * 0.5) * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[6] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + (inset1y + insetYDiff * 0.5) * height, southWest.longitude + inset1x * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[7] = activity.getManager().getGoogleMap().addCircle(options);

        options.center(new LatLng(northEast.latitude + (inset1y + insetYDiff * 0.5) * height, southWest.longitude + inset2x * width));
        options.radius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, options.getCenter(), null));
        transformer[8] = activity.getManager().getGoogleMap().addCircle(options);

        // Saved radii replace the projected ones, so handles keep the size they had when state was
        // written.
        if(savedInstanceState!=null) {
            for(int i=0; i<transformer.length; i++) {
                transformer[i].setRadius(savedInstanceState.getDouble("areaSelectorTransformerRadius"+i));
            }
        }
    }

    /**
     * A single placeholder vertex is enough to create the polygon, because updateRectangle
     * replaces its points at once. Its zIndex of 99 keeps it under the handles at 100.
     */
    private void addRectangle() {
        PolygonOptions options = new PolygonOptions();
        options.add(new LatLng(0,0));
        options.zIndex(99f);
        options.strokeColor(Color.parseColor("#33b5e5"));
        rectangle = activity.getManager().getGoogleMap().addPolygon(options);
        updateRectangle();
    }

    /**
     * Skips null handles. Tools and the earlier mode return only after the map objects are gone.
     */
    public void remove() {
        activity.getManager().removeMapCameraChangeListener(this);
        activity.getManager().removeMapInputListener(this);
        for(int i=0; i<transformer.length; i++) {
            if(transformer[i]!=null) {
                transformer[i].remove();
            }
        }
        rectangle.remove();
        activity.getManager().setActiveMode(modeBefore);
        activity.getManager().enableTools();
    }

    @Override
    public void cameraChanged(CameraPosition cp) {
        if(lastMapCameraZoom != activity.getManager().getGoogleMap().getCameraPosition().zoom) {
            lastMapCameraZoom = activity.getManager().getGoogleMap().getCameraPosition().zoom;
            for(int i=0; i<transformer.length; i++) {
                if(transformer[i]!=null) {
                    transformer[i].setRadius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, transformer[i].getCenter(), null));
                }
            }
        }
    }

    @Override
    public boolean onInput(Point screenSpacePosition, ScreenCoordinate screenSpacePositionMapbox, LatLng mapPosition, com.mapbox.geojson.Point mapPositionMapbox) {
        if(draggingPoint == -1) {
            for(int i=0; i<transformer.length; i++) {
                if(transformer[i]!=null) {
                    final Point projected = activity.getManager().getGoogleMap().getProjection().toScreenLocation(transformer[i].getCenter());
                    // Screen y grows downward, so the bottom-left point sits below the handle and
                    // the top-right point above it, each TRANSFORMER_TOUCH pixels away on both
                    // axes.
                    final Point bottomLeftPoint = new Point(projected.x - TRANSFORMER_TOUCH, projected.y + TRANSFORMER_TOUCH);
                    final Point topRightPoint = new Point(projected.x + TRANSFORMER_TOUCH, projected.y - TRANSFORMER_TOUCH);
                    LatLng bl = activity.getManager().getGoogleMap().getProjection().fromScreenLocation(bottomLeftPoint);
                    LatLng tr = activity.getManager().getGoogleMap().getProjection().fromScreenLocation(topRightPoint);
                    // LatLngBounds needs the southern corner first, so the two points are swapped
                    // if the projection returned them with bottom-left north of top-right.
                    if(bl.latitude>tr.latitude) {
                        LatLng buffer = tr;
                        tr = bl;
                        bl = buffer;
                    }
                    LatLngBounds latLngBounds = new LatLngBounds(bl, tr);

                    if (latLngBounds.contains(mapPosition)) {
                        draggingPoint = i;
                        return true;
                    }
                }
            }
            // No handle lies under the touch, so the event is reported as not handled.
            return false;
        } else {
            // prevent singularity with infinite widening at north/south pole
            if(mapPosition.latitude <= -85 || mapPosition.latitude >= 85) {
                // Touches beyond 85 degrees latitude are consumed without moving anything.
                return true;
            }
            LatLng oldCenter = transformer[draggingPoint].getCenter();
            // Index 0 and the corners 1 to 4 follow the touch freely; the north and south edge
            // handles 5 and 6 take only its latitude; the west and east edge handles 7 and 8 take
            // only its longitude.
            if(draggingPoint<5) {
                transformer[draggingPoint].setCenter(mapPosition);
            } else if(draggingPoint<7) {
                transformer[draggingPoint].setCenter(new LatLng(mapPosition.latitude, transformer[draggingPoint].getCenter().longitude));
            } else {
                transformer[draggingPoint].setCenter(new LatLng(transformer[draggingPoint].getCenter().latitude, mapPosition.longitude));
            }
            // The delta is measured from the touch rather than from the constrained new center,
            // and only the center drag in case 0 uses it. Order matters: the new indices depend on
            // the edge handles just moved, and updateRectangle reports the corners those indices
            // select.
            updateTransformerPositions(new LatLng(mapPosition.latitude - oldCenter.latitude, mapPosition.longitude - oldCenter.longitude));
            updateDefinitionIndices();
            updateRectangle();
        }
        return true;
    }

    /**
     * Realigns the other handles around the dragged one. A center drag shifts the whole shape. A
     * corner drag keeps the opposite corner fixed, moves the two neighbouring corners onto its row
     * or column and re-centers the edge handles. An edge drag moves only the latitude or longitude
     * of the handles on that side.
     */
    private void updateTransformerPositions(LatLng delta) {
        switch(draggingPoint) {
            case 0:
                boolean invalid = false;
                for(int i=1; i<transformer.length; i++) {
                    transformer[i].setCenter(new LatLng(transformer[i].getCenter().latitude + delta.latitude, transformer[i].getCenter().longitude + delta.longitude));
                    // After shifting, any handle beyond ±85 degrees latitude marks the move as
                    // invalid.
                    if(transformer[i].getCenter().latitude > 85 || transformer[i].getCenter().latitude < -85) {
                        invalid = true;
                    }
                }
                if(invalid) {
                    // The loop starts at 0, so the center handle is moved back to its old center
                    // too. E.g. a center drag of +3 with the north edge at 84 would put it at 87,
                    // so all nine shift back by 3 and the shape stays put.
                    for(int i=0; i<transformer.length; i++) {
                        transformer[i].setCenter(new LatLng(transformer[i].getCenter().latitude - delta.latitude, transformer[i].getCenter().longitude - delta.longitude));
                    }
                }
                break;
            case 1:
                LatLng nwCorner = transformer[1].getCenter();
                LatLng oldSe = transformer[4].getCenter();
                // The new center is the midpoint between the dragged corner and the fixed opposite
                // corner. The neighbouring corners take one coordinate from each, so the outline
                // stays an axis-aligned rectangle.
                LatLng center = getNewCenter(nwCorner, oldSe);
                transformer[0].setCenter(center);
                transformer[2].setCenter(new LatLng(nwCorner.latitude, transformer[2].getCenter().longitude));
                transformer[3].setCenter(new LatLng(transformer[3].getCenter().latitude, nwCorner.longitude));
                transformer[5].setCenter(new LatLng(nwCorner.latitude, center.longitude));
                transformer[6].setCenter(new LatLng(transformer[6].getCenter().latitude, center.longitude));
                transformer[7].setCenter(new LatLng(center.latitude, nwCorner.longitude));
                transformer[8].setCenter(new LatLng(center.latitude, transformer[8].getCenter().longitude));
                break;
            case 2:
                LatLng neCorner = transformer[2].getCenter();
                LatLng oldSw = transformer[3].getCenter();
                center = getNewCenter(neCorner, oldSw);
                transformer[0].setCenter(center);
                transformer[1].setCenter(new LatLng(neCorner.latitude, transformer[1].getCenter().longitude));
                transformer[4].setCenter(new LatLng(transformer[4].getCenter().latitude, neCorner.longitude));
                transformer[5].setCenter(new LatLng(neCorner.latitude, center.longitude));
                transformer[6].setCenter(new LatLng(transformer[6].getCenter().latitude, center.longitude));
                transformer[7].setCenter(new LatLng(center.latitude, transformer[7].getCenter().longitude));
                transformer[8].setCenter(new LatLng(center.latitude, neCorner.longitude));
                break;
            case 3:
                LatLng swCorner = transformer[3].getCenter();
                LatLng oldNe = transformer[2].getCenter();
                center = getNewCenter(swCorner, oldNe);
                transformer[0].setCenter(center);
                transformer[1].setCenter(new LatLng(transformer[1].getCenter().latitude, swCorner.longitude));
                transformer[4].setCenter(new LatLng(swCorner.latitude, transformer[4].getCenter().longitude));
                transformer[5].setCenter(new LatLng(transformer[5].getCenter().latitude, center.longitude));
                transformer[6].setCenter(new LatLng(swCorner.latitude, center.longitude));
                transformer[7].setCenter(new LatLng(center.latitude, swCorner.longitude));
                transformer[8].setCenter(new LatLng(center.latitude, transformer[8].getCenter().longitude));
                break;
            case 4:
                LatLng seCorner = transformer[4].getCenter();
                LatLng oldNw = transformer[1].getCenter();
                center = getNewCenter(seCorner, oldNw);
                transformer[0].setCenter(center);
                transformer[2].setCenter(new LatLng(transformer[2].getCenter().latitude, seCorner.longitude));
                transformer[3].setCenter(new LatLng(seCorner.latitude, transformer[3].getCenter().longitude));
                transformer[5].setCenter(new LatLng(transformer[5].getCenter().latitude, center.longitude));
                transformer[6].setCenter(new LatLng(seCorner.latitude, center.longitude));
                transformer[7].setCenter(new LatLng(center.latitude, transformer[7].getCenter().longitude));
                transformer[8].setCenter(new LatLng(center.latitude, seCorner.longitude));
                break;
            case 5:
                LatLng northEdge = transformer[5].getCenter();
                LatLng oldSouthEdge = transformer[6].getCenter();
                // For edge drags only latitudes change in cases 5 and 6 and only longitudes in 7
                // and 8. The edge handles on the other axis take the new center coordinate so they
                // stay on its midline.
                center = getNewCenter(northEdge, oldSouthEdge);
                transformer[0].setCenter(center);
                transformer[1].setCenter(new LatLng(northEdge.latitude, transformer[1].getCenter().longitude));
                transformer[2].setCenter(new LatLng(northEdge.latitude, transformer[2].getCenter().longitude));
                transformer[7].setCenter(new LatLng(center.latitude, transformer[7].getCenter().longitude));
                transformer[8].setCenter(new LatLng(center.latitude, transformer[8].getCenter().longitude));
                break;
            case 6:
                LatLng southEdge = transformer[6].getCenter();
                LatLng oldNorthEdge = transformer[5].getCenter();
                center = getNewCenter(southEdge, oldNorthEdge);
                transformer[0].setCenter(center);
                transformer[3].setCenter(new LatLng(southEdge.latitude, transformer[3].getCenter().longitude));
                transformer[4].setCenter(new LatLng(southEdge.latitude, transformer[4].getCenter().longitude));
                transformer[7].setCenter(new LatLng(center.latitude, transformer[7].getCenter().longitude));
                transformer[8].setCenter(new LatLng(center.latitude, transformer[8].getCenter().longitude));
                break;
            case 7:
                LatLng westEdge = transformer[7].getCenter();
                LatLng oldEastEdge = transformer[8].getCenter();
                center = getNewCenter(westEdge, oldEastEdge);
                transformer[0].setCenter(center);
                transformer[1].setCenter(new LatLng(transformer[1].getCenter().latitude, westEdge.longitude));
                transformer[3].setCenter(new LatLng(transformer[3].getCenter().latitude, westEdge.longitude));
                transformer[5].setCenter(new LatLng(transformer[5].getCenter().latitude, center.longitude));
                transformer[6].setCenter(new LatLng(transformer[6].getCenter().latitude, center.longitude));
                break;
            case 8:
                LatLng eastEdge = transformer[8].getCenter();
                LatLng oldWestEdge = transformer[7].getCenter();
                center = getNewCenter(eastEdge, oldWestEdge);
                transformer[0].setCenter(center);
                transformer[2].setCenter(new LatLng(transformer[2].getCenter().latitude, eastEdge.longitude));
                transformer[4].setCenter(new LatLng(transformer[4].getCenter().latitude, eastEdge.longitude));
                transformer[5].setCenter(new LatLng(transformer[5].getCenter().latitude, center.longitude));
                transformer[6].setCenter(new LatLng(transformer[6].getCenter().latitude, center.longitude));
                break;
        }
    }

    /**
     * Returns the midpoint of two points using the shorter of the two eastward longitude spans.
     * diffLng1 runs east from o1 to o2 and diffLng2 from o2 to o1, each lifted by 360 when
     * negative. Example: o1 at 170 and o2 at -170 give diffLng1 = 20 across the date line and
     * diffLng2 = 340, so the result is 170 + (190 - 170) * 0.5 = 180. Latitude is a plain average.
     * Equal spans fall to the second branch.
     */
    private LatLng getNewCenter(LatLng o1, LatLng o2) {
        double diffLng1 = o2.longitude - o1.longitude;
        boolean overDateLine1 = false;
        if(diffLng1 < 0) {
            diffLng1 = 360 + o2.longitude - o1.longitude;
            overDateLine1 = true;
        }
        double diffLng2 = o1.longitude - o2.longitude;
        boolean overDateLine2 = false;
        if(diffLng2 < 0) {
            diffLng2 = 360 + o1.longitude - o2.longitude;
            overDateLine2 = true;
        }
        if(diffLng1<diffLng2) {
            if (!overDateLine1) {
                return new LatLng(o1.latitude + (o2.latitude - o1.latitude) * 0.5, o1.longitude + (o2.longitude - o1.longitude) * 0.5);
            } else {
                return new LatLng(o1.latitude + (o2.latitude - o1.latitude) * 0.5, o1.longitude + ((360+o2.longitude) - o1.longitude) * 0.5);
            }
        } else {
            if(!overDateLine2) {
                return new LatLng(o2.latitude + (o1.latitude - o2.latitude) * 0.5, o2.longitude + (o1.longitude - o2.longitude) * 0.5);
            } else {
                return new LatLng(o2.latitude + (o1.latitude - o2.latitude) * 0.5, o2.longitude + ((360+o1.longitude) - o2.longitude) * 0.5);
            }
        }
    }

    /**
     * Works out which corners are now north-east and south-west from the edge handles. The
     * vertical test compares the south edge handle 6 with the north edge handle 5. The horizontal
     * test checks whether the eastward span from west handle 7 to east handle 8 is shorter than
     * the one back, i.e. whether 8 still lies east of 7.
     */
    private void updateDefinitionIndices() {
        northEastCornerIndex = 2;
        southWestCornerIndex = 3;
        double diffLngNorth = transformer[8].getCenter().longitude - transformer[7].getCenter().longitude;
        if(diffLngNorth < 0) {
            diffLngNorth = 360 + transformer[8].getCenter().longitude - transformer[7].getCenter().longitude;
        }
        double diffLngSouth = transformer[7].getCenter().longitude - transformer[8].getCenter().longitude;
        if(diffLngSouth < 0) {
            diffLngSouth = 360 + transformer[7].getCenter().longitude - transformer[8].getCenter().longitude;
        }
        // Not flipped gives 2 and 3. A horizontal flip makes 1 the eastern top corner and 4 the
        // western bottom one. A vertical flip lifts 3 and 4 to the top, so 4 is north-east unless
        // it is also flipped sideways. Equal latitudes take the flipped branch.
        if(transformer[6].getCenter().latitude < transformer[5].getCenter().latitude) {
            if (diffLngNorth < diffLngSouth) {
                northEastCornerIndex = 2;
                southWestCornerIndex = 3;
            } else {
                northEastCornerIndex = 1;
                southWestCornerIndex = 4;
            }
        } else {
            if (diffLngNorth < diffLngSouth) {
                northEastCornerIndex = 4;
                southWestCornerIndex = 1;
            } else {
                northEastCornerIndex = 3;
                southWestCornerIndex = 2;
            }
        }
    }

    private void updateRectangle() {
        // Corners go in order 1, 2, 4, 3, which walks around the edge so the polygon does not
        // cross itself. The listener always gets the Mapbox arguments as null.
        cornerPoints.clear();
        cornerPoints.add(transformer[1].getCenter());
        cornerPoints.add(transformer[2].getCenter());
        cornerPoints.add(transformer[4].getCenter());
        cornerPoints.add(transformer[3].getCenter());
        rectangle.setPoints(cornerPoints);
        if(listener!=null) {
            listener.onAreaSelectorChange(transformer[northEastCornerIndex].getCenter(), transformer[southWestCornerIndex].getCenter(), null, null);
        }
    }

    @Override
    public boolean onFinishInput() {
        draggingPoint = -1;
        for(int i=0; i<transformer.length; i++) {
            transformer[i].setRadius(activity.getManager().projectRadius(TRANSFORMER_RADIUS, transformer[i].getCenter(), null));
        }
        return false;
    }

    /**
     * Writes the effective north-east and south-west corners, not handles 2 and 3, so a flipped
     * shape comes back unflipped after the constructor lays it out again. The keys must match the
     * ones the constructor reads; radii are stored per handle index.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble("areaSelectorNorthEastLatitude", transformer[northEastCornerIndex].getCenter().latitude);
        outState.putDouble("areaSelectorNorthEastLongitude", transformer[northEastCornerIndex].getCenter().longitude);
        outState.putDouble("areaSelectorSouthWestLatitude", transformer[southWestCornerIndex].getCenter().latitude);
        outState.putDouble("areaSelectorSouthWestLongitude", transformer[southWestCornerIndex].getCenter().longitude);
        outState.putSerializable("modeBefore", modeBefore);

        for(int i=0; i<transformer.length; i++) {
            outState.putDouble("areaSelectorTransformerRadius"+i, transformer[i].getRadius());
        }
    }

    /**
     * Receives the current north-east and south-west corners after each redraw; from this class
     * the Mapbox point arguments are always null.
     */
    public interface AreaSelectorChangeListener {
        void onAreaSelectorChange(LatLng northEast, LatLng southWest, com.mapbox.geojson.Point northEastMapbox, com.mapbox.geojson.Point southWestMapbox);
    }
}

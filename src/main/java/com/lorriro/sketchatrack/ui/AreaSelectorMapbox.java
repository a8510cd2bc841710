/*
 * Lets the user pick a rectangular area on a Mapbox map by dragging nine circle handles (a center,
 * four corners and four edge midpoints) joined by a polyline outline. The constructor creates the
 * annotations, places them over part of the visible map or at saved corners, switches the app into
 * SELECT mode and registers for map touches. Each touch goes to onInput, which either hit-tests
 * the handles to start a drag or moves the dragged handle. It then recomputes the dependent
 * handles, works out which corners are really north-east and south-west, redraws the outline and
 * reports those two corners to the listener. onFinishInput ends a drag, onSaveInstanceState stores
 * the corners and prior mode, and remove() takes everything down and restores that mode.
 */
package com.lorriro.sketchatrack.ui;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.ExtensionUtils;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.extension.style.utils.ColorUtils;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPluginImplKt;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotation;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.input.MapInputListener;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives every map touch through MapInputListener once registered; all handle geometry lives in
 * transformer and the drag state in draggingPoint.
 */
public class AreaSelectorMapbox implements MapInputListener {

    private MainActivity activity;

    /**
     * Mode active before this selector forced SELECT; remove() restores it, and it survives
     * recreation through the saved bundle.
     */
    private MainManager.Mode modeBefore;

    /**
     * Scratch latitudes for handles 1-8 computed while dragging the center, so none is moved until
     * all are known to stay within ±85; index 0 is not used.
     */
    private double[] tmpLats = new double[9];

    /**
     * Circle radius given to every handle annotation.
     */
    private final float TRANSFORMER_RADIUS = 10; // px?
    /**
     * Half-size of the square hit area around each handle in the hit test; the constructor
     * replaces the default 20 with Utils.getPixelFromDensityPixel's result for it.
     */
    private int TRANSFORMER_TOUCH = 20; // px?
    /**
     * Edge centers are ordered top (5), bottom (6), left (7), right (8), matching the cases in
     * updateTransformerPositions.
     */
    private CircleAnnotation[] transformer = new CircleAnnotation[9]; // 0 is center, 1-4 corners, 5-8 edge centers
    private CircleAnnotationManager circleManager;

    private PolylineAnnotation rectangle;
    /**
     * Closed ring of corner points for the outline; empty until the first updateRectangle call
     * fills it.
     */
    private List<Point> cornerPoints = new ArrayList<>();
    private PolylineAnnotationManager lineManager;

    /**
     * Index into transformer of the handle being dragged, or -1 when no drag is active.
     */
    private int draggingPoint = -1;

    private AreaSelector.AreaSelectorChangeListener listener;

    private double lastMapCameraZoom;

    /**
     * Defaults 2 and 3 (top-right, bottom-left) match the unflipped initial layout;
     * updateDefinitionIndices changes them once handles cross over.
     */
    private int northEastCornerIndex = 2;
    private int southWestCornerIndex = 3;

    public AreaSelectorMapbox(MainActivity activity, AreaSelector.AreaSelectorChangeListener listener, Bundle savedInstanceState) {
        this.activity = activity;
        // Converted once here; the result is then used as screen pixels in onInput.
        this.TRANSFORMER_TOUCH = (int) Utils.getPixelFromDensityPixel(activity, TRANSFORMER_TOUCH);
        this.listener = listener;

        // Both managers come from the same annotation plugin of the main map view; the circle
        // manager owns the handles and the line manager the outline.
        AnnotationPlugin annotationApi = AnnotationPluginImplKt.getAnnotations((MapView)activity.getManager().getMapView());
        circleManager = CircleAnnotationManagerKt.createCircleAnnotationManager(annotationApi, new AnnotationConfig());
        lineManager = PolylineAnnotationManagerKt.createPolylineAnnotationManager(annotationApi, new AnnotationConfig());

        // The outline must exist first, because placing the handles ends in updateRectangle, which
        // writes into rectangle and already notifies the listener set above.
        addRectangle();
        addTransformer(savedInstanceState);

        lastMapCameraZoom = activity.getManager().getMapboxMap().getCameraState().getZoom();

        // disable active mode
        if (savedInstanceState != null) { // returning
            // On recreation the mode comes from the bundle written by onSaveInstanceState.
            modeBefore = (MainManager.Mode) savedInstanceState.getSerializable("modeBefore");
        } else {
            // Read before SELECT is set below, otherwise SELECT itself would be remembered and
            // restored by remove().
            modeBefore = activity.getManager().getStateViewModel().getActiveMode().getValue();
        }
        activity.getManager().setActiveMode(MainManager.Mode.SELECT);

        // Registered last, so touches only arrive once every handle and the outline exist.
        activity.getManager().addMapInputListener(this);
    }

    /*
     * Add transformer in four corners of screen
     * */
    private void addTransformer(Bundle savedInstanceState) {
        // One options object serves all nine handles; each create call makes a separate annotation
        // from it, all at 0,0 until positioned.
        CircleAnnotationOptions pointAnnotationOptions = new CircleAnnotationOptions()
                .withCircleColor("#33b5e5")
                .withCircleStrokeWidth(1f)
                .withCircleStrokeColor(ColorUtils.INSTANCE.colorToRgbaString(Color.BLACK))
                .withCircleRadius(TRANSFORMER_RADIUS)
                .withPoint(Point.fromLngLat(0, 0)); // position will be set later

        transformer[0] = circleManager.create(pointAnnotationOptions);
        transformer[1] = circleManager.create(pointAnnotationOptions);
        transformer[2] = circleManager.create(pointAnnotationOptions);
        transformer[3] = circleManager.create(pointAnnotationOptions);
        transformer[4] = circleManager.create(pointAnnotationOptions);
        transformer[5] = circleManager.create(pointAnnotationOptions);
        transformer[6] = circleManager.create(pointAnnotationOptions);
        transformer[7] = circleManager.create(pointAnnotationOptions);
        transformer[8] = circleManager.create(pointAnnotationOptions);

        // update position and add to annotation api
        initAreaSelectorTransformers(savedInstanceState);
    }

    /*
     * Add rectangle around corners
     * */
    private void addRectangle() {
        // Created from the still-empty cornerPoints list; the real ring is set by updateRectangle.
        PolylineAnnotationOptions polylineAnnotationOptions = new PolylineAnnotationOptions()
                .withLineColor("#33b5e5")
                .withPoints(cornerPoints)
                .withLineWidth(2.0);

        rectangle = lineManager.create(polylineAnnotationOptions);
    }

    /*
     * Called when mode is left
     * */
    public void remove() {
        // Unregistered first so no touch reaches onInput while the annotations are being deleted.
        activity.getManager().removeMapInputListener(this);

        for (int i = 0; i < transformer.length; i++) {
            if (transformer[i] != null) {
                circleManager.delete(transformer[i]);
            }
        }
        lineManager.delete(rectangle);

        // Both managers are destroyed after their annotations are deleted, so this instance cannot
        // draw again; call remove once.
        circleManager.onDestroy();
        lineManager.onDestroy();

        // Hands control back to the mode saved in the constructor and re-enables the tools.
        activity.getManager().setActiveMode(modeBefore);
        activity.getManager().enableTools();
    }

    /*
     * Called with all touch events on map
     * */
    @Override
    public boolean onInput(android.graphics.Point positionScreenSpace, ScreenCoordinate positionMapboxScreenSpace, LatLng position, Point positionMapboxWorldSpace) {
        // last finger up
        if (draggingPoint == -1) {
            // check if touching one of the transformer
            for (int i = 0; i < transformer.length; i++) {
                if (transformer[i] == null) continue;

                // Hit test: the handle is projected to screen space, a square of
                // ±TRANSFORMER_TOUCH pixels is built around it and its two corners are projected
                // back to coordinates.
                ScreenCoordinate pos = activity.getManager().getMapboxMap().pixelForCoordinate(transformer[i].getPoint());

                // _lu has the larger screen y, so it lies below (south of) the handle; _rd lies
                // above it.
                ScreenCoordinate _lu = new ScreenCoordinate(pos.getX() - TRANSFORMER_TOUCH, pos.getY() + TRANSFORMER_TOUCH);
                ScreenCoordinate _rd = new ScreenCoordinate(pos.getX() + TRANSFORMER_TOUCH, pos.getY() - TRANSFORMER_TOUCH);

                Point _leftUp = activity.getManager().getMapboxMap().coordinateForPixel(_lu);
                Point _rightDown = activity.getManager().getMapboxMap().coordinateForPixel(_rd);

                // Ensures the first point is the southern one before building the bounds.
                if (_leftUp.latitude() > _rightDown.latitude()) { // flip
                    Point tmp = _leftUp;
                    _leftUp = _rightDown;
                    _rightDown = tmp;
                }

                // Handles are tested in index order and the first hit starts the drag, so where
                // handles overlap the lower index wins, e.g. the center over a corner; returning
                // true claims the touch.
                if (CoordinateBounds.hull(_leftUp, _rightDown).contains(positionMapboxWorldSpace, true)) {
                    draggingPoint = i;
                    return true;
                }
            }
            // No handle under the finger: the touch is not claimed.
            return false;
        } else {
            // Touches outside latitude ±85 leave all handles in place, but the event is still
            // claimed below.
            if (position.latitude > -85 && position.latitude < 85) { // is in bounds of mapbox

                // Kept to form the delta passed on the next line: handle at (10, 20) and touch at
                // (11, 19.5) give delta (1, -0.5).
                Point previousPosition = transformer[draggingPoint].getPoint();

                // just update latitude to avoid drifting and getting inaccurate
                if (draggingPoint < 5) { // corners
                    // Indices 0-4 take the full touched point; the center is included, and case 0
                    // of updateTransformerPositions may move it back.
                    transformer[draggingPoint].setPoint(positionMapboxWorldSpace);
                } else if (draggingPoint < 7) { // top/bottom centers (after map move latitude can be out of screen:)
                    transformer[draggingPoint].setPoint(Point.fromLngLat(transformer[draggingPoint].getPoint().longitude(), position.latitude));
                } else { // left/right centers
                    transformer[draggingPoint].setPoint(Point.fromLngLat(position.longitude, transformer[draggingPoint].getPoint().latitude()));
                }

                // update dependent points
                updateTransformerPositions(Point.fromLngLat(position.longitude - previousPosition.longitude(), position.latitude - previousPosition.latitude()));
                // Must run after the handles have moved, as it reads edge handles 5-8.
                updateDefinitionIndices();

                // update rectangle
                updateRectangle();
            }
        }

        // Any touch during a drag is claimed, even one ignored for being out of bounds.
        return true;
    }

    /*
     * Update all dependent transformer positions
     * */
    private void updateTransformerPositions(Point delta) {
        // Repositions the handles that depend on the one just dragged, then pushes all nine to the
        // circle manager; -1 returns without any update.
        switch (draggingPoint) {
            case -1:
                return;

            // center
            case 0:
                boolean outOfBounds = false;

                // New latitudes of handles 1-8 are computed first; if any would pass ±85 the whole
                // move is rejected.
                for (int i = 1; i < 9; i++) {
                    tmpLats[i] = transformer[i].getPoint().latitude() + delta.latitude();

                    if (tmpLats[i] > 85 || tmpLats[i] < -85) {
                        outOfBounds = true;
                    }
                }

                if (outOfBounds) { // top or bottom is reached
                    // Rejected move: the center is shifted back by the delta so it returns to its
                    // previous position and nothing else moves.
                    transformer[0].setPoint(Point.fromLngLat(transformer[0].getPoint().longitude() - delta.longitude(), transformer[0].getPoint().latitude() - delta.latitude()));
                } else { // move all transformers relatively
                    for (int i = 1; i < 9; i++) {
                        // Accepted move: every other handle shifts by the same delta, keeping the
                        // rectangle's shape.
                        transformer[i].setPoint(Point.fromLngLat(transformer[i].getPoint().longitude() + delta.longitude(), tmpLats[i]));
                    }
                }
                break;

            // top-left
            case 1:
                // Dragging a corner keeps the opposite corner fixed: the center is their midpoint,
                // the two adjacent corners share the anchor's latitude or longitude, and each edge
                // center takes the new center on its free axis.
                Point anchor = transformer[1].getPoint();
                Point center = getNewCenter(anchor, transformer[4].getPoint());
                transformer[0].setPoint(center);
                transformer[2].setPoint(Point.fromLngLat(transformer[2].getPoint().longitude(), anchor.latitude()));
                transformer[3].setPoint(Point.fromLngLat(anchor.longitude(), transformer[3].getPoint().latitude()));
                transformer[5].setPoint(Point.fromLngLat(center.longitude(), anchor.latitude()));
                transformer[6].setPoint(Point.fromLngLat(center.longitude(), transformer[6].getPoint().latitude()));
                transformer[7].setPoint(Point.fromLngLat(anchor.longitude(), center.latitude()));
                transformer[8].setPoint(Point.fromLngLat(transformer[8].getPoint().longitude(), center.latitude()));
                break;

            // top-right
            case 2:
                // Same scheme as case 1 with top-right as anchor and bottom-left (3) as the fixed
                // corner.
                anchor = transformer[2].getPoint();
                center = getNewCenter(anchor, transformer[3].getPoint());
                transformer[0].setPoint(center);
                transformer[1].setPoint(Point.fromLngLat(transformer[1].getPoint().longitude(), anchor.latitude()));
                transformer[4].setPoint(Point.fromLngLat(anchor.longitude(), transformer[4].getPoint().latitude()));
                transformer[5].setPoint(Point.fromLngLat(center.longitude(), anchor.latitude()));
                transformer[6].setPoint(Point.fromLngLat(center.longitude(), transformer[6].getPoint().latitude()));
                transformer[7].setPoint(Point.fromLngLat(transformer[7].getPoint().longitude(), center.latitude()));
                transformer[8].setPoint(Point.fromLngLat(anchor.longitude(), center.latitude()));
                break;

            // bottom-left
            case 3:
                // Bottom-left anchor, top-right (2) fixed.
                anchor = transformer[3].getPoint();
                center = getNewCenter(anchor, transformer[2].getPoint());
                transformer[0].setPoint(center);
                transformer[1].setPoint(Point.fromLngLat(anchor.longitude(), transformer[1].getPoint().latitude()));
                transformer[4].setPoint(Point.fromLngLat(transformer[4].getPoint().longitude(), anchor.latitude()));
                transformer[5].setPoint(Point.fromLngLat(center.longitude(), transformer[5].getPoint().latitude()));
                transformer[6].setPoint(Point.fromLngLat(center.longitude(), anchor.latitude()));
                transformer[7].setPoint(Point.fromLngLat(anchor.longitude(), center.latitude()));
                transformer[8].setPoint(Point.fromLngLat(transformer[8].getPoint().longitude(), center.latitude()));
                break;

            // bottom-right
            case 4:
                // Bottom-right anchor, top-left (1) fixed.
                anchor = transformer[4].getPoint();
                center = getNewCenter(anchor, transformer[1].getPoint());
                transformer[0].setPoint(center);
                transformer[2].setPoint(Point.fromLngLat(anchor.longitude(), transformer[2].getPoint().latitude()));
                transformer[3].setPoint(Point.fromLngLat(transformer[3].getPoint().longitude(), anchor.latitude()));
                transformer[5].setPoint(Point.fromLngLat(center.longitude(), transformer[5].getPoint().latitude()));
                transformer[6].setPoint(Point.fromLngLat(center.longitude(), anchor.latitude()));
                transformer[7].setPoint(Point.fromLngLat(transformer[7].getPoint().longitude(), center.latitude()));
                transformer[8].setPoint(Point.fromLngLat(anchor.longitude(), center.latitude()));
                break;

            // top
            case 5:
                // Dragging an edge keeps the opposite edge fixed: only latitudes change here, with
                // corners 1 and 2 on the anchor's latitude and side centers 7 and 8 on the new
                // center latitude.
                anchor = transformer[5].getPoint();
                center = getNewCenter(anchor, transformer[6].getPoint());
                transformer[0].setPoint(center);
                transformer[1].setPoint(Point.fromLngLat(transformer[1].getPoint().longitude(), anchor.latitude()));
                transformer[2].setPoint(Point.fromLngLat(transformer[2].getPoint().longitude(), anchor.latitude()));
                transformer[7].setPoint(Point.fromLngLat(transformer[7].getPoint().longitude(), center.latitude()));
                transformer[8].setPoint(Point.fromLngLat(transformer[8].getPoint().longitude(), center.latitude()));
                break;

            // bottom
            case 6:
                anchor = transformer[6].getPoint();
                center = getNewCenter(anchor, transformer[5].getPoint());
                transformer[0].setPoint(center);
                transformer[3].setPoint(Point.fromLngLat(transformer[3].getPoint().longitude(), anchor.latitude()));
                transformer[4].setPoint(Point.fromLngLat(transformer[4].getPoint().longitude(), anchor.latitude()));
                transformer[7].setPoint(Point.fromLngLat(transformer[7].getPoint().longitude(), center.latitude()));
                transformer[8].setPoint(Point.fromLngLat(transformer[8].getPoint().longitude(), center.latitude()));
                break;

            // left
            case 7:
                // Left edge: corners 1 and 3 take the anchor's longitude and edge centers 5 and 6
                // the new center longitude; latitudes are kept.
                anchor = transformer[7].getPoint();
                center = getNewCenter(anchor, transformer[8].getPoint());
                transformer[0].setPoint(center);
                transformer[1].setPoint(Point.fromLngLat(anchor.longitude(), transformer[1].getPoint().latitude()));
                transformer[3].setPoint(Point.fromLngLat(anchor.longitude(), transformer[3].getPoint().latitude()));
                transformer[5].setPoint(Point.fromLngLat(center.longitude(), transformer[5].getPoint().latitude()));
                transformer[6].setPoint(Point.fromLngLat(center.longitude(), transformer[6].getPoint().latitude()));
                break;

            // right
            case 8:
                anchor = transformer[8].getPoint();
                center = getNewCenter(anchor, transformer[7].getPoint());
                transformer[0].setPoint(center);
                transformer[2].setPoint(Point.fromLngLat(anchor.longitude(), transformer[2].getPoint().latitude()));
                transformer[4].setPoint(Point.fromLngLat(anchor.longitude(), transformer[4].getPoint().latitude()));
                transformer[5].setPoint(Point.fromLngLat(center.longitude(), transformer[5].getPoint().latitude()));
                transformer[6].setPoint(Point.fromLngLat(center.longitude(), transformer[6].getPoint().latitude()));
                break;
        }

        // All nine are pushed, including untouched ones, so every change becomes visible.
        for (int i = 0; i < transformer.length; i++) {
            circleManager.update(transformer[i]);
        }
    }

    /*
     * Gets new center Point when two corner are given
     * */
    private Point getNewCenter(Point point1, Point point2) {
        // Midpoint along the shorter way round the globe: it measures the eastward span from
        // point1 to point2 and from point2 to point1, adding 360 when negative, then halves the
        // shorter one; latitude is a plain average.
        double mapDistNormal = point2.longitude() - point1.longitude();
        boolean mapDistNormalFlipped = false;

        // Example: point1 at 170 and point2 at -170 give -340, corrected to 20, while the other
        // direction gives 340.
        if (mapDistNormal < 0) { // return through ISL
            mapDistNormalFlipped = true;
            mapDistNormal = point2.longitude() + 360 - point1.longitude();
        }

        double mapDistFlipped = point1.longitude() - point2.longitude();
        boolean mapDistFlippedFlipped = false;

        if (mapDistFlipped < 0) {
            mapDistFlippedFlipped = true;
            mapDistFlipped = point1.longitude() + 360 - point2.longitude();
        }

        // With the example above this branch is taken and gives 170 + 20 * 0.5 = 180; without
        // wrapping, 10 and 30 give 20. The longitude is not rewrapped, so 170 and -160 give 185.
        // Equal spans go to the else branch.
        if (mapDistNormal < mapDistFlipped) { // map wraps snaps to close side
            if (!mapDistNormalFlipped) {
                return Point.fromLngLat(point1.longitude() + (point2.longitude() - point1.longitude()) * 0.5,
                        point1.latitude() + (point2.latitude() - point1.latitude()) * 0.5);
            } else {
                return Point.fromLngLat(point1.longitude() + (point2.longitude() + 360 - point1.longitude()) * 0.5,
                        point1.latitude() + (point2.latitude() - point1.latitude()) * 0.5);
            }
        } else {
            if (!mapDistFlippedFlipped) {
                return Point.fromLngLat(point2.longitude() + (point1.longitude() - point2.longitude()) * 0.5,
                        point2.latitude() + (point1.latitude() - point2.latitude()) * 0.5);
            } else {
                return Point.fromLngLat(point2.longitude() + (point1.longitude() + 360 - point2.longitude()) * 0.5,
                        point2.latitude() + (point1.latitude() - point2.latitude()) * 0.5);
            }
        }
    }

    /*
     * Update which position in transformer[] defines the true north east corner
     * and which the true south west corner (can be flipped)
     * */
    private void updateDefinitionIndices() {
        // All four branches below overwrite these values.
        northEastCornerIndex = 2;
        southWestCornerIndex = 3;

        // update which ones are really in corner (top-left will then be south-east)
        double mapDistNormal = transformer[8].getPoint().longitude() - transformer[7].getPoint().longitude();
        // Eastward span from the left edge center (7) to the right one (8); as in getNewCenter, a
        // shorter span than the reverse means left is still west of right, e.g. 7 at 10 and 8 at
        // 30 give 20 against 340.
        if (mapDistNormal < 0) {
            mapDistNormal = transformer[8].getPoint().longitude() + 360 - transformer[7].getPoint().longitude();
        }

        double mapDistFlipped = transformer[7].getPoint().longitude() - transformer[8].getPoint().longitude();
        if (mapDistFlipped < 0) {
            mapDistFlipped = transformer[7].getPoint().longitude() + 360 - transformer[8].getPoint().longitude();
        }

        // Bottom south of top means not flipped vertically; when the right edge is dragged past
        // the left one (7 at 10, 8 at 5: 355 against 5) the top-left handle becomes the north-east
        // corner. Equal latitudes count as flipped.
        if (transformer[6].getPoint().latitude() < transformer[5].getPoint().latitude()) { // me is north of south
            if (mapDistNormal < mapDistFlipped) { // map not flipped
                northEastCornerIndex = 2;
                southWestCornerIndex = 3;
            } else { // map flipped
                northEastCornerIndex = 1;
                southWestCornerIndex = 4;
            }
        } else { // me is south of north
            if (mapDistNormal < mapDistFlipped) { // map not flipped, still need to flip because of me/neighbors
                northEastCornerIndex = 4;
                southWestCornerIndex = 1;
            } else { // map flipped and me flipped
                northEastCornerIndex = 3;
                southWestCornerIndex = 2;
            }
        }
    }

    /*
     * Update rectangle positions (called after transformer update)
     * */
    private void updateRectangle() {
        // Ring order 1, 2, 4, 3, 1 is top-left, top-right, bottom-right, bottom-left and back,
        // closing the outline.
        cornerPoints.clear();
        cornerPoints.add(transformer[1].getPoint());
        cornerPoints.add(transformer[2].getPoint());
        cornerPoints.add(transformer[4].getPoint());
        cornerPoints.add(transformer[3].getPoint());
        cornerPoints.add(transformer[1].getPoint());
        rectangle.setPoints(cornerPoints);
        lineManager.update(rectangle);

        if (listener != null) {
            // The first two arguments are always null here; only the corner points are reported,
            // chosen by the indices from updateDefinitionIndices.
            listener.onAreaSelectorChange(null, null, transformer[northEastCornerIndex].getPoint(), transformer[southWestCornerIndex].getPoint());
        }
    }

    @Override
    public boolean onFinishInput() {
        // Ends any drag, so the next touch is a new hit test; returns false so the finish event is
        // not claimed.
        draggingPoint = -1;
        return false;
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the corners picked by the definition indices, so the rectangle is rebuilt from
        // its geographic north-east and south-west corners.
        savedInstanceState.putDouble("areaSelectorNorthEastLatitude", transformer[northEastCornerIndex].getPoint().latitude()); // used as corner (might be flipped)
        savedInstanceState.putDouble("areaSelectorNorthEastLongitude", transformer[northEastCornerIndex].getPoint().longitude()); // used as corner (might be flipped)
        savedInstanceState.putDouble("areaSelectorSouthWestLatitude", transformer[southWestCornerIndex].getPoint().latitude()); // used as corner (might be flipped)
        savedInstanceState.putDouble("areaSelectorSouthWestLongitude", transformer[southWestCornerIndex].getPoint().longitude()); // used as corner (might be flipped)
        savedInstanceState.putSerializable("modeBefore", modeBefore);
    }

    /*
     * Position on screen (size: 60% width, 50% height)
     */
    public void initAreaSelectorTransformers(Bundle savedInstanceState) {
        // Unwrapped bounds of the current camera, used as the frame for a fresh selector.
        CoordinateBounds bounds = activity.getManager().getMapboxMap().coordinateBoundsForCameraUnwrapped(ExtensionUtils.toCameraOptions(activity.getManager().getMapboxMap().getCameraState()));
        Point northeast = bounds.getNortheast();
        Point southwest = bounds.getSouthwest();

        // if activity has been restored, show the corner that was there before
        if (savedInstanceState != null) {
            // On restore the saved corners replace the camera bounds; handle 1 is then built from
            // the north latitude and west longitude, so the layout starts unflipped.
            northeast = Point.fromLngLat(savedInstanceState.getDouble("areaSelectorNorthEastLongitude"), savedInstanceState.getDouble("areaSelectorNorthEastLatitude"));
            southwest = Point.fromLngLat(savedInstanceState.getDouble("areaSelectorSouthWestLongitude"), savedInstanceState.getDouble("areaSelectorSouthWestLatitude"));
        }

        // Height is negative (south minus north), so adding fractions of it to the north latitude
        // moves south.
        double mapWidth = northeast.longitude() - southwest.longitude();
        double mapHeight = southwest.latitude() - northeast.latitude();

        // crossing ISL
        if (southwest.longitude() > northeast.longitude()) {
            // When the west edge has a larger longitude than the east edge the span crosses 180,
            // e.g. west 170 and east -170 give width 20.
            mapWidth = northeast.longitude() + 360 - southwest.longitude();
        }

        // restored corners already define the full area, otherwise area selector is smaller than before
        double startLngPerc; // left margin
        double endLngPrec; // right margin
        double startLatPerc; // top margin
        double endLatPerc; // bottom margin

        // Restored corners already bound the full area, so the fractions span 0 to 1 and handles
        // land exactly on them.
        if (savedInstanceState != null) {
            startLngPerc = 0;
            endLngPrec = 1;
            startLatPerc = 0;
            endLatPerc = 1;
        } else {
            // New selector: 60% of the width (20%-80%) and 50% of the height (10%-60% from the
            // top).
            startLngPerc = 0.2;
            endLngPrec = 0.8;
            startLatPerc = 0.1;
            endLatPerc = 0.6;
        }

        // Center fractions: 0.2 + 0.6 * 0.5 = 0.5 and 0.1 + 0.5 * 0.5 = 0.35 for a new selector.
        double centerHorizontalPerc = startLngPerc + (endLngPrec - startLngPerc) * 0.5;
        double centerVerticalPerc = startLatPerc + (endLatPerc - startLatPerc) * 0.5;

        // Example: bounds west 0, south 40, east 10, north 50 give width 10 and height -10, so the
        // center lands at (5, 46.5), top-left at (2, 49) and bottom-right at (8, 44).
        transformer[0].setPoint(Point.fromLngLat(southwest.longitude() + centerHorizontalPerc * mapWidth, northeast.latitude() + centerVerticalPerc * mapHeight));
        transformer[1].setPoint(Point.fromLngLat(southwest.longitude() + startLngPerc * mapWidth, northeast.latitude() + startLatPerc * mapHeight)); // top left
        transformer[2].setPoint(Point.fromLngLat(southwest.longitude() + endLngPrec * mapWidth, northeast.latitude() + startLatPerc * mapHeight)); // top right
        transformer[3].setPoint(Point.fromLngLat(southwest.longitude() + startLngPerc * mapWidth, northeast.latitude() + endLatPerc * mapHeight)); // bottom left
        transformer[4].setPoint(Point.fromLngLat(southwest.longitude() + endLngPrec * mapWidth, northeast.latitude() + endLatPerc * mapHeight)); // bottom right
        transformer[5].setPoint(Point.fromLngLat(southwest.longitude() + centerHorizontalPerc * mapWidth, northeast.latitude() + startLatPerc * mapHeight)); // top
        transformer[6].setPoint(Point.fromLngLat(southwest.longitude() + centerHorizontalPerc * mapWidth, northeast.latitude() + endLatPerc * mapHeight)); // bottom
        transformer[7].setPoint(Point.fromLngLat(southwest.longitude() + startLngPerc * mapWidth, northeast.latitude() + centerVerticalPerc * mapHeight)); // left
        transformer[8].setPoint(Point.fromLngLat(southwest.longitude() + endLngPrec * mapWidth, northeast.latitude() + centerVerticalPerc * mapHeight)); // right

        // Builds the outline and notifies the listener with the default indices 2 and 3, which
        // match this unflipped layout.
        updateRectangle();

        // create
        for (int i = 0; i < transformer.length; i++) {
            circleManager.update(transformer[i]);
        }
    }

}

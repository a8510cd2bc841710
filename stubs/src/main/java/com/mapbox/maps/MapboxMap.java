// Stand-in for the Mapbox Maps SDK v10 (not served here): the map of a MapView. It keeps the camera
// and projects with Web Mercator (512 px tiles, scaled by the display density) in both directions,
// taking bearing and padding into account; pitch is kept but the projection stays top-down.
// Camera changes apply at once and tell the camera-change listeners; the idle listeners hear from
// the map on the main looper afterwards, once per burst of changes. Nothing is drawn from tiles.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.bindgen.ExpectedFactory;
import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.observable.eventdata.CameraChangedEventData;
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;
import com.mapbox.maps.plugin.delegates.listeners.OnCameraChangeListener;
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MapboxMap implements MapDelegateProvider {
    private static final double TILE_SIZE = 512;
    private static final double MAX_LATITUDE = 85.051128779806604;
    private static final double MAX_ZOOM = 22;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraState camera = new CameraState(Point.fromLngLat(0, 0), new EdgeInsets(0, 0, 0, 0), 0, 0, 0);
    private final List<OnCameraChangeListener> cameraChangeListeners = new CopyOnWriteArrayList<>();
    private final List<OnMapIdleListener> idleListeners = new CopyOnWriteArrayList<>();
    private boolean idlePending = false;
    private Style style;
    private int styleLoads = 0;
    private final List<Style.OnStyleLoaded> styleWaiters = new ArrayList<>();

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    //region camera

    public CameraState getCameraState() {
        return camera;
    }

    public void setCamera(CameraOptions options) {
        camera = apply(camera, options);
        for (OnCameraChangeListener listener : cameraChangeListeners) {
            listener.onCameraChanged(new CameraChangedEventData());
        }
        scheduleIdle();
    }

    public Size getSize() {
        return new Size(mapView.getWidth(), mapView.getHeight());
    }

    /**
     * The camera that shows all coordinates inside the padded view, at the given bearing and pitch
     * (the current ones where null). The padding is part of the camera.
     */
    public CameraOptions cameraForCoordinates(List<Point> coordinates, EdgeInsets padding, Double bearing, Double pitch) {
        double bearingValue = bearing != null ? bearing : camera.getBearing();
        double worldSize = worldSize(0);
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Point coordinate : coordinates) {
            double[] p = rotate(world(coordinate, worldSize), -bearingValue);
            minX = Math.min(minX, p[0]);
            maxX = Math.max(maxX, p[0]);
            minY = Math.min(minY, p[1]);
            maxY = Math.max(maxY, p[1]);
        }
        double width = mapView.getWidth() - padding.left - padding.right;
        double height = mapView.getHeight() - padding.top - padding.bottom;
        double zoom = Math.log(Math.min(width / (maxX - minX), height / (maxY - minY))) / Math.log(2);
        if (Double.isNaN(zoom)) {
            zoom = camera.getZoom();
        }
        double[] middle = rotate(new double[]{(minX + maxX) / 2, (minY + maxY) / 2}, bearingValue);
        return new CameraOptions.Builder()
                .center(unworld(middle[0], middle[1], worldSize))
                .padding(padding)
                .zoom(Math.max(0, Math.min(MAX_ZOOM, zoom)))
                .bearing(bearingValue)
                .pitch(pitch != null ? pitch : camera.getPitch())
                .build();
    }

    public CameraOptions cameraForCoordinateBounds(CoordinateBounds bounds, EdgeInsets padding, Double bearing, Double pitch) {
        List<Point> corners = new ArrayList<>();
        corners.add(bounds.getSouthwest());
        corners.add(bounds.getNortheast());
        return cameraForCoordinates(corners, padding, bearing, pitch);
    }

    /**
     * The box around what the view shows with the given camera, longitudes not wrapped.
     */
    public CoordinateBounds coordinateBoundsForCameraUnwrapped(CameraOptions options) {
        CameraState state = apply(camera, options);
        double width = mapView.getWidth();
        double height = mapView.getHeight();
        return CoordinateBounds.hull(unproject(state, 0, 0), unproject(state, width, height))
                .extend(unproject(state, width, 0))
                .extend(unproject(state, 0, height));
    }

    //endregion

    //region projection

    public ScreenCoordinate pixelForCoordinate(Point coordinate) {
        double worldSize = worldSize(camera.getZoom());
        double[] center = world(camera.getCenter(), worldSize);
        double[] point = world(coordinate, worldSize);
        double[] offset = rotate(new double[]{point[0] - center[0], point[1] - center[1]}, -camera.getBearing());
        double[] origin = viewCenter(camera.padding);
        return new ScreenCoordinate(origin[0] + offset[0], origin[1] + offset[1]);
    }

    /**
     * Longitudes are wrapped into -180..180.
     */
    public Point coordinateForPixel(ScreenCoordinate pixel) {
        Point point = unproject(camera, pixel.getX(), pixel.getY());
        double longitude = ((point.longitude() + 180) % 360 + 360) % 360 - 180;
        return Point.fromLngLat(longitude, point.latitude());
    }

    public List<Point> coordinatesForPixels(List<ScreenCoordinate> pixels) {
        List<Point> points = new ArrayList<>();
        for (ScreenCoordinate pixel : pixels) {
            points.add(coordinateForPixel(pixel));
        }
        return points;
    }

    private Point unproject(CameraState state, double x, double y) {
        double worldSize = worldSize(state.getZoom());
        double[] origin = viewCenter(state.padding);
        double[] offset = rotate(new double[]{x - origin[0], y - origin[1]}, state.getBearing());
        double[] center = world(state.getCenter(), worldSize);
        return unworld(center[0] + offset[0], center[1] + offset[1], worldSize);
    }

    private double worldSize(double zoom) {
        return TILE_SIZE * Math.pow(2, zoom) * mapView.getResources().getDisplayMetrics().density;
    }

    private static double[] world(Point point, double worldSize) {
        double latitude = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, point.latitude()));
        double sin = Math.sin(Math.toRadians(latitude));
        return new double[]{
                (point.longitude() + 180) / 360 * worldSize,
                (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    private static Point unworld(double x, double y, double worldSize) {
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y / worldSize)));
        return Point.fromLngLat(x / worldSize * 360 - 180, latitude);
    }

    /**
     * Turns a screen offset by degrees, clockwise as seen on screen.
     */
    private static double[] rotate(double[] offset, double degrees) {
        double angle = Math.toRadians(degrees);
        return new double[]{
                offset[0] * Math.cos(angle) - offset[1] * Math.sin(angle),
                offset[0] * Math.sin(angle) + offset[1] * Math.cos(angle)};
    }

    private double[] viewCenter(EdgeInsets padding) {
        return new double[]{
                padding.left + (mapView.getWidth() - padding.left - padding.right) / 2,
                padding.top + (mapView.getHeight() - padding.top - padding.bottom) / 2};
    }

    private static CameraState apply(CameraState state, CameraOptions options) {
        return new CameraState(
                options.center != null ? options.center : state.getCenter(),
                options.padding != null ? options.padding : state.padding,
                options.zoom != null ? Math.max(0, Math.min(MAX_ZOOM, options.zoom)) : state.getZoom(),
                options.bearing != null ? options.bearing : state.getBearing(),
                options.pitch != null ? options.pitch : state.getPitch());
    }

    //endregion

    //region style

    /**
     * The style loads on the main looper; a later load replaces one still pending, whose callback
     * is then dropped. Once loaded, the style is current, waiting getStyle callbacks run and the
     * map goes idle.
     */
    public void loadStyleUri(String styleUri, Style.OnStyleLoaded onStyleLoaded) {
        final int load = ++styleLoads;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (load != styleLoads) {
                    return;
                }
                if (style != null) {
                    style.loaded = false;
                }
                style = new Style(styleUri);
                style.loaded = true;
                if (onStyleLoaded != null) {
                    onStyleLoaded.onStyleLoaded(style);
                }
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(styleWaiters);
                styleWaiters.clear();
                for (Style.OnStyleLoaded waiter : waiting) {
                    waiter.onStyleLoaded(style);
                }
                scheduleIdle();
            }
        });
    }

    /**
     * Null until the first style has loaded.
     */
    public Style getStyle() {
        return style;
    }

    public void getStyle(Style.OnStyleLoaded onStyleLoaded) {
        if (style != null) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            styleWaiters.add(onStyleLoaded);
        }
    }

    /**
     * The style holds no tiles and no feature layers, so no layer the query names has a feature.
     */
    public void queryRenderedFeatures(RenderedQueryGeometry geometry, RenderedQueryOptions options, QueryFeaturesCallback callback) {
        callback.run(ExpectedFactory.createValue(new ArrayList<QueriedFeature>()));
    }

    //endregion

    //region listeners

    public void addOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListeners.add(listener);
    }

    public void addOnMapIdleListener(OnMapIdleListener listener) {
        idleListeners.add(listener);
    }

    public void removeOnMapIdleListener(OnMapIdleListener listener) {
        idleListeners.remove(listener);
    }

    private void scheduleIdle() {
        if (idlePending) {
            return;
        }
        idlePending = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                idlePending = false;
                for (OnMapIdleListener listener : idleListeners) {
                    listener.onMapIdle(new MapIdleEventData());
                }
            }
        });
    }

    //endregion
}

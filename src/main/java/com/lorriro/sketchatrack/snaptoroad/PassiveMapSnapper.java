/*
 * Snaps raw device locations to the nearest mapped road by driving a hidden Mapbox map that lives
 * in an invisible overlay window owned by a LifecycleService. Locations are queued with their
 * listeners and handled one at a time. For each one the camera is centred on the point at a fixed
 * zoom, and when the map goes idle the view-centre pixel is handed to
 * SnapToRoadManager.transformNode, which answers the listener; if the map does not go idle within
 * the timeout, the raw location is answered instead. The first queued location starts only after
 * the style has loaded and the map has gone idle once. Finishing a snap does not start the next
 * one here, so callers advance the queue with maybeSnapNext and must call cleanup to remove the
 * window.
 */
package com.lorriro.sketchatrack.snaptoroad;

import android.content.Context;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.ViewTreeLifecycleOwner;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData;
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.database.entities.debuglogging.SnapToRoadLog;
import com.lorriro.sketchatrack.tiles.MapStyle;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;
import com.lorriro.sketchatrack.utils.OverlayLifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class PassiveMapSnapper {
    /**
     * Read only while the overlay is built in the constructor, so it must be set before an
     * instance is created; it makes the map partly visible (alpha 0.75) instead of fully
     * transparent.
     */
    public static boolean DEBUG = false;

    /**
     * Camera zoom used for every snap, so rendered road features are always queried at this zoom.
     */
    private final double ZOOM = 16.0;
    private SnapToRoadManager snapToRoadManager;
    private MapView mapView;
    private MapboxMap map;
    private boolean mapStyleLoaded = false;
    /**
     * Pending locations with their listeners, removed from the front so they are snapped in
     * arrival order.
     */
    private List<LocationWithListener> locationsQueue = new ArrayList<>();
    /**
     * True from the moment a location is taken off the queue until its idle listener or its
     * timeout runs; volatile because those run on the main thread while the flag is read under the
     * lock from callers.
     */
    private volatile boolean snapInProgress = false;
    private OverlayLifecycleOwner lifecycleOwner;

    private LifecycleService lifecycleService;
    private View snapToRoadContainer;
    /**
     * Milliseconds to wait for the map to go idle before answering with the unsnapped location.
     */
    private final int SNAP_TIMEOUT = 10000;

    /**
     * <b>Make sure to call the {@link #cleanup} when you're done to avoid leaks.</b>
     */
    public PassiveMapSnapper(LifecycleService lifecycleService) {
        this.lifecycleService = lifecycleService;
        prepareSnapToRoad();
    }

    /**
     * Does nothing when the overlay was never inflated; otherwise stops the map, detaches the
     * overlay window, moves the view-tree lifecycle owner to destroyed and only then destroys the
     * map.
     */
    public void cleanup() {
        if (snapToRoadContainer != null) {
            mapView.onStop();
            WindowManager windowManager = (WindowManager) lifecycleService.getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeViewImmediate(snapToRoadContainer);
            lifecycleOwner.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
            mapView.onDestroy();
        }
    }

    /**
     * Builds a map-matching SnapToRoadManager and an inflated layout holding the MapView, and
     * hosts that layout in an overlay window. The manager receives the map only after the style
     * loads, and mapStyleLoaded is set only after the first idle that follows.
     */
    private void prepareSnapToRoad() {
        snapToRoadManager = new SnapToRoadManager(lifecycleService);
        snapToRoadManager.setDoMapMatching(true);

        WindowManager windowManager = (WindowManager) lifecycleService.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(lifecycleService.getApplicationContext());
        snapToRoadContainer = layoutInflater.inflate(R.layout.mapbox_for_service,null);

        // An application overlay window that is neither touchable nor focusable, so input passes
        // through to whatever lies underneath; adding this window type requires the overlay
        // permission on Android.
        WindowManager.LayoutParams mapViewLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);

        // The overlay is always added; alpha only decides whether it can be seen.
        if (DEBUG) {
            snapToRoadContainer.setAlpha( 0.75F);
        } else {
            snapToRoadContainer.setAlpha( 0.0F);
        }

        mapView = (MapView) snapToRoadContainer.findViewById(R.id.mapView);
        // Starts the map and gives it a provisional 200 by 200 pixel layout before it is attached
        // to a window.
        mapView.onStart();
        mapView.layout(0,0,200,200);

        // The overlay has no activity, so an owner is created, moved to CREATED and attached to
        // the view tree so lifecycle-aware views inside it can find one.
        lifecycleOwner = new OverlayLifecycleOwner();
        lifecycleOwner.performRestore( null);
        lifecycleOwner.handleLifecycleEvent( Lifecycle.Event.ON_CREATE);
        ViewTreeLifecycleOwner.set(snapToRoadContainer, lifecycleOwner);

        windowManager.addView(snapToRoadContainer, mapViewLayoutParams);

        // Lays the map out again with its measured size once the window has been added.
        mapView.layout(0, 0, mapView.getMeasuredWidth(), mapView.getMeasuredHeight());

        map = mapView.getMapboxMap();
        // Road features can be queried only once the style is rendered, so the manager is wired up
        // inside the style callback and the first queued snap waits for the next idle.
        map.loadStyleUri(MapStyle.TOUCHTRAILS_OUTDOORS, new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(Style style) {
                snapToRoadManager.init(mapView, map);
                map.addOnMapIdleListener(new OnMapIdleListener() {
                    @Override
                    public void onMapIdle(MapIdleEventData mapIdleEventData) {
                        // One-shot: removed on its first call, so the idles that every later snap
                        // produces do not re-enter here.
                        map.removeOnMapIdleListener(this);
                        mapStyleLoaded = true;

                        // Starts a location that may have been queued while the style loaded.
                        if (locationsQueue.size() > 0) {
                            snapNextLocation();
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the next queued location if one waits; snapNextLocation returns at once while a snap
     * is running, so repeated calls start at most one snap.
     */
    public void maybeSnapNext() {
        synchronized (this) {
            if (locationsQueue.size() > 0) {
                snapNextLocation();
            }
        }
    }

    /**
     * Starts snapping immediately only when the queue was empty before this add and no snap is
     * running. Otherwise the
     * location waits for maybeSnapNext or the first map idle.
     */
    public void snapLocation(Location rawLocation, SnapToRoadManager.SnapToRoadListener listener) {
        synchronized (this) {
            LocationWithListener locationWithListener = new LocationWithListener();
            locationWithListener.location = rawLocation;
            locationWithListener.listener = listener;
            locationsQueue.add(locationWithListener);

            if (locationsQueue.size() == 1) {
                // only snap when the prepareSnapToRoad() is complete
                if (map != null) {
                    snapNextLocation();
                }
            }
        }
    }

    /**
     * Takes one location off the queue under the lock, then does all map work on the main looper.
     * Two routes finish a snap and both clear snapInProgress: the map-idle listener, which passes
     * the view centre to the manager, and the timeout, which answers with the raw location.
     */
    private void snapNextLocation() {
        LatLng latLng;
        SnapToRoadManager.SnapToRoadListener listener;
        synchronized (this) {
            // Returning here while a snap runs keeps at most one location in flight; the location
            // stays queued.
            if (locationsQueue.isEmpty() || snapInProgress) {
                return;
            }
            snapInProgress = true;

            LocationWithListener locationWithListener = locationsQueue.remove(0);
            // Copied out before the lock is released; the posted work uses only these locals.
            latLng = new LatLng(locationWithListener.location.getLatitude(), locationWithListener.location.getLongitude());
            listener = locationWithListener.listener;
        }
        // Posted so that camera, listener and view calls run on the main thread, whichever thread
        // called this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LifecycleAwareHandler timeoutLifecycleAwareHandler = new LifecycleAwareHandler(lifecycleService);
                // Armed before the camera moves, so a map that never goes idle still clears
                // snapInProgress after SNAP_TIMEOUT.
                timeoutLifecycleAwareHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Detaches the pending idle listener so a late idle cannot snap this
                        // location a second time after the raw answer.
                        if (listener.onMapViewDidBecomeIdleListener != null) {
                            map.removeOnMapIdleListener(listener.onMapViewDidBecomeIdleListener);
                        }
                        listener.onMapViewDidBecomeIdleListener = null;
                        snapInProgress = false;

                        if (listener.isDebugging()) {
                            SnapToRoadLog snapToRoadLog = new SnapToRoadLog();
                            snapToRoadLog.timeOut = true;
                            snapToRoadLog.rawLatitude = latLng.latitude;
                            snapToRoadLog.rawLongitude = latLng.longitude;
                            listener.log(lifecycleService, snapToRoadLog);
                        }

                        // The timeout answers with the raw, unsnapped position.
                        listener.onFinishedSnapped(latLng);
                    }
                }, SNAP_TIMEOUT);

                // Centring the camera on the location puts it at the middle pixel of the view,
                // which is the screen point the idle listener passes on.
                CameraOptions cameraOptions = new CameraOptions.Builder()
                        .zoom(ZOOM)
                        .center(Point.fromLngLat(latLng.longitude, latLng.latitude))
                        .build();
                map.setCamera(cameraOptions);

                // Stored on the listener so the timeout can find and remove it.
                listener.onMapViewDidBecomeIdleListener = new OnMapIdleListener() {
                    @Override
                    public void onMapIdle(MapIdleEventData mapIdleEventData) {
                        // Cancels the timeout first so the listener is answered only once.
                        timeoutLifecycleAwareHandler.removeCallbacksAndMessages(null);
                        map.removeOnMapIdleListener(this);
                        listener.onMapViewDidBecomeIdleListener = null;

                        // Centre pixel of the map view, where the camera centre lies; for a 200 by
                        // 200 view this is (100, 100).
                        android.graphics.Point screenSpace = new android.graphics.Point((int) (mapView.getWidth() * 0.5F), (int) (mapView.getHeight() * 0.5F));
                        // Cleared before transformNode, which answers the listener later on its
                        // own schedule; the queue still waits for maybeSnapNext.
                        snapInProgress = false;
                        snapToRoadManager.transformNode(latLng, screenSpace, listener);
                    }
                };
                map.addOnMapIdleListener(listener.onMapViewDidBecomeIdleListener);
            }
        });
    }

    /**
     * Queue entry pairing a raw location with the listener that receives its snapped result.
     */
    public class LocationWithListener {
        Location location;
        SnapToRoadManager.SnapToRoadListener listener;
    }
}

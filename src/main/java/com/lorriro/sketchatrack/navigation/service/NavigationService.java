/*
 * Runs route navigation as a foreground service. Location updates start and a saved route loads on
 * a background thread, which then map matches the route's first track. Every fix is recorded. Once
 * the route is present, each fix is matched to the closest point on the route, passed to
 * NavigationState, broadcast to the app and, when the state changes, turned into a spoken
 * instruction. The loader thread sets `project` and the location callback reads it, so fixes are
 * only processed after loading succeeds; the wake lock is held from onCreate until onDestroy.
 */
package com.lorriro.sketchatrack.navigation.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.api.matching.v5.models.MapMatchingMatching;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.locationservice.LocationHelper;
import com.lorriro.sketchatrack.manager.UnitFormatter;
import com.lorriro.sketchatrack.mapmatching.MapMatchingListener;
import com.lorriro.sketchatrack.mapmatching.MapMatchingManager;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.navigation.TextToSpeechManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPointFetcher;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class NavigationService extends Service {

    /**
     * Set to true in onCreate; nothing in this class sets it back to false.
     */
    public static boolean isServiceStarted = false;
    /**
     * The notification builder and createNotificationChannel both use this ID, so they refer to
     * the same channel.
     */
    public static final String NAVIGATION_CHANNEL_ID = "navigation_channel";

    // range around the user location used to find the closest point on the route
    private final float NAVIGATION_RANGE_CHECK_THRESHOLD = 2000;

    /**
     * A partial wake lock keeps the CPU running with the screen off, so location callbacks and
     * speech continue. It is acquired without a timeout and released only in onDestroy.
     */
    private PowerManager.WakeLock wl;

    private LocationCallback locationListener;
    private LocationHelper locationHelper;
    private ClosestPointFetcher closestPointFetcher;

    private TextToSpeechManager textToSpeechManager;
    private NavigationInstructionsBuilder navigationInstructionsBuilder;
    private NavigationState navigationState; // keeps track of the ongoing navigation
    private UnitFormatter unitFormatter;

    /**
     * These two values are handed to LocationHelper as the update interval and the distance
     * setting when listening starts.
     */
    private long LOCATION_REFRESH_TIME = 500; // milliseconds
    private float LOCATION_REFRESH_DISTANCE = 0; // meters
    /**
     * Stays null until loadRoute reads a route file, and stays null if that fails. While it is
     * null, fixes are stored but not processed.
     */
    private Project project = null;
    private Location lastLocation; // keeps the last location until a new location is received
    private Location currentLocation; // keeps the current, (the last) globally received location
    /**
     * Grows by one entry per fix, including fixes received before the route loads, and is never
     * cleared in this class. The whole list is passed to NavigationState.onUpdate.
     */
    private List<Location> locationList = new ArrayList<>(); // keeps all received locations

    public NavigationService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isServiceStarted = true;
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TouchTrails:LocationAwareServiceWakelock");
        wl.acquire();

        // Tapping the notification opens the launcher activity. FLAG_IMMUTABLE gives the intent
        // the explicit mutability flag that newer Android versions require.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, Utils.newLauncherIntent(this), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NAVIGATION_CHANNEL_ID);
        builder.setContentTitle(Utils.getStringFromResource(R.string.nav_notification_title, this))
                .setSmallIcon(R.drawable.baseline_navigation_24)
                .setContentIntent(pendingIntent);
        // The channel is created before startForeground, so it exists when the notification is
        // posted. Low importance keeps the notification silent.
        Utils.createNotificationChannel(this,NAVIGATION_CHANNEL_ID,"Navigation",NotificationManager.IMPORTANCE_LOW);

        // Foreground status with notification ID 1 lets the service keep receiving locations while
        // the app is in the background.
        startForeground(1, builder.build());

        // text to speech
        this.textToSpeechManager = new TextToSpeechManager(this);

        // sensor manager for location updates
        this.locationHelper = new LocationHelper();

        // fetcher that calculates the ClosestPoint
        this.closestPointFetcher = new ClosestPointFetcher();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.log(Utils.LOG_TAG, "start navigation service");
        // initialize some field
        this.unitFormatter = new UnitFormatter(this);
        // The metric flag comes from the formatter, so distances in spoken instructions follow the
        // user's unit setting.
        this.navigationState = new NavigationState(this, unitFormatter.isMetricSystem());
        this.navigationInstructionsBuilder = new NavigationInstructionsBuilder();
        this.locationListener = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // The previous current fix is shifted into lastLocation before the new one
                // overwrites it.
                lastLocation = currentLocation;
                currentLocation = locationResult.getLastLocation();
                locationList.add(currentLocation);
                // Fixes that arrive before the route has loaded are still appended to locationList
                // but trigger no navigation work.
                if (project != null) {
                    onLocationUpdate();
                }
            }
        };
        // Listening starts before loadRoute, so fixes accumulate while the route is still loading.
        this.locationHelper.startListeningUserLocation(this, locationListener, LOCATION_REFRESH_TIME, LOCATION_REFRESH_DISTANCE);
        loadRoute();
        return START_STICKY;
    }

    /**
     * Searches the route within NAVIGATION_RANGE_CHECK_THRESHOLD of the current fix for the
     * closest point. The result may be null, and sendStateBroadCast handles that. Until text to
     * speech is available, nothing is updated or broadcast. After that, every fix updates the
     * state and sends a broadcast, but speech only happens when onUpdate returns true.
     */
    private void onLocationUpdate() {
        // calculate closest point
        ClosestPoint closestPoint = closestPointFetcher.getClosestPointOnTrack(
                project, null, currentLocation.getLatitude(), currentLocation.getLongitude(),
                NAVIGATION_RANGE_CHECK_THRESHOLD, false, true, null);
        Utils.log(Utils.LOG_TAG, "location update:");
        if(textToSpeechManager.isAvailable()) {
            boolean newNavigationState = navigationState.onUpdate(closestPoint, currentLocation, locationList);
            sendStateBroadCast(closestPoint);
            if (newNavigationState) {
                Utils.log(Utils.LOG_TAG, "navigation state update:");
                String text = navigationInstructionsBuilder.build(this, navigationState, unitFormatter);
                textToSpeechManager.speak(text);
            }
        } else {
            Utils.log(Utils.LOG_TAG, "waiting for tts");
        }
    }

    /**
     * Packs the current fix and the navigation state into one broadcast. setPackage restricts
     * delivery to this app's own receivers.
     */
    private void sendStateBroadCast(ClosestPoint closestPoint) {
        if (navigationState == null) return;

        Node closestVirtualNode = null;
        if (closestPoint != null) {
            closestVirtualNode = closestPoint.getVirtualNode();
        }
        Intent intent = new Intent();
        intent.setAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_STATE_UPDATE");
        intent.setPackage(getPackageName());

        // user location
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_USER_LOCATION_LATITUDE", currentLocation.getLatitude());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_USER_LOCATION_LONGITUDE", currentLocation.getLongitude());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_ALTITUDE", currentLocation.getAltitude());
        // The closest-point extras are only added when a virtual node exists, so receivers must
        // handle these keys being absent. The route direction is also always sent under
        // DIRECTION_OF_ROUTE.
        if (closestVirtualNode != null) {
            intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_LATITUDE", closestVirtualNode.getLatitude());
            intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_LONGITUDE", closestVirtualNode.getLongitude());
            intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_DISTANCE", closestVirtualNode.getDistance());
            intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_ROUTE_DIRECTION", navigationState.getRouteDirection());
        }
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_TRAVEL_DIRECTION", navigationState.getTravelDirection());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_WRONG_DIRECTION", navigationState.isWrongDirection());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_DIRECTION_TO_ROUTE", navigationState.getDirectionToRoute());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_DIRECTION_OF_ROUTE", navigationState.getRouteDirection());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_DISTANCE_TO_ROUTE", navigationState.getExactDistance());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_ON_TRACK", navigationState.isOnTrack());
        // Reaching the end is sent as a boolean: true only when the relation state is END.
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_REACHED_END", navigationState.getRelationState() == NavigationState.RelationState.END);
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_ACTIVE_INDEX", navigationState.getActiveMapMatchingStepIndex());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION", navigationState.getBannerInstruction());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION_DISTANCE", navigationState.getBannerInstructionDistance());
        intent.putExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_DRIVING_SIDE", navigationState.getDrivingSide());

        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.textToSpeechManager.shutdown();
        if (locationListener != null) {
            this.locationHelper.stopListeningUserLocation(this, locationListener);
        }
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Loads the route file "navigationTrackSet" from internal storage on its own thread. On
     * failure it broadcasts ACTION_NAVIGATION_ERROR. On success it initialises the navigation
     * state with the first track, then map matches that track using the state's on-route threshold
     * and the track's directions profile.
     */
    private void loadRoute() {
        Thread loadRouteThread = new Thread("TT.NavigationService.loadRoute") {
            @Override
            public void run() {
                GPXManager gpxManager = new GPXManager(null);

                // try to load the route
                File routeFile = new File(NavigationService.this.getFilesDir(), "navigationTrackSet");
                project = gpxManager.getNavigationProjectFromFile(routeFile);
                if (project == null) {
                    // no route found, send error message
                    Intent navigationErrorIntent = new Intent();
                    navigationErrorIntent.setAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_ERROR");
                    sendBroadcast(navigationErrorIntent);
                } else {
                    MapMatchingManager mapMatchingManager = new MapMatchingManager();
                    // Only the first track is navigated. An empty track list would throw
                    // IndexOutOfBoundsException on the loader thread.
                    Track track = project.trackSet.getTracks().get(0);
                    // initWithTrack runs before mapMatch because the on-route threshold passed to
                    // mapMatch is read from the state.
                    navigationState.initWithTrack(NavigationService.this, track);
                    mapMatchingManager.mapMatch(NavigationService.this, track, navigationState.getOnRouteThreshold(), track.getDirectionsProfile(), new MapMatchingListener() {
                        @Override
                        public void onResult(List<MapMatchingMatching> matchings) {
                            // The steps are built before the initialization-finished broadcast, so
                            // a receiver reacting to it finds them ready.
                            navigationState.getMapMatchingStepsManager().initMapMatchingSteps(matchings, project, navigationState.getOnRouteThreshold());
                            if (NavigationManager.DEBUG) {
                                // debug output of the map matched steps is currently disabled
                            }
                                Intent initializationFinishedIntent = new Intent();
                                initializationFinishedIntent.setAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_INITIALIZATION_FINISHED");
                                NavigationService.this.sendBroadcast(initializationFinishedIntent);
                        }
                    });
                }
            }
        };
        loadRouteThread.start();
    }

    /**
     * Turns each map-matched step into a GeoJSON Point and then into a Node on a fresh track. The
     * track is saved, and ACTION_NAVIGATION_DEBUG_MAP_MATCHING is broadcast only if the save
     * succeeded.
     */
    private void debugMapMatching(List<NavigationMapMatchingStep> mapMatchedTrack) {
        TrackSet dbg_trackSet = new TrackSet(false);
        Track t = dbg_trackSet.createTrack(null,false);
        List<Point> points = new ArrayList<>();
        for (int i = 0; i < mapMatchedTrack.size(); i++) {
            NavigationMapMatchingStep mapMatchingMatchingStep = mapMatchedTrack.get(i);
            // Point.fromLngLat takes longitude first, so the arguments are given as longitude,
            // latitude.
            Point point = Point.fromLngLat(mapMatchingMatchingStep.getLatLng().longitude(),
                    mapMatchingMatchingStep.getLatLng().latitude());
            points.add(point);
        }
        // create trackpoints from mapMatchedTrack
        for (int i = 0; i < points.size(); i++) {
            Point point = points.get(i);
            // LatLng takes latitude first, so the order is swapped back here.
            LatLng latLng = new LatLng(point.latitude(), point.longitude());
            Node gpxPoint = new Node(latLng, null,0, true, "");
            t.getNodes().add(gpxPoint);
        }
        // save file
        boolean saveSuccessful = saveMapMatchingDebugFileInternally(dbg_trackSet);
        if (saveSuccessful) {
            Intent navigationDebugMapMatchingIntent = new Intent();
            navigationDebugMapMatchingIntent.setAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_DEBUG_MAP_MATCHING");
            sendBroadcast(navigationDebugMapMatchingIntent);
        }
    }

    /**
     * Writes the track set as GPX to "navigationTrackSetMapMatchingDebug". MODE_PRIVATE overwrites
     * any earlier file, and try-with-resources closes the stream. Any exception, from opening or
     * from writing, returns false.
     */
    private boolean saveMapMatchingDebugFileInternally(TrackSet trackSet) {
        boolean successful = false;
        GPXManager gpxManager = new GPXManager(null);
        try (FileOutputStream fileOutputStream = openFileOutput("navigationTrackSetMapMatchingDebug", MODE_PRIVATE)) {
            gpxManager.getGpxParser().writeTrackSet(trackSet, true, fileOutputStream);
            successful = true;
        } catch (Exception e) {
            successful = false;
        }
        return successful;
    }
}

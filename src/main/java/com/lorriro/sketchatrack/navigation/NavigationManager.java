/*
 * Runs in-app navigation along a track for the main activity on either map backend, Mapbox or
 * Google Maps, whichever map the activity's manager holds. attemptNavigation checks the track,
 * waits up to five seconds for a location if none is known, and then either offers a Google Maps
 * hand-off to the track's start or, after a disclaimer is acknowledged, switches the UI to
 * navigation mode, writes the project's track set to internal storage and starts
 * NavigationService. State broadcasts from the service are unpacked by onStateUpdate into the
 * shared NavigationStateViewModel, which then drives the puck, track polyline, camera, compass and
 * instruction UI. Whether the service runs is cached in static flags, so the static
 * isNavigationStarted can answer without an instance, and both backend camera paths share one busy
 * flag for zoom flights.
 */
package com.lorriro.sketchatrack.navigation;

import android.animation.Animator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.plugin.LocationPuck2D;
import com.mapbox.maps.plugin.animation.CameraAnimationsUtils;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin2;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentUtils;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainActivityGoogleMaps;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.locationservice.CompassHelper;
import com.lorriro.sketchatrack.navigation.service.NavigationService;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.NavigationInstructionsUI;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Each new instance resets the static service flags to unknown, so the first isNavigationStarted
 * after construction queries the system's running services.
 */
public class NavigationManager {

    // whether the navigation service runs is tracked in the static flags serviceStarted and
    // serviceStateKnown. they are set when navigation is started or stopped via this manager;
    // if the state is unknown, the running services are queried.

    /* instance variables */
    private Drawable gpsAlertDrawable = null;
    /**
     * Track being navigated, set by setupForNavigation and read by updateTrack; stopNavigation
     * does not clear it, so its final updateTrack call still redraws this track.
     */
    private Track track;
    private MainActivity activity;

    // navigation information will be displayed in the ui and a debug window
    private NavigationStateViewModel navigationStateViewModel;
    /**
     * Receiver that is given this manager; it is registered at the end of the constructor and
     * unregistered in onDestroy.
     */
    private NavigationReceiverUI navigationReceiverUI;
    // manages the infos displayed when navigation has started (distance and direction info)
    private NavigationInstructionsUI navigationInstructionsUI;
    private NavigationDebugger navigationDebugger;

    /**
     * Private preferences file named by PREFS_KEY; it holds the project id and the zoom saved at
     * navigation start.
     */
    private SharedPreferences prefs;

    /**
     * Shared with NavigationInstructionsUI. It is started on resume and at navigation setup and
     * stopped on pause, and updateCompass feeds it a target direction and the user location.
     */
    private CompassHelper compassHelper;



    /**
     * Mapbox navigation puck, created on first use and then reused, so the identity check in
     * updateLocationPuck can skip setting it again on every state update.
     */
    private LocationPuck2D navPuck;

    // data for in the preferences
    public static final String PREFS_KEY = "navigation";
    public static final String PREFS_KEY_PROJECT_ID = "projectID";
    private final String PREFS_KEY_ZOOM = "zoom";

    public static boolean DEBUG = false;

    // how long to wait for a location update before showing an error
    private final long WAIT_FOR_LOCATION_TIME = 5000;

    // when to start external navigation instead of internal navigation
    private final float EXTERNAL_NAVIGATION_THRESHOLD = 200;

    // navigation
    private final float NAVIGATION_TILT = 60;
    /**
     * Zoom set at navigation start, and also the Google Maps fallback when the current camera zoom
     * is exactly 0.
     */
    private final float NAVIGATION_ZOOM = 18;
    private boolean centeredToUserLocation = true;

    /**
     * Set while a zooming camera flight runs. While it is set, camera requests that do not pass
     * ignore are dropped, so the per-update follow moves cannot cut the zoom flight short. The
     * animation end or cancel callbacks clear it.
     */
    private boolean mapCameraAnimating = false;

    // whether the service is started/stopped via this activity
    private static boolean serviceStateKnown;
    /**
     * Written from the UI thread and from the start thread in startNavigation. They are static
     * because isNavigationStarted is static and has no instance to read from.
     */
    private static boolean serviceStarted;


    /* constructor */
    public NavigationManager(MainActivity activity)  {
        this.activity = activity;
        // A service still running from an earlier activity instance is therefore detected by
        // querying the system, not assumed to be stopped.
        serviceStateKnown = false;
        serviceStarted = false;
        this.prefs = activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);

        // Scoped to the activity, so every lookup during the activity's lifetime returns the same
        // view model, including across configuration changes.
        navigationStateViewModel = new ViewModelProvider(activity).get(NavigationStateViewModel.class);
        navigationReceiverUI = new NavigationReceiverUI(this);

        compassHelper = new CompassHelper(activity);
        // The instructions UI gets the same compass helper and view model, so it reads exactly
        // what onStateUpdate and updateCompass write.
        navigationInstructionsUI = new NavigationInstructionsUI(activity, compassHelper, navigationStateViewModel);

        // The stop button ends navigation the same way as onBackPressed does while navigation is
        // running.
        Button stopNavBtn = activity.findViewById(R.id.navigationStopBtn);
        stopNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopNavigation();
            }
        });

        navigationDebugger = new NavigationDebugger(activity);

        // Registration comes last, after every field the receiver's callbacks reach through this
        // manager has been set.
        registerBroadcastReceiver();
    }

    /************ handle activity lifecycle *******************/

    public void onResume() {
        compassHelper.start();
    }

    public void onPause() {
        compassHelper.stop();
    }

    public void onDestroy() {
        // This must pair with the registration in the constructor; unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterBroadcastReceiver();
    }

    /************ handle broadcast messages *******************/

    private void registerBroadcastReceiver() {
        // filter for the navigation intents
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_INITIALIZATION_FINISHED");
        filter.addAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_ERROR");
        filter.addAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_STATE_UPDATE");
        filter.addAction("com.lorriro.sketchatrack.ACTION_NAVIGATION_DEBUG_MAP_MATCHING");

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(activity, navigationReceiverUI, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void unregisterBroadcastReceiver() {
        activity.unregisterReceiver(navigationReceiverUI);
    }

    /************ start navigation related functions *******************/

    public void setUserLocation(Location location) {
        // sets the user location in the view model, so other classes can access it
        navigationStateViewModel.setUserLocation(location);
    }

    /**
     * Rejects a null track or one with fewer than two nodes; that case is only logged. Otherwise
     * it branches on whether the view model already holds a user location.
     */
    public void attemptNavigation(int projectId, Track track) {
        if (track == null) {
            showTrackNotValid();
            return;
        }

        if (track.getNodes().size() < 2) {
            showTrackNotValid();
            return;
        }

        if (navigationStateViewModel.getUserLocation() == null) {
            attemptNavigationNoLocationAvailable(projectId, track);
        } else {
            attemptNavigationWithLocationAvailable(projectId, track);
        }
    }

    private void showTrackNotValid() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "NavigationManager: showTrackNotValid");
    }

    private void attemptNavigationNoLocationAvailable(final int projectId, final Track track) {
        // runs in UI thread already
        activity.showWaitView(R.string.navigationprogress);

        // Busy-polls the view model without sleeping for up to WAIT_FOR_LOCATION_TIME (5000 ms),
        // so the wait view stays up until a location arrives or the time runs out.
        new Thread("TT.attemptNavigationNoLocationAvailable") {

            public void run() {
                long starttime = System.currentTimeMillis();
                int lastDelay = -1;
                while ((System.currentTimeMillis() < starttime + WAIT_FOR_LOCATION_TIME) &&
                        navigationStateViewModel.getUserLocation() == null) {
                    // Whole seconds elapsed, logged only when the value changes. For example,
                    // polls at 1900 ms and 2300 ms give 1 and 2, and only the first poll at 2 logs
                    // "2s".
                    int delay = (int) ((System.currentTimeMillis() - starttime) / 1000);
                    if (delay != lastDelay) {
                        Utils.log(Utils.LOG_TAG, "wait for location: " + delay + "s");
                    }
                    lastDelay = delay;
                }
                // Views and dialogs must be touched on the UI thread. The location is checked
                // again there, because the loop may have ended on timeout or just as a location
                // arrived.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWaitView();

                        if (navigationStateViewModel.getUserLocation() != null) {
                            attemptNavigationWithLocationAvailable(projectId, track);
                        } else {
                            navigationInstructionsUI.showNoLocationDialog();
                        }
                    }
                });
            }
        }.start();
    }

    private void attemptNavigationWithLocationAvailable(final int projectId, final Track track) {
        // far away; external navigation
        if (!isWithinRangeOfRoute(track)) {
            startExternalNavigationWithDialog(track);
            return;
        }
        // nearby; show disclaimer dialog, navigation starts once it is acknowledged
        {
            // When navigation already runs, no disclaimer is shown, so a repeated request while
            // navigating does nothing.
            if (!isNavigationStarted(activity)) {
                InfoDialogFragment infoDialogFragment = InfoDialogFragment.newInstance(
                        R.string.nav_disclaimer_title, R.string.nav_disclaimer_msg, 6, true);
                infoDialogFragment.setAcknowledgeListener(new InfoDialogFragment.AcknowledgeListener() {
                    @Override
                    public void onAcknowledge() {
                        // This callback is the only place navigation is started from; without
                        // acknowledgement nothing starts.
                        startNavigation(projectId, track);
                    }
                });
                infoDialogFragment.showMaybe(activity);
            }
        }
    }

    /**
     * Runs on the UI thread. The order is: wait view, save the project id and current zoom, set up
     * the navigation UI, then write the file and start the service on a background thread.
     */
    private void startNavigation(int projectId, final Track track) {
        // runs in UI thread already

        activity.getManager().getFirAnalytics().logEvent("startNavigation", activity);

        // show hint in ui for quick visual feedback
        activity.showWaitView(R.string.navigationprogress);

        // remember which project was started for the navigation
        saveProjectIdAndImportUri(projectId);

        // save the current zoom level
        saveCurrentZoomLevel();

        // setup the ui for navigation
        setupForNavigation(track);

        // start the actual navigation service in a background thread
        new Thread("TT.startNavigation") {
            // Serializing and writing the track set happens off the UI thread. The UI is already
            // in navigation mode from setupForNavigation by the time this runs.
            public void run() {
                // prepare the data for the service: write the project trackSet to the internal storage
                if (!saveFileInternally(activity, track.getId())) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.hideWaitView();
                            // Undoes setupForNavigation. The service was never started, and the
                            // cached state ends up as known and not running.
                            stopNavigation();
                        }
                    });
                    return;
                }

                // start the navigation service
                Intent navService = new Intent(activity, NavigationService.class);
                // startForegroundService requires the started service to call startForeground
                // shortly after it starts, or the system stops it with an error.
                ContextCompat.startForegroundService(activity, navService);

                // These flags are set on the background thread, only after the track set has been
                // written and the start requested. When writing fails, no service is started and
                // the navigation ui is reset.
                serviceStarted = true;
                serviceStateKnown = true;

                // results are broadcasted back and received by the NavigationReceiverUI
            }
        }.start();
    }

    /**
     * Public, and a null track only skips the track line manager's navigation mode; centering,
     * instructions, compass, puck, screen lock and camera are still set up.
     */
    public void setupForNavigation(Track track) {
        this.track = track;

        // activate the navigation modus of the track line manager
        if (track != null) {
            activity.getManager().getTrackLineManager().activateNavigationMode(track);
        }

        // Centering starts on, so each onStateUpdate moves the camera to the marker until
        // setUncentered turns it off.
        navigationStateViewModel.setCentered(true);

        navigationInstructionsUI.startNavigation(navigationStateViewModel);

        activity.getUIController().onStartNavigation();

        compassHelper.start();

        // When called from startNavigation, this runs before the start thread sets serviceStarted,
        // so the navigation puck is applied by a later update, such as the one in onStateUpdate.
        updateLocationPuck();

        // keep the screen on
        setKeepScreenOn(true);

        // Heading 0, tilt 60, zoom 18. Passing a zoom marks the flight busy, so follow updates are
        // dropped until it ends; a null user location centers the camera at 0,0.
        updateMapCamera(navigationStateViewModel.getUserLocation(), 0, NAVIGATION_TILT, NAVIGATION_ZOOM);
        Utils.log(Utils.LOG_TAG_SPECIAL, "setup camera for navigation");
    }

    /**
     * Also used when the track set could not be written, when stopService finds no running
     * service. The camera reset passes reduceMotion true, so it runs even during a zoom flight,
     * and a missing saved zoom keeps the current zoom.
     */
    public void stopNavigation() {
        // stop the nav service
        activity.stopService(new Intent(activity, NavigationService.class));
        serviceStarted = false;
        serviceStateKnown = true;

        // reset the traveled distance
        navigationStateViewModel.setTraveledDistance(0);
        // With the traveled distance at 0, updateTrack redraws the polyline from the first node's
        // station.
        updateTrack();

        // deactivate the navigation modus of the track line manager: show other tracks again
        activity.getManager().getTrackLineManager().deactivateNavigationMode();

        // The flags were just set to not running, so this restores the default Mapbox puck or
        // hides the Google Maps navigation marker.
        updateLocationPuck();

        // zoom out again to the zoom level saved at navigation start
        updateMapCamera(navigationStateViewModel.getUserLocation(), 0, 0, getSavedZoomLevel(), true);
        Utils.log(Utils.LOG_TAG_SPECIAL, "reset camera from navigation");

        navigationInstructionsUI.stopNavigation(navigationStateViewModel);

        activity.getUIController().onStopNavigation();

        setKeepScreenOn(false);
    }

    /************ manage preferences *******************/

    private void saveProjectIdAndImportUri(int projectId) {
        // Only the project id is stored, under PREFS_KEY_PROJECT_ID, and apply writes it
        // asynchronously.
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt(PREFS_KEY_PROJECT_ID, projectId);
        editor.apply();
    }

    private void saveCurrentZoomLevel() {
        SharedPreferences.Editor editor = this.prefs.edit();

        if (activity.getManager().getMapboxMap() != null) {
            // Mapbox is checked first; the Google Maps zoom is only saved when no Mapbox map
            // exists.
            editor.putFloat(PREFS_KEY_ZOOM, (float) activity.getManager().getMapboxMap().getCameraState().getZoom());
        } else if (activity.getManager().getGoogleMap() != null) {
            editor.putFloat(PREFS_KEY_ZOOM, activity.getManager().getGoogleMap().getCameraPosition().zoom);
        }
        // With neither map present nothing is put, and any zoom saved earlier stays in place.
        editor.apply();
    }
    private Float getSavedZoomLevel() {
        // -1 means no saved zoom; the resulting null makes the camera reset keep the current zoom.
        float value = prefs.getFloat(PREFS_KEY_ZOOM, -1);
        if (value == -1) {
            return null;
        } else {
            return value;
        }
    }


    public boolean onBackPressed() {
        // Return true if the button press was consumed in this component
        boolean backButtonConsumed = false;
        // Back only stops navigation while it runs; otherwise it returns false and the press is
        // left for others to handle.
        if (isNavigationStarted(activity)) {
            backButtonConsumed = true;
            stopNavigation();
        }
        return backButtonConsumed;
    }

    private void setKeepScreenOn(boolean set) {
        if (set) {
            // FLAG_KEEP_SCREEN_ON only applies while this window is visible; it is set at
            // navigation setup and cleared at stop.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /************ access information *******************/

    public static boolean isNavigationStarted(Context context) {
        // once the state has been set or determined, it is used directly
        if (serviceStateKnown) {
            // Once known, the cached value is returned without asking the system again.
            return serviceStarted;
        }

        Utils.log(Utils.LOG_TAG_SPECIAL, "isNavigationStarted is unknown... ");

        // try to determine the service state from the running services
        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // On Android 8 and later this call returns at least the app's own services, which is all
        // that matching NavigationService's class name needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (NavigationService.class.getName().equals(service.service.getClassName())) {
                serviceStarted = true;
                serviceStateKnown = true;
                return true;
            }
        }
        serviceStarted = false;
        serviceStateKnown = true;
        return false;
    }

    public boolean isCenteredToUserLocation() {
        return centeredToUserLocation;
    }

    /************ external navigation *******************/

    public boolean isWithinRangeOfRoute(Track track) {
        // Without a location, the track counts as out of range.
        Location userLocation = navigationStateViewModel.getUserLocation();
        if (userLocation == null) {
            return false;
        }
        List<Track> whichTracks = new ArrayList<Track>();
        whichTracks.add(track);

        // the track is within range if a closest point within the threshold is found
        Location userPos = navigationStateViewModel.getUserLocation();
        // Only this one track is searched, within EXTERNAL_NAVIGATION_THRESHOLD (200). A null
        // result means no point of it lies within that distance, and the caller then offers
        // external navigation.
        return activity.getManager().getClosestPointFetcher().getClosestPointOnTrack(
                activity.getManager().getProject(), whichTracks, userPos.getLatitude(), userPos.getLongitude(), EXTERNAL_NAVIGATION_THRESHOLD, false, true, null) != null;
    }

    private void startExternalNavigationWithDialog(Track track) {
        Utils.log(Utils.LOG_TAG, "maybeDoExternalNavigation");

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setTitle(Utils.getStringFromResource(R.string.nav_external_title, activity));
        builder.setMessage(Utils.getStringFromResource(R.string.nav_external_msg, activity));

        builder.setPositiveButton(Utils.getStringFromResource(R.string.nav_external_ok, activity), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // navigate with google maps to the first node of the track
                Node destinationNode = track.getNodes().get(0);

                // The google.navigation scheme asks Google Maps for directions to the track's
                // first node. For example, a first node at 47.1, 8.5 gives
                // "google.navigation:q=47.1,8.5".
                Uri gmmIntentUriGoogleMaps = Uri.parse("google.navigation:q=" + destinationNode.getLatitude() + "," + destinationNode.getLongitude());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUriGoogleMaps);
                // Pinning the Google Maps package makes the intent resolve only when that app is
                // installed; otherwise nothing opens and only a log line is written.
                mapIntent.setPackage("com.google.android.apps.maps");
                // Attempt to start an activity that can handle the Intent
                if (mapIntent.resolveActivity(activity.getPackageManager()) != null) {
                    activity.startActivity(mapIntent);
                } else {
                    Utils.log(Utils.LOG_TAG, "navigation intent could not be started");
                }
            }
        });

        // Cancel only closes the dialog; nothing is started and no state changes.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Helps on file transfer from the main activity to the service:
     * saves the current project, which includes the track that shall be navigated, to internal storage.
     */
    private boolean saveFileInternally(MainActivity activity, int trackId) {
        // The fixed private file name means each start overwrites the previous file.
        // Try-with-resources closes the stream before the method returns, and any exception from
        // opening, writing or closing yields false.
        try (FileOutputStream outputStreamInternal = activity.openFileOutput("navigationTrackSet", Context.MODE_PRIVATE)) {
            activity.getManager().getGpxManager().getGpxParser().writeTrackSet(activity.getManager().getProject().trackSet, true, trackId, true, outputStreamInternal);
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG, "saveFileInternally failed: " + e);
            return false;
        }
        return true;
    }

    /************ broadcast receivers *******************/

    public void onInitializationFinished() {
        // Only hides the wait view shown by startNavigation; the navigation UI itself was already
        // set up.
        activity.hideWaitView();
    }

    /**
     * Missing extras fall back to 0 or false, so a broadcast without coordinates yields points at
     * 0,0. The view model is filled completely before the puck, marker, track, camera, compass and
     * instructions read from it.
     */
    public void onStateUpdate(final Intent intent) {
        // extract the user location
        Point userLocation = Point.fromLngLat(
                intent.getDoubleExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_USER_LOCATION_LONGITUDE", 0),
                intent.getDoubleExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_USER_LOCATION_LATITUDE", 0));

        // extract the closest point on track
        Point closestPoint = Point.fromLngLat(
                intent.getDoubleExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_LONGITUDE", 0),
                intent.getDoubleExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_LATITUDE", 0));
        float directionOfClosestPoint = intent.getFloatExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_ROUTE_DIRECTION", 0);

        float distance = intent.getFloatExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_DISTANCE", 0);

        float userDirection = intent.getFloatExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_TRAVEL_DIRECTION", 0);

        double altitude = intent.getDoubleExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_ALTITUDE", 0);

        // update the view model with the new information
        navigationStateViewModel.setClosestPoint(closestPoint, directionOfClosestPoint);
        // The closest-point distance extra becomes the traveled distance that updateTrack adds to
        // the first node's station.
        navigationStateViewModel.setTraveledDistance(distance);
        navigationStateViewModel.setUserLocation(userLocation, userDirection, altitude);

        navigationStateViewModel.setWrongDirection(intent.getBooleanExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_WRONG_DIRECTION", false));
        float directionToRoute = intent.getFloatExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_DIRECTION_TO_ROUTE", 0);
        navigationStateViewModel.setDirectionToRoute(directionToRoute);
        float directionOfRoute = intent.getFloatExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_DIRECTION_OF_ROUTE", 0);
        navigationStateViewModel.setDirectionOfRoute(directionOfRoute);
        int distanceToRoute = intent.getIntExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_DISTANCE_TO_ROUTE", 0);
        navigationStateViewModel.setDistanceToRoute(distanceToRoute);
        boolean onTrack = intent.getBooleanExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_ON_TRACK", false);
        navigationStateViewModel.setOnTrack(onTrack);
        boolean reachedEnd = intent.getBooleanExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_REACHED_END", false);
        navigationStateViewModel.setReachedEnd(reachedEnd);

        BannerInstructions bannerInstructions = getBannerInstructionFromIntent(intent);
        navigationStateViewModel.setBannerInstruction(bannerInstructions);
        int distanceToTurn = intent.getIntExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION_DISTANCE", 0);
        navigationStateViewModel.setBannerInstructionDistance(distanceToTurn);

        // getStringExtra returns null when the extra is absent, and that null is passed on
        // unchanged.
        String drivingSide = intent.getStringExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_DRIVING_SIDE");
        navigationStateViewModel.setDrivingSide(drivingSide);

        updateLocationPuck();
        // The activity gets the marker location: the closest track point when on track, otherwise
        // the user location.
        activity.onLocationChanged(getLocationMarkerLocation());
        updateTrack();
        // The camera follows only while centered; setUncentered stops this until
        // setupForNavigation turns centering on again.
        if (navigationStateViewModel.isCentered()) {
            updateCenteredCamera();
        }
        updateCompass();
        navigationInstructionsUI.update(navigationStateViewModel);
    }

    /**
     * Needs a non-null marker location, because getBearing is called on it. A null zoom keeps the
     * zoom, and while a zoom flight runs this request is dropped.
     */
    public void updateCenteredCamera() {
        Location cameraLocation = getLocationMarkerLocation();
        updateMapCamera(cameraLocation, cameraLocation.getBearing(), NAVIGATION_TILT, null);
    }

    private void updateCompass() {
        // On track the compass points along the route; off track it points toward the route.
        if (navigationStateViewModel.getOnTrack()) {
            compassHelper.setDirectionToTarget(navigationStateViewModel.getDirectionOfRoute());
        } else {
            compassHelper.setDirectionToTarget(navigationStateViewModel.getDirectionToRoute());
        }

        compassHelper.setUserLocation(navigationStateViewModel.getUserLocation());
        compassHelper.updateHeading();
    }

    /**
     * Returns the bannerInstructions contained in the intent, or null if there are none.
     */
    private BannerInstructions getBannerInstructionFromIntent(Intent intent){
        Serializable bannerInstructionsObject = intent.getSerializableExtra("com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION");
        Utils.log(Utils.LOG_TAG, "getBannerInstructionFromIntent: " + bannerInstructionsObject);
        if (bannerInstructionsObject != null) {
            Utils.log(Utils.LOG_TAG, "getBannerInstructionFromIntent class: " + bannerInstructionsObject.getClass());
        }

        // A missing extra or a value of any other type yields null.
        if (bannerInstructionsObject != null && bannerInstructionsObject instanceof BannerInstructions) {
            return (BannerInstructions) bannerInstructionsObject;
        } else {
            return null;
        }
    }

    /**
     * Ordinary requests pass false, so they are dropped while a zoom flight is busy.
     */
    private void updateMapCamera(Location location, float bearing, float tilt, Float zoom) {
        updateMapCamera(location, bearing, tilt, zoom, false);
    }

    /**
     * reduceMotion reaches the fly-to methods as ignore and bypasses the busy check. It is passed
     * as true only by stopNavigation. Mapbox wins when both maps exist.
     */
    private void updateMapCamera(Location location, float bearing, float tilt, Float zoom, boolean reduceMotion) {
        double latitude = 0;
        double longitude = 0;
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }

        // Point.fromLngLat takes longitude first, unlike Location and LatLng.
        Point point = Point.fromLngLat(longitude, latitude);

        if (activity.getManager().getMapboxMap() != null) {
            flyToLocationMapbox(point, bearing, tilt, zoom, reduceMotion);
        } else if (activity.getManager().getGoogleMap() != null) {
            flyToLocationGoogleMaps(point, bearing, tilt, zoom, reduceMotion);
        }
    }

    private void updateLocationPuck() {
        if (activity.getManager().getMapboxMap() != null) {
            // The cast requires the activity to be a MainActivityMapbox whenever the manager holds
            // a Mapbox map; with no location component the puck is left as it is.
            LocationComponentPlugin2 locationComponentPlugin2 = ((MainActivityMapbox) activity).getLocationComponent();
            if (locationComponentPlugin2 == null) {
                return;
            }
            if (isNavigationStarted(activity)) {
                if (navPuck == null) {
                    Drawable gpsAlertDrawable = Utils.getDrawableFromResource(R.drawable.nav_marker, activity);
                    navPuck = new LocationPuck2D(null, gpsAlertDrawable);
                }
                // The identity check avoids setting the same puck again on every state update.
                if (locationComponentPlugin2.getLocationPuck() != navPuck) {
                    locationComponentPlugin2.setLocationPuck(navPuck);
                }
            } else {
                // Outside navigation, a new default puck is created and set on each call.
                locationComponentPlugin2.setLocationPuck(LocationComponentUtils.createDefault2DPuck(locationComponentPlugin2, activity, true));
            }
        } else if (activity.getManager().getGoogleMap() != null) {
            // On Google Maps there is no puck; the activity's navigation marker is only shown or
            // hidden.
            if (isNavigationStarted(activity)) {
                ((MainActivityGoogleMaps) activity).setNavMarkerVisible(true);
            } else {
                ((MainActivityGoogleMaps) activity).setNavMarkerVisible(false);
            }
        }
    }

    /**
     * Nothing happens before setupForNavigation has stored a track.
     */
    private void updateTrack() {
        if (track == null) {
            return;
        }

        // Station is the distance along the track: traveled distance plus the first node's own
        // distance value. For example, a first node at 150 and 320 traveled gives 470. This
        // requires the track to have at least one node.
        float currentStationValue = navigationStateViewModel.getTraveledDistance() + track.getNodes().get(0).getDistance();
        Location currentPosition = navigationStateViewModel.getClosestPoint();
        track.updatePolylineForNavigation(currentStationValue, currentPosition);
    }


    /**
     * Drops the request while a zoom flight is busy, unless ignore is true.
     */
    private void flyToLocationMapbox(Point point, float bearing, float tilt, Float zoom, final boolean ignore) {
        final MapboxMap map = activity.getManager().getMapboxMap();

        if (mapCameraAnimating && !ignore) {
            return;
        }

        CameraOptions.Builder toBuilder =
                new CameraOptions.Builder()
                        .center(point)
                        .bearing((double) bearing)
                        .pitch((double) tilt);

        float bottomSheetHeight = Utils.getBottomSheetHeight(activity);
        // A tilted view gets a top inset of half the height above the bottom sheet and a bottom
        // inset of the sheet height. For example, with map height 2000 and sheet 400 the insets
        // are 800 and 400, so the point lands at 800 + (2000 - 800 - 400) / 2 = 1200 from the top.
        if (tilt != 0) {
            // EdgeInsets(top, left, bottom, right): keep the point above the bottom sheet
            EdgeInsets edgeInsets = new EdgeInsets((map.getSize().getHeight() - bottomSheetHeight) * 0.5, 0, (double) bottomSheetHeight, 0);
            toBuilder.padding(edgeInsets);
        } else {
            // reset a padding that may have been set for a tilted camera
            EdgeInsets edgeInsets = new EdgeInsets(0,0,0,0);
            toBuilder.padding(edgeInsets);
        }

        // Only flights with a zoom set the busy flag, so plain follow moves never block each
        // other. The listener below clears the flag when any flight ends or is cancelled.
        if (zoom != null) {
            toBuilder.zoom((double) zoom);
            mapCameraAnimating = true;
        }
        MapAnimationOptions animationOptions =
                new MapAnimationOptions.Builder()
                        .animatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mapCameraAnimating = false;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                mapCameraAnimating = false;
                            }

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                        })
                        .build();
        CameraAnimationsUtils.flyTo(
                map, toBuilder.build(), animationOptions);

    }


    /**
     * Same busy rule as the Mapbox path. Padding is set on the map itself here, so it stays in
     * effect for later camera moves until it is set again.
     */
    private void flyToLocationGoogleMaps(Point point, float bearing, float tilt, Float zoom, boolean ignore) {
        LatLng destLatLng = new LatLng(point.latitude(), point.longitude());

        GoogleMap googleMap = activity.getManager().getGoogleMap();
        activity.getManager().getMapView();

        if (mapCameraAnimating && !ignore) {
            return;
        }

        // Starting from the current camera position keeps its zoom unless a zoom is set below.
        CameraPosition.Builder builder = new CameraPosition.Builder(googleMap.getCameraPosition()) // get previous camera position
                .target(destLatLng) // set the new target
                .bearing(bearing)
                .tilt(tilt);

        // When the current zoom is exactly 0, NAVIGATION_ZOOM (18) is used and the flight counts
        // as busy; an explicit zoom further down still overrides it.
        if (googleMap.getCameraPosition().zoom == 0) {
            builder.zoom(NAVIGATION_ZOOM);
            mapCameraAnimating = true;
        }

        float bottomSheetHeight = Utils.getBottomSheetHeight(activity);
        if (tilt != 0) {
            // setPadding takes left, top, right, bottom. With a sheet of 400, a tilted camera gets
            // (0, 400, 0, 400) and a flat one gets (0, 0, 0, 400).
            googleMap.setPadding(0, (int) bottomSheetHeight, 0, (int) bottomSheetHeight);
        } else {
            googleMap.setPadding(0, 0, 0, (int) bottomSheetHeight);
        }

       if (zoom != null) {
            builder.zoom(zoom);
            mapCameraAnimating = true;
        }

        // Both the finish and cancel callbacks clear the busy flag, so an interrupted flight does
        // not block later camera updates.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), new GoogleMap.CancelableCallback() {
            @Override
            public void onCancel() {
                mapCameraAnimating = false;
            }
            @Override
            public void onFinish() {
                mapCameraAnimating = false;
            }
        });
    }

    // used for:
    // - display the direction arrow on the map
    // - the camera position while navigating
    public Location getLocationMarkerLocation() {
        // when on track, the closest point on the track is used, else the user location
        if (navigationStateViewModel.getOnTrack() && navigationStateViewModel.getClosestPoint() != null) {
            return navigationStateViewModel.getClosestPoint();
        } else {
            // This may be null before any location has reached the view model.
            return navigationStateViewModel.getUserLocation();
        }
    }

    public NavigationDebugger getNavigationDebugger() {
        return navigationDebugger;
    }

    /**
     * Only the view model's flag changes; the current camera position is left as it is.
     */
    public void setUncentered() {
        navigationStateViewModel.setCentered(false);
    }
}

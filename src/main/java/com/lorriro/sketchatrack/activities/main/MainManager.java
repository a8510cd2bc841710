/*
 * Coordinates the map screen. It holds the map of whichever provider is bound: a GoogleMap, or a
 * Mapbox MapboxMap with its annotation managers. It turns pen and touch input into drawing,
 * erasing, filling, exploring and waypoint edits, and drives loading, saving and GPX import and
 * export of the current Project. init creates the helper managers and result launchers, then
 * initMap binds the map after a background preparation step, and most other methods assume both
 * have run. Each motion event of a gesture goes through onPenInputSmart and the lift through
 * finishedDrawingSmart; the two share per-gesture flags, the current ActionAndActionNodes and a
 * counter of pending snap-to-road callbacks. Several UI updates that may be called from worker
 * threads post a Runnable and block until the UI thread has run it.
 */
package com.lorriro.sketchatrack.activities.main;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.CameraState;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.EdgeInsets;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.Style;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.extension.style.utils.ColorUtils;
import com.mapbox.maps.plugin.animation.CameraAnimationsUtils;
import com.mapbox.maps.plugin.animation.MapAnimationOptions;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;
import com.mapbox.maps.plugin.annotation.AnnotationPluginImplKt;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotation;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManagerKt;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions;
import com.mapbox.maps.plugin.compass.CompassPlugin;
import com.mapbox.maps.plugin.compass.CompassViewPluginKt;
import com.mapbox.maps.plugin.scalebar.ScaleBarUtils;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.altitude.AltitudeRequest;
import com.lorriro.sketchatrack.altitude.AltitudeRequestListener;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.CamSettings;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelations;
import com.lorriro.sketchatrack.firebase.FIRSimpleSharing;
import com.lorriro.sketchatrack.gpx.GPXImportListener;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.iap.InAppPurchaseManager;
import com.lorriro.sketchatrack.manager.ActiveProjectListener;
import com.lorriro.sketchatrack.manager.ElevationRequestManager;
import com.lorriro.sketchatrack.manager.GearManager;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.OnFinishedListener;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.manager.input.InputManager;
import com.lorriro.sketchatrack.manager.input.MapCameraChangeListener;
import com.lorriro.sketchatrack.manager.input.MapInputListener;
import com.lorriro.sketchatrack.manager.mapoverlays.MapStyleChangeListener;
import com.lorriro.sketchatrack.manager.mapoverlays.trackline.TrackLineManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.WaypointMarkerManager;
import com.lorriro.sketchatrack.manager.undo.UndoManager;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.recording.RecordingManager;
import com.lorriro.sketchatrack.snaptoroad.SnapToRoadManager;
import com.lorriro.sketchatrack.tiles.download.MapDownloadSettings;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPointFetcher;
import com.lorriro.sketchatrack.ui.adapter.LayersRoutesAdapter;
import com.lorriro.sketchatrack.ui.adapter.LayersWaypointsAdapter;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;
import com.lorriro.sketchatrack.utils.PerformanceTest;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;
import com.lorriro.sketchatrack.waypoints.WaypointsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainManager extends Manager implements AltitudeRequestListener, MapStyleChangeListener {
    /**
     * Listeners told before and after a Mapbox style swap in updateMapType; initMap adds this
     * manager itself so its cursors and explore marker are rebuilt. Unlike the camera and input
     * lists, adding here does not check for duplicates.
     */
    private List<MapStyleChangeListener> mapStyleChangeListeners = new ArrayList<>();
    private Vibrator vibrator;
    /**
     * Registered in initActivityLaunchers: the import and export launchers receive the document
     * chosen in the system picker, and the permission launcher calls exportGPX when access is
     * granted.
     */
    private ActivityResultLauncher<Intent> importGpxActivityResultLauncher;
    private ActivityResultLauncher<Intent> exportGpxActivityResultLauncher;
    private ActivityResultLauncher<String> writeExternalPermissionActivityResultLauncher;
    private MainActivity activity;
    /**
     * Starts true so setMapType(String) ignores calls until initMap has bound a map; it is set
     * again while a Mapbox style loads and cleared once the style has loaded or turns out to be
     * loaded already.
     */
    private boolean currentlyChangingStyle = true;
    private GoogleMap googleMap;
    private Marker exploreMarker;
    private PointAnnotationManager pointManager;
    private CircleAnnotationManager circleManager;
    /**
     * Mapbox explore marker, hidden through icon opacity 0.0 rather than removed, and recreated
     * with the annotation managers after each style change.
     */
    private PointAnnotation exploreMarkerMapbox;
    private ClosestPointFetcher closestPointFetcher;
    /**
     * Not reassigned in this class; while true, a plain tap in any mode other than WAYPOINT can
     * open or select a touched waypoint in finishedDrawingSmart.
     */
    private boolean ALLOW_WAYPOINT_EDITING_FROM_OTHER_MODES = true;
    private MainStateViewModel stateViewModel;
    private ActiveProjectListener activeProjectListener;
    private Observer<Boolean> onFinishedLoadProjectTriggerObserver;
    private AltitudeRequest altitudeRequest;
    private ElevationRequestManager elevationRequestManager;
    private View lengthAndNameContainer;
    private TextView routeNameTextView;
    private TextView lengthTextView;
    /**
     * While true, every location update in setUserLocation flies the camera to the user; touching
     * the map, showing locations or fitting bounds clears it.
     */
    private boolean focusOnUserLocation = false;
    /**
     * True from waitForUserLocation until the first location update or the WAIT_FOR_LOCATION_TIME
     * timeout; while set, hideWait keeps the wait view up and the initial hint is held back.
     */
    private boolean waitingForUserLocation = false;
    private int mapType = GoogleMap.MAP_TYPE_NONE;
    /**
     * Requested Mapbox style URI; updateMapType compares it with loadedMapboxMapType and reloads
     * only when the two differ.
     */
    private String mapboxMapType = "mapbox://styles/example-user/example-style";
    private GearManager gearManager;
    private GPXManager gpxManager;
    /**
     * Style URI actually loaded: set by initMap from its loadedStyleUri argument and after each
     * successful style load.
     */
    private String loadedMapboxMapType = null;
    private MapboxMap mapboxMap;
    private View mapView;
    private UndoManager undoManager;
    private boolean interacting = false;
    private SnapToRoadManager snapToRoadManager;
    /**
     * Track that received the last drawing gesture; mayMergeTracks leaves it out when looking for
     * a neighbour to join.
     */
    private Track lastDrawnTrack = null;
    /**
     * Map coordinate of the latest input event, kept for use after the finger lifts (preview
     * point, merge popup, waypoint hit test) and as the fallback when the Mapbox conversion
     * throws.
     */
    private LatLng lastInputLocation = null;
    /**
     * Last point handed to snapping; new points closer to it than the minimum draw distance are
     * dropped.
     */
    private LatLng lastDrawnLocation = null;
    /**
     * Whether the last draw gesture extended its track at the end rather than the start;
     * mergeTracks receives it.
     */
    private boolean lastInputAddingAtTheEnd = true;
    private NavigationManager navigationManager;
    private RecordingManager recordingManager;
    private WaypointsManager waypointsManager;
    private TrackLineManager trackLineManager;
    private WaypointMarkerManager waypointMarkerManager;
    private InputManager inputManager;
    /**
     * Output array for Location.distanceBetween, allocated in initMap and reused for every draw
     * event; index 0 receives the distance in meters.
     */
    private float[] drawDistanceResults;
    private MapDownloadSettings mapDownloadSettings;
    /**
     * Snap-to-road requests whose callback has not run yet; a finished draw is finalized only when
     * this returns to zero.
     */
    private int waitForSnapCounter = 0;
    /**
     * Set when onResume runs before initMap has bound a map view, so that initMap performs the
     * postponed gpxManager.onResume.
     */
    private boolean onResumeWaitingForInitMap = false;
    /**
     * Set just before the activity restarts for another map provider; from then on
     * saveForNextStartup and the database update in saveProjectSettings are skipped.
     */
    private boolean switchingToOtherMapProvider = false;
    /**
     * Milliseconds that waitForUserLocation keeps the wait view up when no location arrives.
     */
    private final long WAIT_FOR_LOCATION_TIME = 5000;
    private LifecycleAwareHandler waitForLocationLifecycleAwareHandler;
    public static String ACTION_SWITCHED_MAP_TYPE = "com.lorriro.sketchatrack.ACTION_SWITCHED_MAP_TYPE";
    /**
     * inputAction is the action the current gesture records into; drawInputAction holds a finished
     * draw gesture's action until all its pending snap callbacks have run.
     */
    private ActionAndActionNodes inputAction = null, drawInputAction = null;
    /**
     * Set by finishDraw and read in onStop to log whether the session drew anything.
     */
    private boolean forLoggingDrawnAtLeastOne = false;
    /**
     * Set when a loaded project is empty; maybeShowInitialHint consumes it once the location wait
     * is over.
     */
    private boolean showInitialHint = false;

    /**
     * Cursor and hit-test radii in density-independent pixels; projectRadius turns them into
     * meters at the touched point. DRAW_SELECT_RADIUS is how near a touch must be to a track end
     * to continue that track, MERGE_RADIUS how near the last input point must be to another
     * track's end to offer merging.
     */
    private final int DRAW_RADIUS = 3;
    private final int DRAW_SELECT_RADIUS = 20;
    private final int ERASE_RADIUS = 20;
    private final int EXPLORE_RADIUS = 20;
    private final int FILL_RADIUS = 20;
    private final int MERGE_RADIUS = 40;

    /**
     * Meters within which the user's location counts as lying on a track.
     */
    public final float USER_LOCATION_RADIUS = 100f;

    /**
     * Preference file names and keys; the last-run state file is opened under the literal name
     * "LAST_RUN_STATE", with LAST_PROJECT_ID_KEY as its key.
     */
    final String SAVED_TRACK_SETS = "savedTrackSets";
    final String SAVED_USER_SETTINGS = "userSettings";
    final String LAST_RUN_STATE = "lastRunState";
    final String LAST_PROJECT_ID_KEY = "lastProjectId";
    final String LAST_RUN_TRACKSET_FILENAME = "startupTrackSet";

    private Location lastLocation = null;
    private Point lastUserLatLng = null;
    /**
     * Google circle cursors; their radius is in meters and is recomputed from projectRadius each
     * time one is shown.
     */
    private Circle drawCursor, eraserCursor, exploreCursor;
    /**
     * Mapbox circle cursors, sized in screen pixels and hidden through stroke opacity 0.0.
     */
    private CircleAnnotation drawCursorMapbox, eraserCursorMapbox, exploreCursorMapbox;
    /**
     * True while a camera animation started by this class is running; new fly-to and heading
     * animations wait until the end or cancel callback clears it.
     */
    private boolean mapCameraAnimating = false;
    /**
     * Remembers the last north-up decision so the map is turned back to north only once after
     * heading-up mode ends.
     */
    private boolean lastHeadingWasNorth = false;
    /**
     * Set by createTrack so the first event of the gesture draws on the new track without a
     * movement check or an end-point search.
     */
    private boolean justCreatedNewTrack = false;
    /**
     * drawingActive is true from the down event that chose or created a track until
     * finishedDrawingSmart; startedNew marks gestures begun in DRAW_NEW so the UI is told when
     * they end.
     */
    private boolean drawingActive = false;
    private boolean startedNew = false;
    private boolean toolbarVisible = false;
    /**
     * Per-gesture outcomes reset when the finger lifts; finishedDrawingSmart commits the gesture's
     * action when the matching flag is set, cancels it otherwise, and treats a gesture with none
     * of them as a tap.
     */
    private boolean drawnAtLeastOne = false;
    private boolean erasedAtLeastOne = false;
    /**
     * Means the open ERASE action holds end erasures that still need endAction.
     */
    private boolean erasedAtLeastOneEnd = false;
    private boolean filledAtLeastOne = false;
    private boolean exploredAtLeastOne = false;
    private boolean addedWaypointAtLeastOne = false;

    /**
     * TRACK is the only element type onPenInputSmart uses as an action target.
     */
    public enum ElementType {TRACK, WAYPOINT}
    ;
    /**
     * Tools and edit operations; the same values tag undo records and recorded actions, and
     * NOT_INITIALIZED marks the state before initMap has chosen a mode.
     */
    public enum Mode {
        NOT_INITIALIZED, DRAW, DRAW_NEW, FILL, RECORD, COMPUTE,
        WAYPOINT, ERASE, EXPLORE, MOVE, SELECT, SPLIT, REVERSE, MERGE, DELETE,
        CREATE_NEW, ACTIVATE_RECORDING, DEACTIVATE_RECORDING, SYMBOL, COLOR, LOCATION,
        NAME, DESCRIPTION}
    ;

    /**
     * Fed by the Google camera-move callback set in initMap; adding ignores duplicates.
     */
    private ArrayList<MapCameraChangeListener> mapCameraChangeListeners = new ArrayList<>();
    /**
     * Listeners that may claim input: in onPenInputSmart the first one returning true marks the
     * event consumed and the rest are skipped, while onFinishInput goes to all of them.
     */
    private ArrayList<MapInputListener> mapInputListeners = new ArrayList<>();

    public MainManager(MainActivity activity) {
        super(activity);
    }

    @Override
    public MainStateViewModel getStateViewModel() {
        return stateViewModel;
    }

    /**
     * Prepares the Mapbox map for choosing an offline region: the camera is reset to the whole
     * world at zoom 0, a location update is awaited to fly to, Mapbox is stored as the provider
     * preference and the download settings open. mapboxMap must already be bound by initMap.
     */
    public void initForCreateOfflineMap(String regionName) {
        mapDownloadSettings = new MapDownloadSettings(activity, this);
        getStateViewModel().setCreatingOfflineMap(regionName);

        CameraOptions options = new CameraOptions.Builder().center(Point.fromLngLat(0, 0))
                .zoom(0.0).bearing(0.0).pitch(0.0).build();
        mapboxMap.setCamera(options);
        waitForUserLocation();

        // commit writes synchronously, so the provider preference is stored before the download
        // dialog opens.
        SharedPreferences.Editor e = prefs.edit();
        e.putString("mapProvider", "mapbox");
        e.commit();

        downloadMapTiles(regionName);
    }

    /**
     * Shows the wait view until the first location update or until WAIT_FOR_LOCATION_TIME elapses,
     * whichever comes first; setUserLocation removes this timer when an update arrives.
     */
    private void waitForUserLocation() {
        focusOnUserLocation = true;
        waitingForUserLocation = true;
        Utils.log(Utils.LOG_TAG, "showWaitView waitForUserLocation");
        activity.showWaitView(R.string.defaultprogress);
        waitForLocationLifecycleAwareHandler = new LifecycleAwareHandler(activity);
        waitForLocationLifecycleAwareHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The flag must be cleared before hideWait, since the overridden hideWait does
                // nothing while it is set.
                waitingForUserLocation = false;
                maybeShowInitialHint();
                hideWait();
            }
        }, WAIT_FOR_LOCATION_TIME);
    }

    /**
     * Shows the toolbar hint at most once per empty project load, and only when the remote config
     * flag enables it.
     */
    private void maybeShowInitialHint() {
        if (showInitialHint) {
            showInitialHint = false;
            if (getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SHOW_INITIAL_HINT)) {
                activity.getUIController().getToolbar().showInitialHint();
            }
        }
    }

    /**
     * Clears focusOnUserLocation so later location updates no longer move the camera.
     */
    public void onShowLocations() {
        focusOnUserLocation = false;
    }

    /**
     * Runs before a Mapbox style swap and removes the cursors and the explore marker, which
     * onMapStyleChanged creates again in fresh managers.
     */
    @Override
    public void onPrepareMapStyleChange() {
        circleManager.delete(drawCursorMapbox);
        circleManager.delete(eraserCursorMapbox);
        circleManager.delete(exploreCursorMapbox);
        pointManager.delete(exploreMarkerMapbox);
    }

    @Override
    public void onMapStyleChanged(Style loadedMapStyle) {
        createAnnotationManagers();
        createCursors();
        createExplorerMarkerMapbox();

        loadedMapStyle.addImage("explore_on_map", BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.explore_on_map));
    }

    /**
     * Destroys any previous point and circle managers and creates new ones on the Mapbox view.
     * Point icons may overlap and ignore placement, so the explore marker is drawn even where it
     * collides with other symbols.
     */
    private void createAnnotationManagers() {
        if (pointManager != null) {
            pointManager.onDestroy();
        }
        if (circleManager != null) {
            circleManager.onDestroy();
        }

        AnnotationPlugin annotationApi = AnnotationPluginImplKt.getAnnotations((MapView) mapView);
        pointManager = PointAnnotationManagerKt.createPointAnnotationManager(annotationApi, new AnnotationConfig());
        pointManager.setIconAllowOverlap(true);
        pointManager.setIconIgnorePlacement(true);
        pointManager.setTextIgnorePlacement(true);

        circleManager = CircleAnnotationManagerKt.createCircleAnnotationManager(annotationApi, new AnnotationConfig());
    }

    /**
     * Wires the manager to the activity before any map exists: it registers the result launchers,
     * fetches the activity-scoped MainStateViewModel, and creates the helper managers and view
     * references that later methods use without null checks. It also observes the view model's
     * load-finished trigger, so every finished project load runs onTrackSetLoaded.
     */
    public void init(MainActivity activity) {
        super.init();

        this.activity = activity;

        // AndroidX accepts registerForActivityResult only before the activity is started, so this
        // call must stay early in init.
        initActivityLaunchers();

        // Scoped to the activity, so the project and active mode outlive configuration changes.
        stateViewModel = new ViewModelProvider(this.activity).get(MainStateViewModel.class);

        activeProjectListener = new ActiveProjectListener(activity);

        undoManager = new UndoManager(activity);
        undoManager.init();

        elevationRequestManager = new ElevationRequestManager(activity);
        trackLineManager = new TrackLineManager(activity);
        waypointMarkerManager = new WaypointMarkerManager(activity);
        closestPointFetcher = new ClosestPointFetcher();
        gearManager = new GearManager(activity);
        gpxManager = new GPXManager(activity);
        snapToRoadManager = new SnapToRoadManager(activity);
        navigationManager = new NavigationManager(activity);
        recordingManager = new RecordingManager(activity);
        waypointsManager = new WaypointsManager(activity);
        lengthAndNameContainer = this.activity.findViewById(R.id.lengthAndNameContainer);
        routeNameTextView = this.activity.findViewById(R.id.routeNameTextView);
        lengthTextView = this.activity.findViewById(R.id.lengthTextView);

        altitudeRequest = new AltitudeRequest(this.activity, this);

        // A project already held by the view model gets its end marker shown again.
        if (getProject() != null) {
            getTrackLineManager().showEndMarker();
        }

        onFinishedLoadProjectTriggerObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                onTrackSetLoaded();
            }
        };
        getStateViewModel().getOnFinishedLoadProjectTrigger().observe(activity, onFinishedLoadProjectTriggerObserver);
    }

    public MainActivity getActivity() {
        return activity;
    }

    /**
     * Both GPX launchers first clear the preventSaveGpx flag that importGPX or exportGPX set,
     * whether or not a document was picked, and act only on RESULT_OK.
     */
    private void initActivityLaunchers() {
        importGpxActivityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (getProject() != null) {
                            getProject().setPreventSaveGpx(false);
                        }
                        if (gpxManager == null) {
                            return;
                        }
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            // Only schedules the import; the GPX manager carries it out later.
                            gpxManager.scheduleImport(result.getData().getData());
                        }
                    }
                });
        exportGpxActivityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (getProject() != null) {
                            getProject().setPreventSaveGpx(false);
                        }
                        if (gpxManager == null) {
                            return;
                        }
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            activity.showWaitView(R.string.saveprogress);
                            // The file is written on its own thread; the toast and the wait view
                            // are handed back to the UI thread, where view calls must run.
                            new Thread("TT.exportGpxActivityResultLauncher") {
                                public void run() {
                                    boolean success = gpxManager.writeGpxToUri(result.getData().getData(), activity);
                                    if (success) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, Utils.getStringFromResource(R.string.exportGPXsuccess, activity)
                                                        + result.getData().getData().getPath(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    } else {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activity, R.string.exportGPXfailed, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.hideWaitView();
                                        }
                                    });
                                }
                            }.start();
                        }
                    }
                });
        writeExternalPermissionActivityResultLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean permissionGranted) {
                        // A refused permission does nothing.
                        if (permissionGranted) {
                            exportGPX();
                        }
                    }
                });
    }

    /**
     * Binds the map once the provider's view is ready. After the wait view and
     * doBackgroundPreparations, it stores the map objects on the UI thread, sets up input,
     * provider listeners, cursors and the explore marker, and either rebuilds the current
     * project's overlays or creates an empty project. It then restores the active mode, runs a
     * postponed onResume step and calls onFinishedListener. A non-null googleMap selects the
     * Google paths throughout the class; otherwise mapboxMap and mapView must be the Mapbox
     * objects.
     */
    public void initMap(GoogleMap googleMap, MapboxMap mapboxMap, View mapView, String loadedStyleUri, OnFinishedListener onFinishedListener) {
        activity.showWaitView(R.string.defaultprogress);
        doBackgroundPreparations(new OnFinishedListener() {
            @Override
            public void onFinished() {
                // Preparation finishes asynchronously, so nothing is bound when the activity is
                // finishing or destroyed by then.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }

                hideWait();

                MainManager.this.googleMap = googleMap;
                MainManager.this.mapboxMap = mapboxMap;
                MainManager.this.mapView = mapView;

                // From here on setMapType(String) may change the style.
                currentlyChangingStyle = false;
                loadedMapboxMapType = loadedStyleUri;

                RelativeLayout inputLayout = activity.findViewById(R.id.inputView);
                inputManager = new InputManager(inputLayout, activity);
                inputManager.createMagnifier(mapView);

                if (googleMap != null) {
                    waypointMarkerManager.initGoogleMaps();
                    // Returning true consumes marker clicks, so Google Maps skips its default
                    // marker-click behaviour.
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            return true;
                        }
                    });

                    googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                        @Override
                        public void onMapClick(LatLng latLng) {
                            Utils.log(Utils.LOG_TAG, "onMapClick");
                        }
                    });

                    // Passes every camera move, with the current position, to the registered
                    // MapCameraChangeListeners.
                    googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            CameraPosition p = googleMap.getCameraPosition();

                            for (int i = 0; i < mapCameraChangeListeners.size(); i++) {
                                mapCameraChangeListeners.get(i).cameraChanged(p);
                            }
                        }
                    });

                    // Created hidden; explore() moves and shows it. The 0.25/0.85 anchor
                    // corresponds to the icon offset computed for the Mapbox marker.
                    exploreMarker = googleMap.addMarker(new MarkerOptions()
                            .position(new LatLng(48.22, 16.34))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.explore_on_map))
                            .visible(false)
                            .anchor(0.25f, 0.85f)
                    );
                } else {

                    Utils.log(Utils.LOG_TAG_SPECIAL, "----------------------- initMap");

                    // Mapbox path: track lines, waypoint markers and snap-to-road are bound to the
                    // view, and snapping follows the UI's snap-to-road LiveData from now on.
                    trackLineManager.init((MapView) mapView, MainManager.this);
                    waypointMarkerManager.initMapbox((MapView) mapView, MainManager.this);
                    snapToRoadManager.init((MapView) mapView, mapboxMap);
                    activity.getUIController().getMainUIViewModel().getSnapToRoadActive()
                            .observe(activity, new Observer<Boolean>() {
                                @Override
                                public void onChanged(Boolean snapToRoadActive) {
                                    snapToRoadManager.setDoMapMatching(snapToRoadActive);
                                }
                            });
                    // The scale bar is turned off and the compass moved to the left edge with an 8
                    // dp margin on every side.
                    ScaleBarUtils.getScaleBar((MapView) mapView).setEnabled(false);
                    int margin = (int) Utils.getPixelFromDensityPixel(activity, 8);
                    CompassPlugin compassPlugin = CompassViewPluginKt.getCompass((MapView) mapView);
                    compassPlugin.setPosition(Gravity.LEFT);
                    compassPlugin.setMarginTop(margin);
                    compassPlugin.setMarginBottom(margin);
                    compassPlugin.setMarginLeft(margin);
                    compassPlugin.setMarginRight(margin);

                    // The annotation managers must exist before createExplorerMarkerMapbox below
                    // and createCursors afterwards put annotations into them.
                    createAnnotationManagers();

                    mapboxMap.getStyle().addImage("explore_on_map", BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.explore_on_map));
                    // Once registered, updateMapType calls this manager's onPrepareMapStyleChange
                    // and onMapStyleChanged around every style swap.
                    addMapStyleChangeListener(MainManager.this);

                    createExplorerMarkerMapbox();
                }

                activity.getUIController().initObservers();

                createCursors();

                // An existing project has its overlays rebuilt on the new map; during an import
                // the rebuild is deferred to onTrackSetLoaded through the recreate flag.
                if (stateViewModel.getProject() != null) {
                    FirebaseCrashlytics.getInstance().log("recreate trackSet, importing: " + isImporting());
                    Utils.log(Utils.LOG_TAG, "MainManager.initMap() -> recreate trackSet, importing: " + isImporting());
                    if (!isImporting()) {
                        // if we're importing, recreation will be triggered in onTrackSetLoaded
                        stateViewModel.getProject().trackSet.reCreate(trackLineManager,
                                waypointMarkerManager, MainManager.this);
                        getActiveProjectListener().onFinishedLoading();
                    } else {
                        getStateViewModel().setRecreateOnTrackSetLoaded(true);
                    }
                } else {
                    FirebaseCrashlytics.getInstance().log("create new trackSet");
                    Utils.log(Utils.LOG_TAG, "MainManager.initMap() -> create new trackSet");

                    // Without a project, a new Project with its own track set becomes the current
                    // one.
                    Project project = new Project();
                    stateViewModel.setProject(project);
                    project.createTrackSet(activity);
                }
                FirebaseCrashlytics.getInstance().log("project initialized");

                if (!isImporting()) {
                    onTrackSetChange();
                }

                updateCameraOrientation(null);

                // A fresh state passes through DRAW_NEW, which hides the cursor, logs the tool and
                // informs the track line manager, and then settles in MOVE; otherwise the current
                // mode is applied again so the track line manager matches it on the new map.
                if (getActiveMode().getValue() == Mode.NOT_INITIALIZED) {
                    setActiveMode(Mode.DRAW_NEW);
                    setActiveMode(Mode.MOVE);
                } else {
                    setActiveMode(getActiveMode().getValue()); // we might still be in DRAW_NEW mode
                }

                // Allocated here because the draw distance filter in onPenInputSmart only runs
                // once a map is bound.
                drawDistanceResults = new float[2];

                // onResume ran before the map existed and postponed this call until now.
                if (onResumeWaitingForInitMap) {
                    onResumeWaitingForInitMap = false;
                    gpxManager.onResume(activity);
                }

                if (onFinishedListener != null) {
                    onFinishedListener.onFinished();
                }
            }
        });
    }

    /**
     * Initializes the waypoint symbol icons on a worker thread, then posts onFinishedListener to
     * the UI thread.
     */
    private void doBackgroundPreparations(OnFinishedListener onFinishedListener) {
        new Thread("TT.doBackgroundPreparations") {
            @Override
            public void run() {
                super.run();

                WaypointMarkerSymIconManager.getInstance().init(activity);

                if (onFinishedListener != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onFinishedListener.onFinished();
                        }
                    });
                }
            }
        }.start();
    }

    @Override
    public Project getProject() {
        return stateViewModel.getProject();
    }

    /**
     * Losing paid status turns snap-to-road off.
     */
    @Override
    public void onDowngrade() {
        if (!isPaidVersion()) {
            setSnapToRoadActive(false);
        }
    }

    /**
     * Resets the current project's track set, the active color, pending altitude requests and undo
     * history on the UI thread. From another thread it posts the work and blocks until it
     * finishes: the caller holds r's monitor while posting, so the UI thread's synchronized(this),
     * where this is r, can only notify once r.wait() has released the monitor.
     */
    public void discard() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                PerformanceTest.getInstance().beginAction("loadProject: discard rest");
                // The drawing color goes back to red.
                setActiveColor(Colors.getInstance().getColorFromString("Red"));
                altitudeRequest.discard();
                PerformanceTest.getInstance().endAction("loadProject: discard rest");

                PerformanceTest.getInstance().beginAction("loadProject: discard trackset");
                getProject().trackSet.reset(activity);
                PerformanceTest.getInstance().endAction("loadProject: discard trackset");

                PerformanceTest.getInstance().beginAction("loadProject: discard rest");
                justCreatedNewTrack = false;
                updateUI();
                updateElevationChart();
                undoManager.discard();
                synchronized (this) {
                    notify();
                }
                PerformanceTest.getInstance().endAction("loadProject: discard rest");
            }
        };
        if (isUIThread()) {
            r.run();
        } else {
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Asks for confirmation, then deletes the track, records the deletion both as an action and on
     * the undo stack, and marks the project modified. The adapter, when given, is refilled from
     * the track set afterwards; cancelling changes nothing.
     */
    public void deleteTrack(Track track, LayersRoutesAdapter layersRoutesAdapter) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setMessage(R.string.sure_delete_track);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getProject().trackSet.deleteTrack(track, MainManager.this);
                getActionsManager().getTrackActions().captureDeleteTrack(getProject(), track);
                getUndoManager().recordTrackAction(null, MainManager.Mode.DELETE,
                        false, track, null, null, 0, 0);
                getUndoManager().finishedInput();
                getProject().onModified();
                if (layersRoutesAdapter != null) {
                    layersRoutesAdapter.setData(getProject().trackSet.getTracks());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation before deleting the waypoint; the adapter, when given, is refilled
     * from the waypoint set.
     */
    public void deleteWaypoint(Waypoint waypoint, LayersWaypointsAdapter layersWaypointsAdapter) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setMessage(R.string.sure_delete_waypoint);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                getWaypointsManager().deleteWaypoint(waypoint);
                if (layersWaypointsAdapter != null) {
                    layersWaypointsAdapter.setData(getProject().trackSet.getWaypointSet().getWaypoints());
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.create().show();
    }

    /**
     * preventSaveGpx stays set while the system picker is open and is cleared in the import
     * launcher's callback.
     */
    public void importGPX() {
        if (getProject() != null) {
            getProject().setPreventSaveGpx(true);
        }
        GPXManager.startImport(activity, importGpxActivityResultLauncher);
    }

    /**
     * Free users get the premium dialog and an analytics event instead of the export.
     */
    public void attemptToExportGPX() {
        if (!isPaidVersion()) {
            getFirAnalytics().logEvent("btnExportGpxAttempt", activity);
            activity.showPremiumDialog();
        } else {
            exportGPX();
        }
    }

    /**
     * Same gate as the export; paid users share the project as GPX.
     */
    public void attemptToShareAsGPX() {
        if (!isPaidVersion()) {
            getFirAnalytics().logEvent("btnShareAsGpxAttempt", activity);
            activity.showPremiumDialog();
        } else {
            FIRSimpleSharing firSimpleSharing = new FIRSimpleSharing();
            firSimpleSharing.shareAsGpx(activity, null);
        }
    }

    /**
     * Opens the system document creator for a GPX file named after the project, so a project named
     * Hike suggests Hike.gpx; the chosen URI comes back to exportGpxActivityResultLauncher.
     */
    public void exportGPX() {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);

        intent.setType("application/gpx+xml");
        intent.putExtra(Intent.EXTRA_TITLE, getProject().name + ".gpx");

        getProject().setPreventSaveGpx(true);

        exportGpxActivityResultLauncher.launch(intent);
    }

    @Override
    public GPXManager getGpxManager() {
        return gpxManager;
    }

    /**
     * Creates the three hidden cursors that showCursor moves and reveals. Google circle radii are
     * in meters and get replaced by projectRadius when shown; Mapbox circles use the radius
     * constants directly, with fill and stroke fully transparent until showCursor raises the
     * stroke opacity.
     */
    private void createCursors() {
        if (googleMap != null) {
            CircleOptions circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(0, 0));
            circleOptions.radius(3);
            circleOptions.strokeWidth(2);
            circleOptions.zIndex(10);
            circleOptions.strokeColor(Color.BLACK);
            drawCursor = googleMap.addCircle(circleOptions);
            drawCursor.setVisible(false);

            circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(0, 0));
            circleOptions.radius(20);
            circleOptions.strokeWidth(2);
            circleOptions.zIndex(10);
            circleOptions.strokeColor(Color.BLACK);
            eraserCursor = googleMap.addCircle(circleOptions);
            eraserCursor.setVisible(false);

            circleOptions = new CircleOptions();
            circleOptions.center(new LatLng(0, 0));
            circleOptions.radius(20);
            circleOptions.strokeWidth(2);
            circleOptions.zIndex(10);
            circleOptions.strokeColor(Color.BLACK);
            exploreCursor = googleMap.addCircle(circleOptions);
            exploreCursor.setVisible(false);
        } else {

            drawCursorMapbox = circleManager.create(new CircleAnnotationOptions()
                    .withPoint(Point.fromLngLat(0, 0))
                    .withCircleRadius(DRAW_RADIUS)
                    .withCircleStrokeWidth(1.0)
                    .withCircleStrokeColor(ColorUtils.INSTANCE.colorToRgbaString(Color.BLACK))
                    .withCircleOpacity(0.0)
                    .withCircleStrokeOpacity(0.0));
            eraserCursorMapbox = circleManager.create(new CircleAnnotationOptions()
                    .withPoint(Point.fromLngLat(0, 0))
                    .withCircleRadius(ERASE_RADIUS)
                    .withCircleStrokeWidth(1.0)
                    .withCircleStrokeColor(ColorUtils.INSTANCE.colorToRgbaString(Color.BLACK))
                    .withCircleOpacity(0.0)
                    .withCircleStrokeOpacity(0.0));
            exploreCursorMapbox = circleManager.create(new CircleAnnotationOptions()
                    .withPoint(Point.fromLngLat(0, 0))
                    .withCircleRadius(EXPLORE_RADIUS)
                    .withCircleStrokeWidth(1.0)
                    .withCircleStrokeColor(ColorUtils.INSTANCE.colorToRgbaString(Color.BLACK))
                    .withCircleOpacity(0.0)
                    .withCircleStrokeOpacity(0.0));
        }
    }

    /**
     * Creates the hidden Mapbox explore marker with its top-left corner shifted so the same spot
     * of the icon sits on the coordinate as with the Google marker's 0.25/0.85 anchor. The offset
     * is the bitmap size times -0.25 and -0.85 divided by the density factor: a 96 x 96 px bitmap
     * at factor 3 gives (-8, -27.2).
     */
    private void createExplorerMarkerMapbox() {
        double bitmapWidth = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.explore_on_map).getWidth();
        double bitmapHeight = BitmapFactory.decodeResource(activity.getResources(),
                R.drawable.explore_on_map).getHeight();
        double densityFactor = Utils.getDensityFactor(activity);
        exploreMarkerMapbox = pointManager.create(new PointAnnotationOptions()
                .withPoint(Point.fromLngLat(0, 0))
                .withSymbolSortKey(4.0)
                .withIconImage("explore_on_map")
                .withIconOpacity(0.0)
                .withIconAnchor(IconAnchor.TOP_LEFT)
                .withIconSize(1.0)
                .withIconOffset(Arrays.asList((bitmapWidth * -0.25) / densityFactor, (bitmapHeight * -0.85f) / densityFactor))
        );
    }

    /**
     * Ignored until a project exists. Entering DRAW_NEW from another mode first ends any preview
     * on the active track; each change is logged as a tool_<mode> analytics event, stored in the
     * view model and passed to the track line manager.
     */
    public void setActiveMode(Mode newMode) {
        if (getProject() == null) {
            return;
        }
        if (getActiveMode().getValue() != Mode.DRAW_NEW
                && newMode == Mode.DRAW_NEW) {
            exitPreviewMode();
        }

        getFirAnalytics().logEvent("tool_" + newMode, activity);

        stateViewModel.setActiveMode(newMode);
        getTrackLineManager().setActiveMode(newMode);
    }

    public LiveData<Mode> getActiveMode() {
        return stateViewModel.getActiveMode();
    }

    public void setActiveColor(int newColor) {
        stateViewModel.setActiveColor(newColor);
    }

    public LiveData<Integer> getActiveColor() {
        return stateViewModel.getActiveColor();
    }

    public void setCurrentInputAction(ActionAndActionNodes inputAction) {
        this.inputAction = inputAction;
    }

    /**
     * Converts the touch position to map coordinates and stores it in lastInputLocation; Google
     * uses the android point, Mapbox the ScreenCoordinate.
     */
    public void setLastInputLocation(android.graphics.Point inputPoint, ScreenCoordinate inputPointMapbox) {
        LatLng latLng;
        if (googleMap != null) {
            latLng = googleMap.getProjection().fromScreenLocation(inputPoint);
        } else {
            try {
                Point p = mapboxMap.coordinateForPixel(new ScreenCoordinate(inputPointMapbox.getX(), inputPointMapbox.getY()));
                latLng = new LatLng(p.latitude(), p.longitude());
            } catch (Exception e) {
                String imploded =
                        "_" + inputPointMapbox.getX()
                                + "_" + inputPointMapbox.getY()
                                + "_" + (lastInputLocation != null);
                activity.getManager().getFirAnalytics().logEvent("crashPrevented_nativeMapView" + imploded, activity);

                if (lastInputLocation != null) {
                    latLng = new LatLng(lastInputLocation.latitude, lastInputLocation.longitude);
                } else {
                    latLng = new LatLng(0, 0);
                }
            }
        }
        lastInputLocation = latLng;
    }

    /**
     * Handles one motion event according to the active mode and returns whether the map should
     * treat it as consumed. A down event begins a recorded action; in DRAW_NEW, or in DRAW with no
     * tracks, it first creates a track and switches to DRAW. Later events add to that action until
     * finishedDrawingSmart closes it. Returning false leaves the event to the map, for example
     * when a DRAW down event is not near an editable track end.
     */
    public boolean onPenInputSmart(android.graphics.Point inputPoint, ScreenCoordinate inputPointMapbox,
                                   int action, int pointerCount, boolean longPressDetected,
                                   boolean inputMoveDetected) {
        if (googleMap == null && mapboxMap == null) {
            return false;
        }
        // Events are not processed while the soft wait view is up; a gesture that has already
        // erased something keeps being reported as consumed.
        Boolean soft = activity.getUIController().getMainUIViewModel().isSoftShowingWait().getValue();
        if (soft) {
            return erasedAtLeastOne;
        }

        setLastInputLocation(inputPoint, inputPointMapbox);
        LatLng latLng = lastInputLocation;
        Point latLngMapbox = Point.fromLngLat(latLng.longitude, latLng.latitude);

        ElementType elementType = ElementType.TRACK;
        Mode mode = getActiveMode().getValue();
        if (action == MotionEvent.ACTION_DOWN) {
            // Read as DRAW_NEW, or DRAW with an empty track set. Either way a track is created and
            // captured before the mode becomes DRAW, so the action begun below is a DRAW action.
            if (mode == Mode.DRAW_NEW || mode == Mode.DRAW && getProject().trackSet.getTracks().size() == 0) {
                if (mode == Mode.DRAW_NEW) {
                    startedNew = true;
                }
                createTrack();
                getActionsManager().getTrackActions().captureNewTrack(getProject(), null, null, false,
                        ActionsManager.ActionSource.INPUT, getProject().trackSet.getActiveTrack(this));
                mode = Mode.DRAW;
                setActiveMode(Mode.DRAW);
            }
            // DRAW and FILL actions carry the active color; MOVE begins no action.
            if (mode == Mode.DRAW || mode == Mode.FILL) {
                inputAction = getActionsManager().getTrackActions().beginAction(getProject(),
                        mode,
                        ActionsManager.ActionSource.INPUT, "onPenInputSmart_" + pointerCount);
                getActionsManager().setColor(inputAction, getActiveColor().getValue());
            } else if (mode != Mode.MOVE) {
                inputAction = getActionsManager().getTrackActions().beginAction(getProject(),
                        mode,
                        ActionsManager.ActionSource.INPUT, "onPenInputSmart_" + pointerCount);
            }
        }

        boolean consumed;
        // set when a long press puts the active track into preview mode
        boolean enteredPreviewMode = false;
        // Target of the recorded action: the edited track's UUID and the revision element (start,
        // end or color) that the gesture changes.
        String editedElementUUID = null, editedRevisionElementName = null;

        if (inputAction != null) {
            Mode inputMode = inputAction.action.mode;
            switch (inputMode) {
                case DRAW:
                case DRAW_NEW:
                    // Extending the end is the default; it only changes when an existing track end
                    // is picked.
                    boolean addingNodesAtTheEnd = true;
                    // The first down event of a draw gesture decides which track and which end to
                    // extend.
                    if (!drawingActive && action == MotionEvent.ACTION_DOWN) {
                        // A just created track, or a single empty track, is drawn on directly
                        // without an end-point search.
                        if (justCreatedNewTrack || getProject().trackSet.getTracks().size() == 1
                                && getProject().trackSet.getTracks().get(0).getNodes().size() == 0) {
                        } else {
                            // Looks for the nearest track end within DRAW_SELECT_RADIUS converted
                            // to meters at the touch point. No match, or a track that is not
                            // editable, returns false and leaves the gesture to the map.
                            ClosestPoint closestPoint = getClosestPointFetcher().getClosestEndPointOnTrack(getProject().trackSet.getTracks(),
                                    latLng.latitude,
                                    latLng.longitude,
                                    projectRadius(DRAW_SELECT_RADIUS, latLng, latLngMapbox), true, true);
                            if (closestPoint == null) {
                                return false;
                            }

                            if (!closestPoint.getTrack().isEditable()) {
                                return false;
                            }

                            // Activates the track that owns the end and returns whether new nodes
                            // go after its last node rather than before its first.
                            addingNodesAtTheEnd = getProject().trackSet.activateClosestEndPoint(latLng,
                                    this);

                        }
                        getProject().trackSet.getActiveTrack(this).setAddingNodesAtTheEnd(addingNodesAtTheEnd);
                        lastInputAddingAtTheEnd = addingNodesAtTheEnd;
                        drawingActive = true;
                    }
                    if (drawingActive) {
                        // Only the first event on a new track, or events with detected movement,
                        // add points, so a resting finger adds nothing.
                        if (justCreatedNewTrack || inputMoveDetected) {
                            justCreatedNewTrack = false;

                            boolean performDraw = true;
                            // Points closer to the last drawn point than the minimum distance are
                            // dropped. The threshold is Configuration.MIN_DRAW_DISTANCE_SNAP while
                            // map matching is on and MIN_DRAW_DISTANCE_NO_SNAP otherwise.
                            // drawDistanceResults[0] receives the distance in meters.
                            if (lastDrawnLocation != null) {
                                Location.distanceBetween(lastDrawnLocation.latitude
                                        , lastDrawnLocation.longitude,
                                        latLng.latitude, latLng.longitude, drawDistanceResults);

                                float d;
                                if (getSnapToRoadManager().isDoMapMatching()) {
                                    d = Configuration.MIN_DRAW_DISTANCE_SNAP;
                                } else {
                                    d = Configuration.MIN_DRAW_DISTANCE_NO_SNAP;
                                }
                                performDraw = drawDistanceResults[0] >= d;
                            }
                            // Example: with a 10 m threshold, a point 7 m from the last drawn one
                            // is skipped and lastDrawnLocation stays put, so the next point is
                            // measured from the same place.
                            if (performDraw) {
                                lastDrawnLocation = latLng;

                                // The counter rises before the asynchronous snap so
                                // finishedDrawingSmart knows a callback is still due.
                                waitForSnapCounter++;
                                getSnapToRoadManager().transformNode(latLng, new android.graphics.Point(inputPoint.x, inputPoint.y), new SnapToRoadManager.SnapToRoadListener() {
                                    @Override
                                    public void onFinishedSnapped(LatLng newLatLng) {
                                        // Adds the snapped point to the track active when the
                                        // callback runs, recorded into inputAction; num counts the
                                        // nodes actually added.
                                        int num = getProject().trackSet.getActiveTrack(MainManager.this)
                                                .addKeyNodeWithAntimeridianCrossingCheck(newLatLng, MainManager.this,
                                                        null, null, inputAction);
                                        if (num > 0) {
                                            updateUI();

                                            getProject().trackSet.getActiveTrack(MainManager.this)
                                                    .updatePolyline(MainManager.this);

                                            drawnAtLeastOne = true;
                                        }
                                        waitForSnapCounter--;
                                        // If the finger has already lifted (drawInputAction set)
                                        // and this was the last pending snap, the draw is
                                        // finalized here and the wait view shown for it closes.
                                        if (waitForSnapCounter == 0 && drawInputAction != null) {
                                            finishDraw();

                                            activity.hideWaitView();
                                        }
                                    }

                                    @Override
                                    public boolean isDebugging() {
                                        return false;
                                    }
                                });
                            }
                        }
                        lastDrawnTrack = getProject().trackSet.getActiveTrack(this);
                        consumed = true;
                    } else if (longPressDetected) {
                        if (getProject().trackSet.getActiveTrack(this).isEditable()) {
                            if (!getProject().trackSet.getActiveTrack(this).isInPreviewMode()) {
                                FirebaseCrashlytics.getInstance().log("longPressDetected");
                                vibrate();
                                addingNodesAtTheEnd = getProject().trackSet.getActiveTrack(this).isAddingNodesAtTheEnd();
                                getProject().trackSet.getActiveTrack(this).enterPreviewMode(latLng,
                                        getProject().trackSet.getActiveTrack(this).isAddingNodesAtTheEnd(),
                                        this);
                                consumed = true;
                                enteredPreviewMode = true;
                            } else {
                                getProject().trackSet.getActiveTrack(this).updatePreviewNode(latLng, this);
                                consumed = true;
                            }
                        } else {
                            consumed = true;
                        }
                    } else {
                        consumed = false;
                    }
                    if (getProject().trackSet.getActiveTrack(this) != null) {
                        editedElementUUID = getProject().trackSet.getActiveTrack(this).getUUID();
                        // The touched revision element depends on the end being extended: END when
                        // appending, START when prepending.
                        editedRevisionElementName =  getProject().trackSet.getActiveTrack(this).
                                getRevisionElementUUIDs().get(addingNodesAtTheEnd ?
                                Track.REVISION_ELEMENT_END : Track.REVISION_ELEMENT_START);
                    } else {
                        // Without an active track an analytics event records the input state and
                        // no target is set.
                        String imploded = "_" + drawingActive + "_" + action
                                + "_" + inputMoveDetected + "_" + longPressDetected + "_";
                        getFirAnalytics().logEvent("crashPrevented_MainManager_903" + imploded, activity);
                    }
                    break;
                case ERASE:
                    // ERASE_RADIUS converted to meters at the touch point.
                    float radius = projectRadius(ERASE_RADIUS, inputPoint);
                    List<Track> tracks = getProject().trackSet.getTracks();
                    FirebaseCrashlytics.getInstance().setCustomKey("erase tracks.size", tracks.size());
                    // Erasing starts only when an editable track lies within the radius; otherwise
                    // this event changes nothing.
                    ClosestPoint closestPoint = getClosestPointFetcher().getClosestPointOnTrack(getProject(),
                            null, latLng.latitude, latLng.longitude,
                            radius, true, true, null);
                    if (closestPoint != null && closestPoint.getTrack().isEditable()) {
                        erasedAtLeastOne = true;
                        activity.showWaitView(R.string.defaultprogress, 500);
                        new Thread("TT.erase") {
                            public void run() {
                                boolean allNotIntersecting = true;
                                // First tries to erase track ends inside the circle. The list is
                                // walked from last to first, so if removing a track shrinks it,
                                // the indices still to visit do not move.
                                for (int i = tracks.size() - 1; i >= 0; i--) {
                                    Track track = tracks.get(i);
                                    if (track.isEditable()) {
                                        if (track.eraseEnds(latLng, radius, MainManager.this, inputAction)) {
                                            erasedAtLeastOneEnd = true;
                                            erasedAtLeastOne = true;

                                            getProject().trackSet.setActiveTrack(track, MainManager.this);
                                            allNotIntersecting = false;

                                            // A track left with one node or none is removed as a
                                            // whole; its deletion is captured and a new ERASE
                                            // action begins for the rest of the gesture.
                                            if (track.getNodes().size() <= 1) {
                                                getProject().trackSet.removeTrack(track, MainManager.this);
                                                getActionsManager().getTrackActions()
                                                        .captureDeleteTrack(getProject(), track);
                                                inputAction = getActionsManager()
                                                        .getTrackActions().beginAction(
                                                                getProject(),
                                                                Mode.ERASE,
                                                                ActionsManager.ActionSource.INPUT, "erase_before_split");
                                                erasedAtLeastOneEnd = false;
                                            }
                                        }
                                    }
                                }

                                // No end lay inside the circle, so the track under the finger is
                                // cut at the closest point instead.
                                if (allNotIntersecting) {
                                    if (closestPoint != null && closestPoint.getTrack().isEditable()) {
                                        // End erasures from earlier events of this gesture are
                                        // closed as their own action before the split starts a new
                                        // one.
                                        if (erasedAtLeastOneEnd) {
                                            getActionsManager().endAction(inputAction, "erase_before_split");
                                            erasedAtLeastOneEnd = false;
                                        }
                                        Track firstTrack = getProject().trackSet.splitTrackAtClosestPoint(closestPoint, MainManager.this);
                                        inputAction = getActionsManager().getTrackActions().beginAction(
                                                getProject(),
                                                Mode.ERASE,
                                                ActionsManager.ActionSource.INPUT, "erase_after_split");
                                        // The part still held by closestPoint's track stays active
                                        // if it has nodes, otherwise the other part returned by
                                        // the split.
                                        if (closestPoint.getTrack().getNodes().size() > 0) {
                                            getProject().trackSet.setActiveTrack(closestPoint.getTrack(), MainManager.this);
                                        } else if (firstTrack != null) {
                                            getProject().trackSet.setActiveTrack(firstTrack, MainManager.this);
                                        }
                                        erasedAtLeastOne = true;
                                    }
                                }

                                // The UI refresh, hiding the wait view and maybeCallOnEndTouch go
                                // back to the UI thread once the worker is done.
                                activity.getManager().runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateUI();
                                        hideWait();
                                        inputManager.maybeCallOnEndTouch();
                                    }
                                });
                            }
                        }.start();
                    }
                    // Until something has been erased in this gesture, events are not consumed.
                    if (!erasedAtLeastOne) {
                        return false;
                    }
                    consumed = true;
                    break;
                case EXPLORE:
                    // Finds a point on any track within EXPLORE_RADIUS; a hit makes that track
                    // active and marks the gesture as exploring.
                    NodeWithTrack nodeWithTrack = getProject().trackSet.getVirtualNodeForClosestPointOnTrack(latLng, projectRadius(EXPLORE_RADIUS, inputPoint), this, true);
                    if (nodeWithTrack != null) {
                        exploredAtLeastOne = true;
                        getProject().trackSet.setActiveTrack(nodeWithTrack.getTrack(), this);
                    }
                    // After the first hit, later events are consumed even when they miss; explore
                    // then receives null and hides the marker.
                    if (!exploredAtLeastOne) {
                        return false;
                    }
                    explore(nodeWithTrack, false);
                    consumed = true;
                    break;
                case FILL:
                    // Fill acts on the down event only: the touched editable track takes the
                    // active color, and the undo record keeps the new and the old color.
                    if (action == MotionEvent.ACTION_DOWN) {
                        float fillRadius = projectRadius(FILL_RADIUS, inputPoint);
                        ClosestPoint closestPointOnTrack = getClosestPointFetcher().getClosestPointOnTrack(getProject(), null, latLng.latitude, latLng.longitude,
                                fillRadius, true, true, null);
                        if (closestPointOnTrack == null) {
                            return false;
                        } else {
                            if (!closestPointOnTrack.getTrack().isEditable()) {
                                return false;
                            } else {
                                Track track = closestPointOnTrack.getTrack();
                                undoManager.recordTrackAction(null, MainManager.Mode.FILL,
                                        false, track, null, null, getActiveColor().getValue(),
                                        track.getColor().getValue());
                                track.setColor(getActiveColor().getValue());
                                getProject().trackSet.setActiveTrack(track, this);
                                filledAtLeastOne = true;
                                editedElementUUID = track.getUUID();
                                editedRevisionElementName =  track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_COLOR);
                                consumed = true;
                            }
                        }
                    } else {
                        // Later events are consumed only if the down event filled a track.
                        if (!filledAtLeastOne) {
                            return false;
                        }
                        consumed = true;
                    }
                    break;
                case WAYPOINT:
                    // A long press starts dragging a new waypoint, with a short vibration, on its
                    // first event and moves it on later move events.
                    if (longPressDetected) {
                        if (!addedWaypointAtLeastOne) {
                            addedWaypointAtLeastOne = true;
                            vibrate();
                            getWaypointsManager().startDragWaypoint(latLng);
                        } else {
                            if (action == MotionEvent.ACTION_MOVE) {
                                getWaypointsManager().dragWaypoint(latLng);
                            } else {
                                consumed = true;
                            }
                        }
                        consumed = true;
                    } else {
                        consumed = false;
                    }
                    break;
                case SELECT:
                    consumed = false;
                    break;
                default:
                    consumed = true;
            }

            // The target is set on the down event, or when a long press has just entered preview
            // mode, for DRAW, DRAW_NEW and FILL actions.
            if (action == MotionEvent.ACTION_DOWN || enteredPreviewMode) {
                Utils.log(Utils.LOG_TAG, "action down");
                if (inputMode == Mode.DRAW_NEW || inputMode == Mode.DRAW || inputMode == Mode.FILL) {
                    getActionsManager().setTarget(inputAction, elementType,
                            editedElementUUID, editedRevisionElementName, "onPenInputSmart");
                }
            }

            showCursor(inputPoint, inputPointMapbox);

            // Input listeners see each processed event; the first one claiming it marks it
            // consumed and ends the loop.
            for (int i = 0; i < mapInputListeners.size(); i++) {
                if (mapInputListeners.get(i).onInput(inputPoint, inputPointMapbox, latLng, latLngMapbox)) {
                    consumed = true;
                    break;
                }
            }

            // interacting holds off heading-up camera rotation while a gesture is in progress.
            interacting = true;
            // The end marker is hidden during an edit and shown again by finishedDrawingSmart.
            if (consumed) {
                getTrackLineManager().hideEndMarker();
            }
            return consumed;
        } else {
            return false;
        }
    }

    /**
     * Gets the system vibrator on first use and vibrates for 70 ms.
     */
    private void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        vibrator.vibrate(70);
    }

    /**
     * Ends the gesture begun in onPenInputSmart: commits or cancels its action according to the
     * per-gesture flags, finalizes drawing once pending snaps are done, and resets the flags.
     * Returns whether the gesture was consumed.
     */
    public boolean finishedDrawingSmart(boolean longPressDetected, boolean inputMoveDetected) {
        hideCursor();

        // A gesture that neither moved, long-pressed nor changed anything is a tap; outside
        // WAYPOINT mode it opens or selects a touched waypoint, and the hit test's result is
        // returned.
        if (ALLOW_WAYPOINT_EDITING_FROM_OTHER_MODES
                && (inputAction == null || inputAction.action.mode != Mode.WAYPOINT)
                && !filledAtLeastOne
                && !longPressDetected
                && !drawingActive
                && !drawnAtLeastOne
                && !erasedAtLeastOne
                && !exploredAtLeastOne
                && !inputMoveDetected) {

            return maybeShowWaypointDialog();
        }

        // MOVE and RECORD gestures have recorded nothing to commit.
        if (inputAction == null || inputAction.action.mode == Mode.MOVE || inputAction.action.mode == Mode.RECORD) {
            return false;
        }

        boolean consumed;
        if (inputAction != null) {
            FirebaseCrashlytics.getInstance().log("finishedDrawingSmart " + inputAction.action.mode + ", "
                    + longPressDetected + ", " + erasedAtLeastOne + ", " + erasedAtLeastOneEnd);

            switch (inputAction.action.mode) {
                case FILL:
                    if (filledAtLeastOne) {
                        undoManager.finishedInput();
                        getActionsManager().endAction(inputAction, "finishedDrawingSmart_fill");
                        getProject().onModified();
                    } else {
                        getActionsManager().cancelAction();
                    }
                    filledAtLeastOne = false;
                    consumed = true;
                    break;
                // Draw gestures end here even when begun in DRAW_NEW, because onPenInputSmart
                // switches to DRAW before it begins the action.
                case DRAW:
                    // Lifting after a long press commits the preview: preview mode ends and the
                    // point under the finger is snapped and added like a drawn point. The screen
                    // point is computed only for Mapbox; on Google it stays null.
                    if (longPressDetected && getProject().trackSet.getActiveTrack(this).isInPreviewMode()) {
                        getProject().trackSet.getActiveTrack(this).exitPreviewMode(this);

                        android.graphics.Point p = null;
                        if (mapboxMap != null) {
                            ScreenCoordinate sc = mapboxMap.pixelForCoordinate(Point.fromLngLat(lastInputLocation.longitude, lastInputLocation.latitude));
                            p = new android.graphics.Point((int) sc.getX(), (int) sc.getY());
                        }
                        waitForSnapCounter++;
                        getSnapToRoadManager().transformNode(lastInputLocation, p, new SnapToRoadManager.SnapToRoadListener() {
                            @Override
                            public void onFinishedSnapped(LatLng newLatLng) {
                                getProject().trackSet.getActiveTrack(MainManager.this).addKeyNodeWithAntimeridianCrossingCheck(newLatLng,
                                        MainManager.this, null, null, inputAction);
                                updateUI();

                                getProject().trackSet.getActiveTrack(MainManager.this).updatePolyline(MainManager.this);

                                waitForSnapCounter--;
                                if (waitForSnapCounter == 0 && drawInputAction != null) {
                                    finishDraw();
                                    activity.hideWaitView();
                                }
                            }

                            @Override
                            public boolean isDebugging() {
                                return false;
                            }
                        });
                        lastDrawnTrack = getProject().trackSet.getActiveTrack(this);

                        drawingActive = true;
                        drawnAtLeastOne = true;
                    }
                    // Example: three snaps still pending at lift leave the counter at 3, so
                    // drawInputAction is kept and the wait view shown, and the callback that
                    // brings the counter to 0 calls finishDraw. With no pending snaps, finishDraw
                    // runs right away.
                    if (drawingActive) {
                        if (drawnAtLeastOne) {
                            drawInputAction = inputAction;
                            if (waitForSnapCounter > 0) {
                                activity.showWaitView(R.string.defaultprogress, 500);
                            } else {
                                finishDraw();
                            }
                        } else {
                            // A draw gesture that added no points leaves nothing to record.
                            getActionsManager().cancelAction();
                        }
                    }
                    if (startedNew) {
                        activity.getUIController().finishedDrawingNew();
                        startedNew = false;
                    }
                    drawingActive = false;
                    drawnAtLeastOne = false;
                    consumed = true;
                    break;
                // Erasing commits only if something was erased; pending end erasures also close
                // their action here.
                case ERASE:
                    if (erasedAtLeastOne) {

                        requestElevations();
                        undoManager.finishedInput();
                        if (erasedAtLeastOneEnd) {
                            getActionsManager().endAction(inputAction, "finishedDrawingSmart_erase");
                        }
                        getProject().onModified();
                    } else {
                        getActionsManager().cancelAction();
                    }
                    erasedAtLeastOneEnd = false;
                    erasedAtLeastOne = false;
                    consumed = true;
                    break;
                case SELECT:
                    consumed = false;
                    break;
                case EXPLORE:
                    finishedExplore();
                    exploredAtLeastOne = false;
                    consumed = true;
                    break;
                case WAYPOINT:
                    // A finished drag drops the waypoint at the last input location; a still tap
                    // opens a touched waypoint instead.
                    if (addedWaypointAtLeastOne) {
                        getWaypointsManager().endDragWaypoint(lastInputLocation);
                    } else if (!inputMoveDetected) {
                        maybeShowWaypointDialog();
                    }
                    addedWaypointAtLeastOne = false;
                    consumed = true;
                    break;
                default:
                    consumed = true;
            }
        } else {
            Utils.log(Utils.LOG_TAG_SPECIAL, "input action: null");
            FirebaseCrashlytics.getInstance().log("finishedDrawingSmart inputAction == null, "
                + longPressDetected + ", " + erasedAtLeastOne + ", " + erasedAtLeastOneEnd);
            consumed = true;
        }
        // Every input listener hears the end of the gesture, and any of them may mark it consumed.
        getTrackLineManager().showEndMarker();
        for (int i = 0; i < mapInputListeners.size(); i++) {
            if (mapInputListeners.get(i).onFinishInput()) {
                consumed = true;
            }
        }
        interacting = false;
        return consumed;
    }

    /**
     * Hit-tests the last input location against waypoint markers. A touched waypoint opens its
     * edit dialog when the toolbar is visible and otherwise becomes the active waypoint; a miss
     * clears the active waypoint. Returns whether a waypoint was touched.
     */
    private boolean maybeShowWaypointDialog() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "maybeShowWaypointDialog");
        Waypoint waypoint = getWaypointMarkerManager().getTouchedWaypoint(lastInputLocation);
        if (waypoint != null) {
            Boolean toolbarVisible = activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue();
            if (toolbarVisible) {
                getWaypointsManager().showEditDialog(waypoint, false);
            } else {
                activity.getUIController().getMainUIViewModel().setActiveWaypoint(waypoint);
            }
            return true;
        } else {
            activity.getUIController().getMainUIViewModel().setActiveWaypoint(null);
        }
        return false;
    }

    /**
     * Commits a finished draw gesture once all snapped points are in: refreshes elevation data,
     * closes the undo input and the recorded action, marks the project modified and may offer a
     * merge. No merge is offered while undoing or redoing or with undo recording off. Clearing
     * drawInputAction keeps late snap callbacks from finishing it again.
     */
    private void finishDraw() {
        forLoggingDrawnAtLeastOne = true;
        setDrawnAtLeastOne();
        updateElevationChart();
        requestElevations();
        undoManager.finishedInput();
        getActionsManager().endAction(drawInputAction, "finishedDrawingSmart_draw");
        getProject().onModified();
        if (!undoManager.isUnOrReDoing() && undoManager.isActionRecordingEnabled()) mayMergeTracks();
        drawInputAction = null;
    }

    /**
     * Shows the explore marker at the given point on a track and reports it to the UI, flying
     * there when asked and the point is off screen. A null node or a negative distance hides the
     * marker instead and reports the user's position on a track within USER_LOCATION_RADIUS, or
     * the passed node when no location is known.
     */
    public void explore(NodeWithTrack nodeWithTrack, boolean flyToIfNeeded) {
        if (nodeWithTrack == null || nodeWithTrack.getDistance() < 0) {
            if (getGoogleMap() != null) {
                exploreMarker.setVisible(false);
            } else {
                exploreMarkerMapbox.setIconOpacity(0.0);
            }
            NodeWithTrack userLocationOnTrack = null;
            if (lastLocation != null) {
                userLocationOnTrack = getProject().trackSet.getVirtualNodeForClosestPointOnTrack(
                        lastLocation.getLatitude(), lastLocation.getLongitude(),
                        USER_LOCATION_RADIUS, this, false);
            } else {
                userLocationOnTrack = nodeWithTrack;
            }

            activity.getUIController().setExploreLocationOnTrack(null);
            activity.getUIController().setUserLocationOnTrack(userLocationOnTrack);
        } else {
            // Exploring stops navigation from keeping the user centered.
            getNavigationManager().setUncentered();
            activity.getUIController().setExploreLocationOnTrack(nodeWithTrack);
            LatLng exploredLatLng = null;
            Point exploredLatLngMapbox = null;
            if (nodeWithTrack != null) {
                exploredLatLng = nodeWithTrack.getLatLng();
                exploredLatLngMapbox = nodeWithTrack.getLatLngMapbox();
            }
            if (getGoogleMap() != null) {
                if (exploredLatLng != null) {
                    exploreMarker.setVisible(true);
                    exploreMarker.setPosition(exploredLatLng);
                    if (!googleMap.getProjection().getVisibleRegion().latLngBounds.contains(exploredLatLng)) {
                        if (!mapCameraAnimating && flyToIfNeeded) {
                            flyToLocationGoogleMaps(exploredLatLng);
                        }
                    }
                } else {
                    exploreMarker.setVisible(false);
                }
            } else {
                if (exploredLatLngMapbox != null) {
                    exploreMarkerMapbox.setIconOpacity(1.0);
                    exploreMarkerMapbox.setPoint(exploredLatLngMapbox);

                    // The visible area leaves out the bottom sheet: the four corners of the
                    // remaining screen rectangle are turned into coordinates and their hull is
                    // tested, which also covers a rotated map.
                    float bottomSheetHeight = Utils.getBottomSheetHeight(activity);
                    double width = mapView.getWidth();
                    double height = mapView.getHeight() - bottomSheetHeight;
                    List<ScreenCoordinate> boundsCoordinates = Arrays.asList(
                            new ScreenCoordinate(0, 0) /* upperLeft */,
                            new ScreenCoordinate(width, 0.0) /* upperRight */,
                            new ScreenCoordinate(0, height) /* lowerLeft */,
                            new ScreenCoordinate(width, height) /* lowerRight */
                    );

                    List<Point> coordinates = mapboxMap.coordinatesForPixels(boundsCoordinates);
                    CoordinateBounds cb = CoordinateBounds.hull(coordinates.get(0), coordinates.get(1));
                    cb = cb.extend(coordinates.get(2)).extend(coordinates.get(3));
                    if (!cb.contains(exploredLatLngMapbox, true)) {
                        if (!mapCameraAnimating && flyToIfNeeded) {
                            flyToLocationMapbox(exploredLatLngMapbox);
                        }
                    }
                } else {
                    exploreMarkerMapbox.setIconOpacity(0.0);
                }
            }
        }

        // Mapbox annotation changes only appear after update is called on their manager.
        if (exploreMarkerMapbox != null) {
            pointManager.update(exploreMarkerMapbox);
        }
    }

    /**
     * Flies to the point, zooming in to at least 14 unless the map is already closer.
     */
    public void flyToLocation(LatLng latLng) {
        flyToLocation(latLng, 14);
    }

    public void flyToLocation(LatLng latLng, int initialZoom) {
        if (mapboxMap != null) {
            flyToLocationMapbox(Point.fromLngLat(latLng.longitude, latLng.latitude), false, initialZoom);
        } else {
            flyToLocationGoogleMaps(latLng, false, initialZoom);
        }

    }

    public void flyToLocationMapbox(Point latLng) {
        flyToLocationMapbox(latLng, false);
    }

    public void flyToLocationMapbox(Point latLng, boolean initial) {
        flyToLocationMapbox(latLng, initial, -1);
    }

    /**
     * Flies the Mapbox camera to the point, keeping the pitch and padding the bottom by the bottom
     * sheet height. Zoom is 14 when initial, max(current, zoom) when zoom is positive, otherwise
     * current: current 11 with zoom 14 gives 14, current 16 stays 16. Nothing happens while
     * another animation of this class runs.
     */
    public void flyToLocationMapbox(Point latLng, boolean initial, int zoom) {
        if (mapboxMap == null) {
            return;
        }
        double finalZoom = mapboxMap.getCameraState().getZoom();
        if (initial) {
            finalZoom = 14;
        } else if (zoom > 0) {
            finalZoom = Math.max(finalZoom, zoom);
        }

        if (latLng != null) {
            if (!mapCameraAnimating) {
                float bottomSheetHeight = Utils.getBottomSheetHeight(activity);
                CameraOptions options = new CameraOptions.Builder().center(latLng)
                        .zoom(finalZoom)
                        .pitch(mapboxMap.getCameraState().getPitch())
                        .padding(new EdgeInsets(0, 0, bottomSheetHeight, 0))
                        .build();
                mapCameraAnimating = true;
                MapAnimationOptions animationOptions = new MapAnimationOptions.Builder()
                        .animatorListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // The end of the flight also lets the offline area selector
                                // position itself, when download settings exist.
                                mapCameraAnimating = false;
                                if (mapDownloadSettings != null) {
                                    mapDownloadSettings.initAreaSelectorOnFocusOnUserLocation();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        })
                        .build();
                CameraAnimationsUtils.flyTo(mapboxMap, options, animationOptions);
            }
        }
    }

    public void flyToLocationGoogleMaps(LatLng latLng) {
        flyToLocationGoogleMaps(latLng, false);
    }

    public void flyToLocationGoogleMaps(LatLng latLng, boolean initial) {
        flyToLocationGoogleMaps(latLng, initial, -1);
    }

    /**
     * Google counterpart of flyToLocationMapbox with the same zoom rule, keeping the tilt; both
     * callbacks clear mapCameraAnimating.
     */
    public void flyToLocationGoogleMaps(LatLng latLng, boolean initial, int zoom) {
        if (googleMap == null) {
            return;
        }
        float finalZoom = googleMap.getCameraPosition().zoom;
        if (initial) {
            finalZoom = 14;
        } else if (zoom > 0) {
            finalZoom = Math.max(finalZoom, zoom);
        }
        if (latLng != null) {
            if (!mapCameraAnimating) {
                CameraPosition cp = new CameraPosition.Builder().target(latLng).zoom(finalZoom)
                        .tilt(googleMap.getCameraPosition().tilt).build();
                mapCameraAnimating = true;
                googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cp),
                        new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                mapCameraAnimating = false;
                            }

                            @Override
                            public void onCancel() {
                                mapCameraAnimating = false;
                            }
                        });
            }
        }
    }

    /**
     * Receives each location update, or null, and passes it on: to navigation when not navigating,
     * to recording and waypoints, to the camera when following the user, and to the UI as the
     * nearest point on a track.
     */
    public void setUserLocation(Location location) {
        lastLocation = location;

        if (!NavigationManager.isNavigationStarted(activity)) {
            navigationManager.setUserLocation(lastLocation);
        }

        NodeWithTrack userLocationOnTrack = null;
        if (location != null) {
            lastUserLatLng = Point.fromLngLat(location.getLongitude(), location.getLatitude());
            if (!NavigationManager.isNavigationStarted(activity)) {
                // The first update while waiting ends the wait early: the timer is removed, and
                // the hint and wait view are handled as the timeout would.
                if (focusOnUserLocation) {
                    if (waitingForUserLocation) {
                        waitingForUserLocation = false;
                        waitForLocationLifecycleAwareHandler.removeCallbacksAndMessages(null);
                        maybeShowInitialHint();
                        hideWait();
                    }
                    // Following the user flies in initial mode, so each update moves the camera to
                    // zoom 14, unless an animation is still running.
                    if (googleMap == null) {
                        flyToLocationMapbox(lastUserLatLng, true);
                    } else {
                        flyToLocationGoogleMaps(new LatLng(lastUserLatLng.latitude(), lastUserLatLng.longitude()),
                                true);
                    }
                }
            }
            recordingManager.setUserLocation(lastLocation);
            waypointsManager.setUserLocation(lastLocation);
        }

        // lastLocation is location here, so a null update skips the search and clears the on-track
        // position.
        if (lastLocation != null && getProject() != null) {
            userLocationOnTrack = getProject().trackSet.getVirtualNodeForClosestPointOnTrack(
                    location.getLatitude(), location.getLongitude(),
                    USER_LOCATION_RADIUS, this, false);
        }
        updateCameraOrientation(location);

        activity.getUIController().setUserLocationOnTrack(userLocationOnTrack);
    }

    /**
     * Bearing last applied to the camera in heading-up mode.
     */
    float bearing = 0;

    /**
     * Orients the camera by the map_orientation preference, except while navigating. North-up
     * turns back to bearing 0 once, after heading-up ends; heading-up turns to the location's
     * bearing, but only with a location, no gesture in progress and no animation running.
     */
    public void updateCameraOrientation(Location location) {
        if (googleMap == null && mapboxMap == null) {
            return;
        }
        if (NavigationManager.isNavigationStarted(activity)) {
            return;
        }

        if (googleMap != null) {
            if (isHeadingToNorth()) {
                if (googleMap.getCameraPosition().bearing != 0.0f) {
                    if (!lastHeadingWasNorth) {
                        CameraPosition myPosition =
                                new CameraPosition.Builder().target(googleMap.getCameraPosition().target)
                                        .zoom(googleMap.getCameraPosition().zoom).bearing(0.0f)
                                        .tilt(googleMap.getCameraPosition().tilt).build();
                        mapCameraAnimating = true;
                        googleMap.animateCamera
                                (CameraUpdateFactory.newCameraPosition(myPosition),
                                        new GoogleMap.CancelableCallback() {
                                            @Override
                                            public void onFinish() {
                                                mapCameraAnimating = false;
                                            }

                                            @Override
                                            public void onCancel() {
                                                mapCameraAnimating = false;
                                            }
                                        });
                    }
                }
                lastHeadingWasNorth = true;
            } else {
                if (!interacting
                        && !mapCameraAnimating
                        && location != null
                ) {
                    lastHeadingWasNorth = false;
                    bearing = location.getBearing();
                    CameraPosition myPosition =
                            new CameraPosition.Builder().target(googleMap.getCameraPosition().target)
                                    .zoom(googleMap.getCameraPosition().zoom)
                                    .bearing(bearing)
                                    .tilt(googleMap.getCameraPosition().tilt).build();
                    mapCameraAnimating = true;
                    googleMap.animateCamera
                            (CameraUpdateFactory.newCameraPosition(myPosition),
                                    new GoogleMap.CancelableCallback() {
                                        @Override
                                        public void onFinish() {
                                            mapCameraAnimating = false;
                                        }

                                        @Override
                                        public void onCancel() {
                                            mapCameraAnimating = false;
                                        }
                                    });
                }
            }
        } else {
            MapAnimationOptions animationOptions = new MapAnimationOptions.Builder()
                    .animatorListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mapCameraAnimating = false;
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            mapCameraAnimating = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    })
                    .build();
            if (isHeadingToNorth()) {
                if (mapboxMap.getCameraState().getBearing() != 0.0) {
                    if (!lastHeadingWasNorth) {
                        CameraOptions options = new CameraOptions.Builder().center(
                                mapboxMap.getCameraState().getCenter())
                                .zoom(mapboxMap.getCameraState().getZoom())
                                .bearing(0.0)
                                .pitch(mapboxMap.getCameraState().getPitch())
                                .build();
                        mapCameraAnimating = true;
                        CameraAnimationsUtils.flyTo(mapboxMap, options, animationOptions);
                    }
                }
                lastHeadingWasNorth = true;
            } else {
                if (!interacting
                        && !mapCameraAnimating
                        && location != null
                ) {
                    lastHeadingWasNorth = false;
                    bearing = location.getBearing();

                    CameraOptions options = new CameraOptions.Builder().center(
                            mapboxMap.getCameraState().getCenter())
                            .zoom(mapboxMap.getCameraState().getZoom())
                            .bearing((double) bearing)
                            .pitch(mapboxMap.getCameraState().getPitch())
                            .build();
                    mapCameraAnimating = true;
                    CameraAnimationsUtils.flyTo(mapboxMap, options, animationOptions);
                }
            }
        }
    }

    public Location getLastUserLocation() {
        return lastLocation;
    }

    public Point getLastUserLatLng() {
        return lastUserLatLng;
    }

    /**
     * Converts a radius in dp at a screen point into meters on the ground: the point and a point
     * that many pixels to its right are both projected onto the map and the distance between them
     * is measured. For example, 20 dp at density 2 is 40 px; if those 40 px span 12 m at the
     * current zoom, 12 is returned.
     */
    public float projectRadius(int screenProjectRadius, android.graphics.Point inputPoint) {
        if (googleMap != null) {
            android.graphics.Point inputPointRightOffset = new android.graphics.Point();
            inputPointRightOffset.set(inputPoint.x + (int) Utils.getPixelFromDensityPixel(activity, screenProjectRadius),
                    inputPoint.y);
            LatLng p1 = googleMap.getProjection().fromScreenLocation(inputPoint);
            LatLng p2 = googleMap.getProjection().fromScreenLocation(inputPointRightOffset);

            float results[] = new float[1];
            Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, results);
            return results[0];
        } else {
            ScreenCoordinate inputPointRightOffset = new ScreenCoordinate(inputPoint.x
                    + Utils.getPixelFromDensityPixel(activity, screenProjectRadius), inputPoint.y);
            Point p1 = mapboxMap.coordinateForPixel(new ScreenCoordinate(inputPoint.x, inputPoint.y));
            Point p2 = mapboxMap.coordinateForPixel(inputPointRightOffset);
            float results[] = new float[1];
            Location.distanceBetween(p1.latitude(), p1.longitude(), p2.latitude(), p2.longitude(), results);
            return results[0];
        }
    }

    /**
     * Same conversion starting from a map coordinate, which is first projected onto the screen.
     */
    public float projectRadius(int screenProjectRadius, LatLng latLng, Point latLngMapbox) {
        if (googleMap != null) {
            android.graphics.Point inputPoint = googleMap.getProjection().toScreenLocation(latLng);
            android.graphics.Point inputPointRightOffset = new android.graphics.Point();
            inputPointRightOffset.set(inputPoint.x + (int) Utils.getPixelFromDensityPixel(activity, screenProjectRadius),
                    inputPoint.y);
            LatLng p1 = googleMap.getProjection().fromScreenLocation(inputPoint);
            LatLng p2 = googleMap.getProjection().fromScreenLocation(inputPointRightOffset);

            float results[] = new float[1];
            Location.distanceBetween(p1.latitude, p1.longitude, p2.latitude, p2.longitude, results);
            return results[0];
        } else {
            ScreenCoordinate inputPoint = mapboxMap.pixelForCoordinate(latLngMapbox);
            ScreenCoordinate inputPointRightOffset = new ScreenCoordinate(inputPoint.getX()
                    + Utils.getPixelFromDensityPixel(activity, screenProjectRadius), inputPoint.getY());
            Point p1 = mapboxMap.coordinateForPixel(inputPoint);
            Point p2 = mapboxMap.coordinateForPixel(inputPointRightOffset);
            float results[] = new float[1];
            Location.distanceBetween(p1.latitude(), p1.longitude(), p2.latitude(), p2.longitude(), results);
            return results[0];
        }
    }

    /**
     * Hides the explore marker and returns the UI to showing the user's own position on a track.
     */
    public void finishedExplore() {
        if (exploreMarker != null) {
            exploreMarker.setVisible(false);
        }
        if (exploreMarkerMapbox != null) {
            exploreMarkerMapbox.setIconOpacity(0.0);
            pointManager.update(exploreMarkerMapbox);
        }
        NodeWithTrack userLocationOnTrack = null;
        if (lastLocation != null && getProject() != null) {
            userLocationOnTrack = getProject().trackSet.getVirtualNodeForClosestPointOnTrack(
                    lastLocation.getLatitude(), lastLocation.getLongitude(),
                    USER_LOCATION_RADIUS, this, false);
        }
        activity.getUIController().setExploreLocationOnTrack(null);
        activity.getUIController().setUserLocationOnTrack(userLocationOnTrack);
    }

    /**
     * Offers to merge the track just drawn with another track whose end lies within MERGE_RADIUS
     * of the last input location. The popup is anchored to a view moved to that point on screen;
     * choosing merge joins the two, passing whether the neighbour's end or start was hit and which
     * end the drawing extended. Returns true when the popup was shown.
     */
    private boolean mayMergeTracks() {
        if (lastDrawnTrack == null || lastInputLocation == null) {
            return false;
        }

        List<Track> tracks = new ArrayList<>();
        for (int i = 0; i < getProject().trackSet.getTracks().size(); i++) {
            Track track = getProject().trackSet.getTracks().get(i);
            if (track == lastDrawnTrack) {
                continue;
            }
            tracks.add(track);
        }

        ClosestPointFetcher cpf = getClosestPointFetcher();
        android.graphics.Point p = null;
        ScreenCoordinate sc = null;
        ClosestPoint closestPoint = cpf.getClosestEndPointOnTrack(tracks, lastInputLocation.latitude,
                lastInputLocation.longitude, projectRadius(MERGE_RADIUS, lastInputLocation,
                        Point.fromLngLat(lastInputLocation.longitude, lastInputLocation.latitude)), true, true);
        if (closestPoint == null) {
            return false;
        }
        if (googleMap != null) {
            p = googleMap.getProjection().toScreenLocation(lastInputLocation);
        } else {
            sc = mapboxMap.pixelForCoordinate(Point.fromLngLat(lastInputLocation.longitude, lastInputLocation.latitude));
        }

        // The lastInput view serves only as the popup's anchor.
        View anchor = activity.findViewById(R.id.lastInput);
        if (googleMap != null) {
            anchor.setX(p.x);
            anchor.setY(p.y);
        } else {
            anchor.setX((float)sc.getX());
            anchor.setY((float)sc.getY());
        }

        PopupMenu popupMenu = new PopupMenu(activity, anchor);
        popupMenu.inflate(R.menu.merge_tracks_menu);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_merge:
                        activity.showWaitView(R.string.mergeprogress);
                        getProject().trackSet.mergeTracks(closestPoint.getTrack(), lastDrawnTrack,
                                closestPoint.getPosition() == ClosestPoint.Position.END,
                                lastInputAddingAtTheEnd, activity);
                        return true;
                    case R.id.action_not_merge:
                        return true;
                }
                return false;
            }
        });
        popupMenu.show();
        return true;
    }

    public void requestElevations() {
        elevationRequestManager.requestElevations(this);
    }

    /**
     * Hides the cursor and, in DRAW mode, ends any preview on the active track.
     */
    public void exitPreviewMode() {
        hideCursor();
        if (getActiveMode().getValue() == Mode.DRAW
                && getProject() != null && getProject().trackSet.getActiveTrack(this) != null) {
            getProject().trackSet.getActiveTrack(this).exitPreviewMode(this);
        }
    }

    /**
     * Adds a new track to the track set and records the then active track under DRAW_NEW on the
     * undo stack; justCreatedNewTrack lets the current gesture draw on it at once.
     */
    public void createTrack() {
        justCreatedNewTrack = true;

        getProject().trackSet.createTrack(activity, true);

        getUndoManager().recordTrackAction(null, Mode.DRAW_NEW, false,
                getProject().trackSet.getActiveTrack(this), null, null, 0, 0);
    }

    /**
     * resetDrawNewMode turns DRAW_NEW into DRAW, so the next stroke extends the newly active track
     * instead of creating another one.
     */
    public void activateNextTrack() {
        if (getProject() == null) {
            return;
        }
        getProject().trackSet.activateNextTrack(this);
        resetDrawNewMode();
    }

    public void activatePrevTrack() {
        if (getProject() == null) {
            return;
        }
        getProject().trackSet.activatePrevTrack(this);
        resetDrawNewMode();
    }

    private void resetDrawNewMode() {
        if (getActiveMode().getValue() == Mode.DRAW_NEW) {
            setActiveMode(MainManager.Mode.DRAW);
        }
    }

    /**
     * Null for no track; otherwise the track length formatted in the user's units.
     */
    public String getLengthTextForTrack(Track track) {
        if (track == null) {
            return null;
        }
        float length = track.getLength();
        return getUnitFormatter().formatLength(length);
    }

    /**
     * Refreshes the length label, its colors and the activity UI for the active track; skipped
     * during undo or redo. From another thread it blocks until the UI thread has run it, using the
     * same wait and notify handshake as discard.
     */
    public void updateUI() {
        if (getUndoManager().isUnOrReDoing()) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                String lengthText = getLengthTextForTrack(getProject().trackSet.getActiveTrack(MainManager.this));
                lengthTextView.setText(lengthText);

                updateLengthTextColor(lengthAndNameContainer, routeNameTextView, lengthTextView,
                        null, getProject().trackSet.getActiveTrack(MainManager.this));

                if (activity != null) {
                    activity.updateUI();
                }
                synchronized (this) {
                    notify();
                }
            }
        };
        if (isUIThread()) {
            r.run();
        } else {
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Colors the name and length box after the track: the track color as fill, and its contrast
     * color for border, ripple and text. A null container does nothing; a null track hides the
     * box. The background must be a RippleDrawable holding a GradientDrawable layer border_shape.
     */
    public void updateLengthTextColor(View lengthAndNameContainer,
                                      TextView routeNameTextView,
                                      TextView lengthTextView,
                                      ImageView routeNameEditHint,
                                      Track track) {
        if (lengthAndNameContainer == null) {
            return;
        }
        if (track == null) {
            lengthAndNameContainer.setVisibility(View.GONE);
        } else {
            lengthAndNameContainer.setVisibility(View.VISIBLE);
            String colorStr = Colors.getInstance().getStringFromColor(track.getColor().getValue());
            int contrastColor = Colors.getInstance().getContrastColorFor(colorStr);

            RippleDrawable background = (RippleDrawable) lengthAndNameContainer.getBackground();
            background.setColor(new ColorStateList(
                    new int[][]{
                            new int[]{android.R.attr.state_pressed},
                            new int[]{android.R.attr.state_focused},
                            new int[]{android.R.attr.state_activated},
                            new int[]{}
                    },
                    new int[]{
                            contrastColor,
                            contrastColor,
                            contrastColor,
                            contrastColor
                    }));
            GradientDrawable borderDrawable = ((GradientDrawable) background.findDrawableByLayerId(R.id.border_shape));
            borderDrawable.setStroke(1, contrastColor);
            borderDrawable.setColor(track.getColor().getValue());

            routeNameTextView.setTextColor(contrastColor);
            lengthTextView.setTextColor(contrastColor);
            if (routeNameEditHint != null) {
                routeNameEditHint.setColorFilter(contrastColor);
            }
        }
    }

    /* Altitude Request callbacks */

    public void queryElevation(List<Node> nodes) {
        altitudeRequest.sendRequest(nodes, true);
    }

    /**
     * Called by AltitudeRequest for each altitude result. While the user is interacting only the
     * last result triggers work; ups and downs are then recomputed off the UI thread and the
     * elevation chart refreshed on it.
     */
    @Override
    public void setAltitude(double altitude, boolean isLast) {
        if (!inputManager.isInteracting() || isLast) {
            new Thread("TT.setAltitude") {
                public void run() {
                    getProject().trackSet.accumulateUpsAndDowns();
                    getProject().onModified();

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateElevationChart();
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Refreshes the elevation chart and gear display on the UI thread, blocking callers on other
     * threads with the same handshake as updateUI.
     */
    public void updateElevationChart() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                activity.getUIController().onUpdateElevationChart();
                gearManager.update();
                synchronized (this) {
                    notify();
                }
            }
        };
        if (isUIThread()) {
            r.run();
        } else {
            synchronized (r) {
                activity.runOnUiThread(r);
                try {
                    r.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /* -- MapCursor Methods -- */

    private void showCursor(android.graphics.Point p, ScreenCoordinate pMapbox) {
        // Shows the active mode's cursor at the touch point; other modes show none. Google circles
        // get a meter radius recomputed from the dp constant at each event, while Mapbox cursors
        // keep their pixel radius and only become visible.
        if (googleMap != null) {
            LatLng latLng = googleMap.getProjection().fromScreenLocation(p);
            switch (getActiveMode().getValue()) {
                case DRAW:
                    drawCursor.setCenter(latLng);
                    drawCursor.setRadius(projectRadius(DRAW_RADIUS, p));
                    drawCursor.setVisible(true);
                    break;
                case ERASE:
                    eraserCursor.setCenter(latLng);
                    eraserCursor.setRadius(projectRadius(ERASE_RADIUS, p));
                    eraserCursor.setVisible(true);
                    break;
                case EXPLORE:
                    exploreCursor.setCenter(latLng);
                    exploreCursor.setRadius(projectRadius(EXPLORE_RADIUS, p));
                    exploreCursor.setVisible(true);
                    break;
            }
        } else {
            Point pm = mapboxMap.coordinateForPixel(pMapbox);
            switch (getActiveMode().getValue()) {
                case DRAW:
                    drawCursorMapbox.setPoint(pm);
                    drawCursorMapbox.setCircleStrokeOpacity(1.0);
                    circleManager.update(drawCursorMapbox);
                    break;
                case ERASE:
                    eraserCursorMapbox.setPoint(pm);
                    eraserCursorMapbox.setCircleStrokeOpacity(1.0);
                    circleManager.update(eraserCursorMapbox);
                    break;
                case EXPLORE:
                    exploreCursorMapbox.setPoint(pm);
                    exploreCursorMapbox.setCircleStrokeOpacity(1.0);
                    circleManager.update(exploreCursorMapbox);
                    break;
            }
        }
    }

    /**
     * Hides all three cursors; the null checks cover calls before createCursors has run.
     */
    private void hideCursor() {
        if (googleMap != null) {
            if (drawCursor != null) {
                drawCursor.setVisible(false);
            }
            if (eraserCursor != null) {
                eraserCursor.setVisible(false);
            }
            if (exploreCursor != null) {
                exploreCursor.setVisible(false);
            }
        } else {
            if (drawCursorMapbox != null) {
                drawCursorMapbox.setCircleStrokeOpacity(0.0);
                circleManager.update(drawCursorMapbox);
            }
            if (eraserCursorMapbox != null) {
                eraserCursorMapbox.setCircleStrokeOpacity(0.0);
                circleManager.update(eraserCursorMapbox);
            }
            if (exploreCursorMapbox != null) {
                exploreCursorMapbox.setCircleStrokeOpacity(0.0);
                circleManager.update(exploreCursorMapbox);
            }
        }
    }

    /* -- Project Methods -- */

    public void saveForNextStartup(OnFinishedListener onFinishedListener) {
        // Saves the last project id and the active color on a worker thread, then calls
        // onFinishedListener from that thread. Once a provider switch has begun, nothing is saved
        // and the listener is not called.
        if (switchingToOtherMapProvider) {
            return;
        }

        new Thread("TT.saveForNextStartup") {
            public void run() {
                saveLastRunState();
                saveUserSettings();
                if (onFinishedListener != null) {
                    onFinishedListener.onFinished();
                }
            }
        }.start();
    }

    /**
     * Stores only the project id; loadLastRunState reads it back, with 0 meaning none was saved.
     */
    private void saveLastRunState() {
        if (getProject() == null) {
            return;
        }

        SharedPreferences settings = activity.getSharedPreferences("LAST_RUN_STATE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(LAST_PROJECT_ID_KEY, getProject().id);
        editor.commit();
    }

    /**
     * Stores the active drawing color; loadUserSettings restores it, with
     * Configuration.TRACK_LINE_COLOR when nothing is stored.
     */
    private void saveUserSettings() {
        SharedPreferences settings = activity.getSharedPreferences(SAVED_USER_SETTINGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("color", getActiveColor().getValue());
        editor.commit();
    }

    public void loadForStartup() {
        loadUserSettings();
    }

    /**
     * Imports the startup track set file when it exists; otherwise the wait view is hidden. The UI
     * is refreshed in both cases.
     */
    private void loadTrackSetForStartup() {
        File file = new File(activity.getFilesDir(), LAST_RUN_TRACKSET_FILENAME);
        if (file.exists()) {
            getGpxManager().importFromFile(activity, null, file, null,
                    true, false, true, false, null, "Manager.loadTrackSetForStartup");
        } else {
            hideWait();
        }
        onTrackSetChange();
    }

    /**
     * Runs whenever the view model's load-finished trigger fires. A rebuild deferred by initMap
     * during an import happens here; then the listener learns loading finished and the project's
     * saved active track is restored.
     */
    public void onTrackSetLoaded() {
        if (getStateViewModel().isRecreateOnTrackSetLoaded()) {
            Utils.log(Utils.LOG_TAG, "MainManager.onTrackSetLoaded recreate trackSet");
            FirebaseCrashlytics.getInstance().log("onTrackSetLoaded recreate trackSet");
            getProject().trackSet.reCreate(getTrackLineManager(),
                    getWaypointMarkerManager(), this);
            getStateViewModel().setRecreateOnTrackSetLoaded(false);
        }
        getActiveProjectListener().onFinishedLoading();
        getProject().trackSet.setActiveTrackById(getProject().activeTrackId, this);
    }

    /**
     * Refreshes the UI for a changed track set; passing lastLocation again recomputes the user's
     * position on the new tracks.
     */
    public void onTrackSetChange() {
        updateUI();
        updateElevationChart();
        setUserLocation(lastLocation);
    }

    /**
     * Checks first for routes shared with the app; only when none arrive does it load the last
     * saved project, or the startup file when the saved id is 0.
     */
    private void loadLastRunState() {
        SharedPreferences settings = activity.getSharedPreferences("LAST_RUN_STATE", Context.MODE_PRIVATE);
        int projectId = settings.getInt(LAST_PROJECT_ID_KEY, 0);

        activity.showWaitView(R.string.loadprogress);
        FIRSimpleSharing firSimpleSharing = new FIRSimpleSharing();
        firSimpleSharing.mayReceive(activity, new FIRSimpleSharing.SimpleSharingReceiveListener() {
            @Override
            public void onNoRoutesReceived() {
                if (projectId != 0) {
                    LiveData<Project> getProjectLiveData = getStateViewModel().getProjectById(projectId);
                    // The observer removes itself after the first value, so the load runs once.
                    getProjectLiveData.observe(activity, new Observer<Project>() {
                        @Override
                        public void onChanged(Project project) {
                            if (project != null) {
                                project.createTrackSet(activity);
                                stateViewModel.setProject(project);
                            }
                            loadTrackSetForStartup();
                            getProjectLiveData.removeObserver(this);
                        }
                    });
                } else {
                    loadTrackSetForStartup();
                }
            }
        });
    }

    private void loadUserSettings() {
        SharedPreferences settings = activity.getSharedPreferences(SAVED_USER_SETTINGS, Context.MODE_PRIVATE);
        setActiveColor(settings.getInt("color", Configuration.TRACK_LINE_COLOR));
    }

    /**
     * Copies the current camera into new CamSettings, narrowed to float, then creates the project
     * and refreshes the UI. Needs a bound map.
     */
    public void saveProject(String fileName) {
        getProject().camSettings = new CamSettings();
        if (googleMap != null) {
            CameraPosition position = googleMap.getCameraPosition();
            getProject().camSettings.camLatitude = (float) position.target.latitude;
            getProject().camSettings.camLongitude = (float) position.target.longitude;
            getProject().camSettings.camBearing = position.bearing;
            getProject().camSettings.camTilt = position.tilt;
            getProject().camSettings.camZoom = position.zoom;
        } else {
            CameraState state = mapboxMap.getCameraState();
            getProject().camSettings.camLatitude = (float) state.getCenter().latitude();
            getProject().camSettings.camLongitude = (float) state.getCenter().longitude();
            getProject().camSettings.camBearing = (float) state.getBearing();
            getProject().camSettings.camTilt = (float) state.getPitch();
            getProject().camSettings.camZoom = (float) state.getZoom();
        }

        createProject(getProject(), null);
        updateUI();
    }

    /**
     * Stores the camera (unless navigating) and the active track id in the project and updates it
     * in the database; onFinishedListener runs once the update reports back. Without a project or
     * a map it returns before calling the listener, and during a provider switch the update and
     * the listener are both skipped.
     */
    public void saveProjectSettings(OnFinishedListener onFinishedListener) {
        if (getProject() == null) {
            return;
        }
        if (googleMap == null && mapboxMap == null) {
            return;
        }

        if (!NavigationManager.isNavigationStarted(activity)) {
            getProject().camSettings = new CamSettings();
            if (googleMap != null) {
                CameraPosition position = googleMap.getCameraPosition();
                getProject().camSettings.camLatitude = (float) position.target.latitude;
                getProject().camSettings.camLongitude = (float) position.target.longitude;
                getProject().camSettings.camBearing = position.bearing;
                getProject().camSettings.camTilt = position.tilt;
                getProject().camSettings.camZoom = position.zoom;
            } else {
                Utils.log(Utils.LOG_TAG, "saveProjectSettings");
                CameraState state = mapboxMap.getCameraState();
                getProject().camSettings.camLatitude = (float) state.getCenter().latitude();
                getProject().camSettings.camLongitude = (float) state.getCenter().longitude();
                getProject().camSettings.camBearing = (float) state.getBearing();
                getProject().camSettings.camTilt = (float) state.getPitch();
                getProject().camSettings.camZoom = (float) state.getZoom();
            }
        }

        if (getProject().trackSet != null) {
            if (getProject().trackSet.getActiveTrack(this) != null) {
                getProject().activeTrackId = getProject().trackSet.getActiveTrack(this).getId();
            } else {
                // -1 means no track is active.
                getProject().activeTrackId = -1;
            }
        }

        if (!switchingToOtherMapProvider) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "start updateProject!!!!!!!!!!!!!!!!!!!");
            LiveData<Integer> updateLiveData = stateViewModel.updateProject(this);
            // observeForever needs no lifecycle owner; the observer removes itself on the first
            // result, so it fires once.
            updateLiveData.observeForever(new Observer<Integer>() {
                @Override
                public void onChanged(Integer rowsUpdated) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "finished updateProject!!!!!!!!!!!!!!!!!!!");
                    updateLiveData.removeObserver(this);

                    if (getProject() != null) {
                        getProject().setPreventSaveGpx(false);
                    }

                    if (onFinishedListener != null) {
                        onFinishedListener.onFinished();
                    }
                }
            });
        } else {
            Utils.log(Utils.LOG_TAG_SPECIAL, "finished updateProject (switchingMapProvider)!!!!!!!!!!!!!!!!!!!");
        }
    }


    /**
     * Fetches the project by id and loads it; the one-shot observer removes itself before
     * loadProject runs.
     */
    public void loadProjectById(int projectId) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "loadProjectById " + projectId);
        activity.showWaitView(R.string.loadprogress);
        LiveData<Project> getProjectLiveData = getStateViewModel().getProjectById(projectId);
        getProjectLiveData.observe(activity, new Observer<Project>() {
            @Override
            public void onChanged(Project project) {
                getProjectLiveData.removeObserver(this);
                loadProject(project);
            }
        });
    }

    /**
     * Makes the project current: discards the previous one, builds its track set, imports its
     * track set file (or continues on a worker thread when there is none) and continues in
     * onFinishedLoadTrack. Meanwhile the camera moves to the saved position; a project without
     * camera settings gets zeroed ones and waits for the user's location.
     */
    public void loadProject(Project project) {
        if (project == null) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "project == null, this should never happen");
            FirebaseCrashlytics.getInstance().log("project == null, this should never happen");
            return;
        }

        Utils.log(Utils.LOG_TAG_SPECIAL, "Manager.loadProject() " + project.id + ", " + project.trackSetFilename);
        FirebaseCrashlytics.getInstance().log("loadProject " + project.id);
        activity.showWaitView(R.string.loadprogress);
        if (getProject() != null) {
            discard();
        }
        project.createTrackSet(activity);
        stateViewModel.setProject(project);

        if (project.trackSetFilename != null) {
            File file = new File(activity.getFilesDir(), project.trackSetFilename);
            getGpxManager().importFromFile(activity, null, file, null,
                    true, false, false, false, new GPXImportListener() {
                        @Override
                        public void finished() {
                            onFinishedLoadTrack(project);
                        }
                    }, "Manager.loadProject");
        } else {
            new Thread("TT.loadProject") {
                public void run() {
                    onFinishedLoadTrack(project);
                }
            }.start();
        }

        if (project.camSettings == null) {
            getProject().camSettings = new CamSettings();
            getProject().camSettings.camLatitude = 0;
            getProject().camSettings.camLongitude = 0;
            getProject().camSettings.camBearing = 0;
            getProject().camSettings.camTilt = 0;
            getProject().camSettings.camZoom = 0;
            Utils.log(Utils.LOG_TAG, "init cam settings");

            waitForUserLocation();
        }

        if (project.camSettings != null) {
            if (!NavigationManager.isNavigationStarted(activity)) {
                if (googleMap != null) {
                    View mainView = activity.findViewById(R.id.mainView);
                    View bottomSheetView = activity.findViewById(R.id.mainBottomSheet);
                    // Google padding keeps the map's center above the bottom sheet: it equals the
                    // part of mainView below the sheet's top edge.
                    int pad = (int) (mainView.getHeight() - bottomSheetView.getY());
                    googleMap.setPadding(0, 0, 0, pad);

                    LatLng target = new LatLng(project.camSettings.camLatitude, project.camSettings.camLongitude);
                    CameraPosition position = new CameraPosition.Builder().target(target)
                            .zoom(project.camSettings.camZoom)
                            .bearing(project.camSettings.camBearing)
                            .tilt(project.camSettings.camTilt).build();
                    Utils.log(Utils.LOG_TAG, "move map: loadProject: " + project.camSettings.toString());
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    position = googleMap.getCameraPosition();
                    Utils.log(Utils.LOG_TAG, "cp new: " + position.target.latitude + ", "
                            + position.target.longitude + ", zoom = " + position.zoom + ", "
                            + googleMap.getMinZoomLevel());
                } else {
                    Point latLng = Point.fromLngLat(project.camSettings.camLongitude, project.camSettings.camLatitude);
                    CameraOptions options = new CameraOptions.Builder().center(latLng)
                            .zoom((double)project.camSettings.camZoom)
                            .bearing((double)project.camSettings.camBearing)
                            .pitch((double)project.camSettings.camTilt)
                            .build();
                    mapboxMap.setCamera(options);
                }
            }
        }
    }

    /**
     * Continues a project load after its track set is read. Locally stored actions of the project
     * are replayed on the track set while holding its lock and marked processed, and the project
     * is saved synchronously with GPX saving suppressed for that update. Then, on the UI thread,
     * an empty project shows the toolbar and the initial hint, and the UI is refreshed.
     */
    private void onFinishedLoadTrack(Project project) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "onFinishedLoadTrack " + project.id);
        FirebaseCrashlytics.getInstance().log("onFinishedLoadTrack " + project.id
                + ", " + activity.isFinishing() + ", " + activity.isDestroyed());
        Utils.isLowMemory();

        ProjectAndRelations projectAndRelations = getStateViewModel().getProjectAndRelationsByIdSync(project.id);
        if (projectAndRelations != null) {
            List<ActionAndActionNodes> actions = projectAndRelations.getActionsStoredToLocal(activity, false, true);
            Utils.log(Utils.LOG_TAG, "onFinishedLoadTrack actions: " + actions.size());
            if (actions.size() > 0) {
                synchronized (project.trackSet) {
                    getStateViewModel().getActionsManager().applyActions(project, actions, activity);

                    getActionsManager().setAllActionsProcessedLocal(project);
                }

                requestElevations();

                project.onModified();
                project.updateLastOpened();
                project.setPreventSaveGpx(true);
                getStateViewModel().updateProjectSync(project, this, "onFinishedLoadTrack");
                project.setPreventSaveGpx(false);
            }
        } else {
            activity.getManager().getFirAnalytics().logEvent("crashPrevented_MainManager_2151", activity);
        }
        activeProjectListener.onFinishedLoading();

        Utils.log(Utils.LOG_TAG, "# of tracks after apply Actions: " + getProject().trackSet.getTracks().size());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getProject().trackSet.getTracks().size() == 0
                        && getProject().trackSet.getWaypointSet().getWaypoints().size() == 0) {
                    activity.getUIController().getMainUIViewModel().setToolbarVisibility(true);
                    showInitialHint = true;
                    if (!waitingForUserLocation) { // will happen after waitingForUserLocation is set to false
                        maybeShowInitialHint();
                    }
                } else {
                    showInitialHint = false;
                    activity.getUIController().getMainUIViewModel().setToolbarVisibility(false);
                }
                onTrackSetChange();
                hideWait();
            }
        });
    }

    public void onStart() {
    }

    /**
     * Restarts the listeners stopped in onPause and reapplies saved state. The GPX manager resumes
     * now if the map view exists, otherwise initMap does it. With a project, the UI is refreshed
     * and both saved map types are applied again; the Mapbox one reloads nothing when the style is
     * unchanged or a change is in progress.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mapView == null) {
            onResumeWaitingForInitMap = true;
        } else {
            gpxManager.onResume(activity);
        }

        if (navigationManager != null) {
            navigationManager.onResume();
        }

        if (activeProjectListener != null) {
            activeProjectListener.start();
        }

        if (trackLineManager != null) {
            trackLineManager.onResume();
        }

        if (getProject() != null) {
            updateUI();
            updateElevationChart();
            updateCameraOrientation(null);
            setMapType(getMapType());
            setMapType(getMapboxMapType());
            undoManager.init();
        }

        // On Google Maps, incoming shared routes are checked on every resume.
        if (googleMap != null) {
            FIRSimpleSharing firSimpleSharing = new FIRSimpleSharing();
            firSimpleSharing.mayReceive(activity, new FIRSimpleSharing.SimpleSharingReceiveListener() {
                @Override
                public void onNoRoutesReceived() {
                }
            });
        }
    }

    /**
     * Stops the project listener, navigation and track line updates that onResume starts again.
     */
    public void onPause() {
        if (activeProjectListener != null) {
            activeProjectListener.stop();
        }

        if (navigationManager != null) {
            navigationManager.onPause();
        }

        if (trackLineManager != null) {
            trackLineManager.onPause();
        }
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    public GoogleMap getGoogleMap() {
        return googleMap;
    }

    public MapboxMap getMapboxMap() {
        return mapboxMap;
    }

    public View getMapView() {
        return mapView;
    }

    public TrackLineManager getTrackLineManager() {
        return trackLineManager;
    }

    /**
     * Switches map provider by restarting through StartUpDispatchActivity with this project's id
     * and the launching intent's data. The provider preference is written and the project settings
     * saved first; only after that save reports back does the flag block further saves and the
     * activity restart.
     */
    public void setMapProvider(String mapProvider) {
        activity.showWaitView(R.string.defaultprogress);
        SharedPreferences.Editor e = prefs.edit();
        e.putString("mapProvider", mapProvider);
        e.commit();

        Intent newIntent = new Intent(activity, StartUpDispatchActivity.class);
        newIntent.setAction(ACTION_SWITCHED_MAP_TYPE);
        newIntent.putExtra("projectId", getProject().id);
        newIntent.setData(activity.getIntent().getData());
        getProject().setPreventSaveGpx(true);

        OnFinishedListener onFinishedSaveProjectListener = new OnFinishedListener() {
            @Override
            public void onFinished() {
                switchingToOtherMapProvider = true;
                activity.startActivity(newIntent);
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }
        };
        saveProjectSettings(onFinishedSaveProjectListener);
    }

    /**
     * Stores the Google map type; it is applied only when a Google map is bound.
     */
    public void setMapType(int mapType) {
        SharedPreferences.Editor e = prefs.edit();
        e.putInt("mapType", mapType);
        e.commit();

        this.mapType = mapType;

        if (googleMap != null) {
            activity.getUIController().setMapType(mapType);
            updateMapType();
        }
    }

    /**
     * Stores the Mapbox style URI and starts loading it. Calls are dropped while a style is
     * changing or before initMap; currentlyChangingStyle is set before updateMapType and cleared
     * once the style has loaded.
     */
    public void setMapType(String mapType) {
        if (currentlyChangingStyle) {
            Utils.log(Utils.LOG_TAG, "abort ... currently changing style");
            return;
        }
        SharedPreferences.Editor e = prefs.edit();
        e.putString("mapboxMapType", mapType);
        e.commit();

        this.mapboxMapType = mapType;

        if (mapboxMap != null) {
            currentlyChangingStyle = true;
            activity.getUIController().setMapType(mapType);
            updateMapType();
        }
    }

    /**
     * Applies the stored map type to the bound map. Mapbox reloads only when the requested style
     * differs from the loaded one: listeners prepare, the style loads, and once it has loaded the
     * listeners rebuild their annotations and the active mode is applied again.
     */
    private void updateMapType() {
        if (googleMap != null && gearManager != null) {
            if (mapType == GoogleMap.MAP_TYPE_NORMAL) {
                googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } else {
                googleMap.setMapType(mapType);
            }

            gearManager.update();
        } else if (mapboxMap != null) {
            boolean alreadyLoaded = loadedMapboxMapType.equals(mapboxMapType);
            if (!alreadyLoaded) {
                for (int i = 0; i < mapStyleChangeListeners.size(); i++) {
                    mapStyleChangeListeners.get(i).onPrepareMapStyleChange();
                }

                mapboxMap.loadStyleUri(mapboxMapType, new Style.OnStyleLoaded() {
                    @Override
                    public void onStyleLoaded(Style style) {
                        if (style.isStyleLoaded()) {
                            loadedMapboxMapType = mapboxMapType;
                            for (int i = 0; i < mapStyleChangeListeners.size(); i++) {
                                mapStyleChangeListeners.get(i).onMapStyleChanged(style);

                                setActiveMode(getActiveMode().getValue());
                                currentlyChangingStyle = false;
                            }
                        }
                    }
                });
            } else {
                currentlyChangingStyle = false;
                Utils.log(Utils.LOG_TAG, "-------------------- load new style... abort... "
                        + loadedMapboxMapType + " vs " + mapboxMapType);
            }
        }
    }

    public void addMapStyleChangeListener(MapStyleChangeListener listener) {
        mapStyleChangeListeners.add(listener);
    }

    public void removeMapStyleChangeListener(MapStyleChangeListener listener) {
        mapStyleChangeListeners.remove(listener);
    }

    /**
     * MAP_TYPE_NORMAL when nothing is stored.
     */
    public int getMapType() {
        return prefs.getInt("mapType", GoogleMap.MAP_TYPE_NORMAL);
    }

    public String getMapboxMapType() {
        return prefs.getString("mapboxMapType", "mapbox://styles/example-user/example-style");
    }

    public String getDefaultMap() {
        return prefs.getString("defaultmap", "0");
    }

    /**
     * Shows an explanation when snapping is not possible, toggles it for paid users, and otherwise
     * logs the attempt and shows the premium dialog.
     */
    public void toggleSnapToRoadActive() {
        boolean snapToRoadPossible = activity.getUIController().getMainUIViewModel().isSnapToRoadPossible().getValue();
        if (!snapToRoadPossible) {
            InfoDialogFragment.newInstance(R.string.snap_to_road_title, R.string.snap_to_road_not_possible_msg, 4, false).show();
        } else if (isPaidVersion()) {
            boolean activateSnapToRoad = !activity.getUIController().getMainUIViewModel().getSnapToRoadActive().getValue();
            setSnapToRoadActive(activateSnapToRoad);
        } else {
            getFirAnalytics().logEvent("btnSnapToRoadAttempt", activity);
            showPremiumDialog();
        }
    }

    public void showPremiumDialog() {
        activity.showPremiumDialog();
    }

    /**
     * Stores the choice and updates the UI controller; on Mapbox the snap manager follows through
     * the LiveData observer set in initMap.
     */
    public void setSnapToRoadActive(boolean snapToRoadActive) {
        SharedPreferences.Editor e = prefs.edit();
        e.putBoolean("snapToRoadActive", snapToRoadActive);
        e.commit();

        if (activity.getUIController() != null) {
            activity.getUIController().setSnapToRoadActive(snapToRoadActive);
        }
    }

    /**
     * Fits the camera to the bounds unless navigating, and stops following the user. Padding is
     * capped at a fifth of the view per axis: padding 100 on a 400 x 800 view gives 80 left and
     * right and 100 top and bottom. Google takes one value, the smaller 80; Mapbox takes all four,
     * adding the bottom sheet height below. Exceptions from the camera calls are caught and
     * ignored.
     */
    public void setMapCameraBounds(LatLngBounds bounds, int padding, boolean animate) {
        if (NavigationManager.isNavigationStarted(activity)) {
            return;
        }
        focusOnUserLocation = false;
        int paddingLeft = (int) Math.min(padding, mapView.getWidth() / 5f);
        int paddingRight = paddingLeft;
        int paddingTop = (int) Math.min(padding, mapView.getHeight() / 5f);
        int paddingBottom = paddingTop;
        try {
            if (googleMap != null) {
                if (animate) {
                    googleMap.animateCamera(
                            CameraUpdateFactory.newLatLngBounds(bounds, Math.min(paddingLeft, paddingTop)));
                } else {
                    googleMap.moveCamera(
                            CameraUpdateFactory.newLatLngBounds(bounds, Math.min(paddingLeft, paddingTop)));
                }
            } else {
                Utils.log(Utils.LOG_TAG, "setMapCameraBounds");
                double bottomPadding = paddingBottom + Utils.getBottomSheetHeight(activity);
                List<Point> coordinates = Arrays.asList(
                        Point.fromLngLat(bounds.northeast.longitude, bounds.northeast.latitude),
                        Point.fromLngLat(bounds.southwest.longitude, bounds.southwest.latitude)
                );
                CameraOptions options = mapboxMap.cameraForCoordinates(coordinates,
                        new EdgeInsets(paddingTop, paddingLeft, bottomPadding, paddingRight),
                        mapboxMap.getCameraState().getBearing(), mapboxMap.getCameraState().getPitch());
                if (animate) {
                    CameraAnimationsUtils.flyTo(mapboxMap, options);
                } else {
                    mapboxMap.setCamera(options);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Computes the track's bounds on a worker thread and fits the camera to them on the UI thread
     * with MAP_PADDING dp. The Mapbox path needs at least two points to seed its hull, the Google
     * path at least one; shorter tracks leave the camera where it is.
     */
    public void centerMapCameraToTrack(Track track) {
        final LatLngBounds.Builder builder = new LatLngBounds.Builder();
        new Thread("TT.centerMapCameraToTrack") {
            public void run() {
                if (activity.isMapbox) {
                    List<Point> locationList = track.getTrackLineLocationListMapbox().getValue();
                    if (locationList.size() < 2) {
                        return;
                    }
                    int index = 2;
                    CoordinateBounds cb = CoordinateBounds.hull(locationList.get(0), locationList.get(1));
                    while (index < locationList.size()) {
                        cb = cb.extend(locationList.get(index));
                        index++;
                    }
                    builder.include(new LatLng(cb.getNortheast().latitude(), cb.getNortheast().longitude()))
                            .include(new LatLng(cb.getSouthwest().latitude(), cb.getSouthwest().longitude()));
                } else {
                    ArrayList<LatLng> locationList = track.getTrackLineLocationList().getValue();
                    if (locationList.size() == 0) {
                        return;
                    }
                    int index = 0;
                    while (index < locationList.size()) {
                        builder.include(locationList.get(index));
                        index++;
                    }
                }
                final LatLngBounds bounds = builder.build();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int spacing = (int) Utils.getPixelFromDensityPixel(activity, Configuration.MAP_PADDING);
                        setMapCameraBounds(bounds, spacing, true);
                    }
                });
            }
        }.start();
    }

    /**
     * Reverses one track, or every track through the track set when given null. End markers and UI
     * update on the UI thread, and the change is recorded as an action and on the undo stack.
     */
    public void reverseTrackDirection(Track track) {
        if (track == null) {
            getProject().trackSet.reverseDirection(this);
        } else {
            track.reverseDirection(this);
        }
        activity.getManager().runOnUIThread(new Runnable() {
            @Override
            public void run() {
                getTrackLineManager().updateEndMarkerLocations();
                activity.getUIController().onReverseTrackDirection();
            }
        });
        getActionsManager().getTrackActions().captureReverseTrackDirection(getProject(), track);
        undoManager.recordTrackAction(null, Mode.REVERSE, false, track, null, null, 0, 0);
        undoManager.finishedInput();
        getProject().onModified();
    }

    /**
     * True when the map_orientation preference is "0", which is also its default.
     */
    public boolean isHeadingToNorth() {
        return prefs.getString("map_orientation", "0").equals("0");
    }

    private void testQueryMapFeatures() {
    }

    /**
     * Paid users get the offline download settings; mapDownloadSettings is created only by
     * initForCreateOfflineMap.
     */
    public void downloadMapTiles(String menuNameAddition) {
        if (!isPaidVersion()) {
            try {
                activity.showPremiumDialog();
            } catch (Exception e) {

            }
        } else {
            mapDownloadSettings.show(null, menuNameAddition);
        }
    }

    public MapDownloadSettings getMapDownloadSettings() {
        return mapDownloadSettings;
    }

    /* ---- MapCameraChange ---- */

    public void addMapCameraChangeListener(MapCameraChangeListener listener) {
        // Adds the listener once; repeated adds are ignored.
        if (mapCameraChangeListeners.contains(listener)) {
            return;
        }
        mapCameraChangeListeners.add(listener);
    }

    public void removeMapCameraChangeListener(MapCameraChangeListener listener) {
        mapCameraChangeListeners.remove(listener);
    }

    /* ---- Input ---- */
    public void addMapInputListener(MapInputListener listener) {
        if (mapInputListeners.contains(listener)) {
            return;
        }
        mapInputListeners.add(listener);
    }

    public void removeMapInputListener(MapInputListener listener) {
        mapInputListeners.remove(listener);
    }

    /* ---- UI ---- */
    public void disableTools() {
        activity.disableTools();
    }

    public void enableTools() {
        activity.enableTools();
    }

    /**
     * Logs once whether the app was closed without drawing (nothing drawn and no tracks) or after
     * drawing; loggedFirstDrawing stops repeats, and a session with tracks but no drawing logs
     * nothing.
     */
    public void onStop() {
        if (getProject() != null && !prefs.getBoolean("loggedFirstDrawing", false)) {
            SharedPreferences.Editor e = prefs.edit();
            if (!forLoggingDrawnAtLeastOne && getProject().trackSet.getTracks().size() == 0) {
                getFirAnalytics().logEvent("closeWithoutDrawing", activity);
                e.putBoolean("loggedFirstDrawing", true);
                e.apply();
            } else if (forLoggingDrawnAtLeastOne) {
                getFirAnalytics().logEvent("closeAfterDrawing", activity);
                e.putBoolean("loggedFirstDrawing", true);
                e.apply();
            }
        }
    }

    public UndoManager getUndoManager() {
        return undoManager;
    }

    /**
     * Releases the helpers and annotation managers, each only if it was created, and detaches the
     * load-trigger observer added in init.
     */
    public void onDestroy() {
        if (trackLineManager != null) {
            trackLineManager.onDestroy();
        }
        if (pointManager != null) {
            pointManager.onDestroy();
        }
        if (waypointMarkerManager != null) {
            waypointMarkerManager.onDestroy();
        }
        if (circleManager != null) {
            circleManager.onDestroy();
        }
        if (navigationManager != null) {
            navigationManager.onDestroy();
        }
        if (recordingManager != null) {
            recordingManager.onDestroy();
        }
        if (onFinishedLoadProjectTriggerObserver != null) {
            getStateViewModel().getOnFinishedLoadProjectTrigger().removeObserver(onFinishedLoadProjectTriggerObserver);
        }
        if (altitudeRequest != null) {
            altitudeRequest.onDestroy();
        }
        if (mapDownloadSettings != null) {
            mapDownloadSettings.onDestroy();
        }
        if (getGpxManager() != null) {
            getGpxManager().onDestroy();
        }
    }

    @Override
    public ActionsManager getActionsManager() {
        return stateViewModel.getActionsManager();
    }

    public InAppPurchaseManager getInAppPurchaseManager() {
        return activity.getInAppPurchaseManager();
    }

    public SnapToRoadManager getSnapToRoadManager() {
        return snapToRoadManager;
    }

    /* ---- Navigation ---- */

    public NavigationManager getNavigationManager() {
        return navigationManager;
    }

    /* ---- Recording ---- */

    public RecordingManager getRecordingManager() {
        return recordingManager;
    }

    /* ---- Waypoints ---- */

    public WaypointsManager getWaypointsManager() {
        return waypointsManager;
    }

    public WaypointMarkerManager getWaypointMarkerManager() {
        return waypointMarkerManager;
    }

    /* ---- Input ---- */

    public InputManager getInputManager() {
        return inputManager;
    }

    /**
     * Hides the toolbar, starts importing the URI without merging into the current set, and
     * updates the action button icon to the new toolbar state.
     */
    public void startImportNotMerging(Uri intentUri, String description) {
        activity.getUIController().getMainUIViewModel().setToolbarVisibility(false);
        getGpxManager().doImport(intentUri, activity, false, description);
        activity.getUIController().updateFabIcon(activity.getUIController().getMainUIViewModel().isToolbarVisible().getValue());
    }

    public boolean isImporting() {
        return getStateViewModel().isImporting();
    }

    /**
     * A touch on the map stops following the user and ends navigation centering.
     */
    public void touchedInMainArea() {
        focusOnUserLocation = false;
        activity.getUIController().onTouchedInMainArea();
        getNavigationManager().setUncentered();
    }

    public void touchedOnMapTypeContainer() {
        activity.getUIController().onTouchedOnMapTypeContainer();
    }

    public void touchedOnToolbarContainer() {
        activity.getUIController().onTouchedOnToolbarContainer();
    }

    public ClosestPointFetcher getClosestPointFetcher() {
        return closestPointFetcher;
    }

    public ActiveProjectListener getActiveProjectListener() {
        return activeProjectListener;
    }

    /**
     * Keeps the wait view up while waiting for the first location; the timeout in
     * waitForUserLocation and setUserLocation clear the flag before calling this.
     */
    @Override
    protected void hideWait() {
        if (!waitingForUserLocation) {
            super.hideWait();
        }
    }
}

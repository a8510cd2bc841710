/*
 * Hosts the map screen and coordinates its lifecycle around a map that subclasses build.
 * onCreateSuper sets up the layout, the manager and a Play services check, then records any
 * incoming intent and hands off to the subclass's initMap. The subclass reports back through
 * afterInitMap, which carries out whichever start action handleIntent deferred while no map
 * existed. onStart connects the Google API client, and onConnected seeds the last known location
 * and starts fused updates. onResume and onPause start and stop those updates and save state.
 * Permission results are parked in a field and acted on at the next onResume, and place searches
 * run through loaders whose cursors go to showLocations.
 */
package com.lorriro.sketchatrack.activities.main;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.firebase.FIRSimpleSharing;
import com.lorriro.sketchatrack.locationservice.CompassHelper;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.placessearch.PlaceProvider;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;

/**
 * Subclasses supply the map through initMap, saveMapSettings, onLocationChanged and
 * handleGeoLocString, and must call onCreateSuper from their own creation path. The activity
 * itself acts as the loader callback for place searches and as the connection listener for the API
 * client.
 */
public abstract class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    /**
     * Handled in handleIntent, which reads the int extra "projectId" and treats -1 as no project.
     */
    public static final String INTENT_ACTION_LOAD_PROJECT_LOCAL = "com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL";
    /**
     * This action carries no data; handleIntent imports the fixed file "navigationTrackSet" from
     * the app's files directory.
     */
    public static final String INTENT_ACTION_LOAD_NAVIGATION_TRACKSET_FILENAME = "com.lorriro.sketchatrack.action.LOAD_NAVIGATION_TRACKSET_FILENAME";
    /**
     * handleIntent reads the string extra "regionName" and passes it to
     * manager.initForCreateOfflineMap.
     */
    public static final String INTENT_ACTION_CREATE_OFFLINE_MAP = "com.lorriro.sketchatrack.action.CREATE_OFFLINE_MAP";
    /**
     * The URI to import comes from the intent data and is imported without merging.
     */
    public static final String INTENT_ACTION_IMPORT_GPX = "com.lorriro.sketchatrack.action.IMPORT_GPX";

    public static final int REQUEST_CREATE_DOCUMENT_FOR_GPX_EXPORT = 10;
    public static final int REQUEST_APP_UPDATE = 11;
    /**
     * onRequestPermissionsResult returns for this code without recording any follow-up action.
     */
    public static final int REQUEST_BACKGROUND_LOCATION = 12;
    /**
     * If fine location is granted under this code, onResume then starts navigation on the active
     * track.
     */
    public static final int REQUEST_FINE_LOCATION_FOR_NAVIGATION = 13;
    /**
     * Static and shared by every instance; onResume sets it to false and onPause sets it to true.
     */
    public static boolean isOnBackground;
    public static final int IMPORT_GPX_REQUEST_CODE = 6;
    /**
     * Passed to GoogleApiAvailability.getErrorDialog when Play services are not usable.
     */
    private static final int GOOGLE_PLAY_SERVICES_MISSING_REQUEST_CODE = 5;
    /*
    * Constants used as request codes.
    * */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_FOR_EXPORT = 8;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE_FOR_TILES_DOWNLOAD = 9;
    /**
     * Used by the permission request in onCreateSuper; a grant of either location permission leads
     * to ENABLE_LOCATION.
     */
    private static final int REQUEST_FINE_LOCATION = 7;
    private static final LocationRequest LOCATION_REQUEST = LocationRequest
            .create().setInterval(5000).setFastestInterval(16).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    /**
     * Used by createLocationRequest: updates every 3000 ms, and at most every 1000 ms (3000 / 3)
     * when other apps request them faster.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 3000;
    public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 3;

    /**
     * Static and non-null only between onResume and onPause, so any reader must handle null while
     * the activity is in the background.
     */
    public static FragmentManager fragmentManager;

    protected GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected boolean mapIsMoving = false;
    /**
     * Stops startLocationUpdates from registering the callback twice; stopLocationUpdates resets
     * it.
     */
    private boolean locationUpdatesStarted = false;

    /**
     * Becomes true only when the Play services check in onCreateSuper succeeds. Lifecycle and menu
     * methods test it before touching the manager, the client or mainUIController, which that
     * branch creates.
     */
    protected boolean googlePlayServicesInstalled = false;
    /**
     * Stays true until afterInitMap reports success. handleIntent reads it to decide whether to
     * act at once or store a pending start action.
     */
    protected boolean mapIsNull = true;

    public boolean isMapbox = false;
    /**
     * Built in onCreateSuper; its positive button calls manager.discard and its negative button
     * only closes it.
     */
    public AlertDialog discardDialog;
    RelativeLayout mainView;

    // toolbar
    private ImageButton toolbarUndo;
    private ImageButton toolbarRedo;

    /*
    * Local project id, Uri or String to load after map creation.
    * */
    private Uri importUriOnStart = null;
    /**
     * Deep link URI recorded by handleIntent when the map or project was not ready. afterInitMap
     * consumes it ahead of every other pending action.
     */
    private Uri importDeepLinkUriOnStart = null;
    /**
     * Set from the "projectId" extra; null means no project was requested.
     */
    private Integer loadLocalProjectIdOnStart = null;
    /**
     * Region name for offline map creation, kept until the map exists.
     */
    private String createOfflineMapOnStart = null;

    protected MainManager manager;

    /**
     * Pending intent actions are consumed only by afterInitMap, so an implementation has to call
     * it with inState and whether map creation succeeded.
     */
    protected abstract void initMap(final Bundle inState);

    /**
     * Receives the cursor from onLoadFinished for both the search loader and the details loader.
     * This default ignores the cursor and only notifies the manager.
     */
    protected void showLocations(Cursor cursor) {
        getManager().onShowLocations();
    }

    public abstract void saveMapSettings();

    public abstract void onLocationChanged(Location location);

    /**
     * Receives the scheme-specific part of a geo URI, with any query removed and split on commas.
     * For example, geo:47.1,8.5?z=10 arrives as ["47.1", "8.5"].
     */
    protected abstract void handleGeoLocString(String geoLocUri[]);

    /**
     * Created only in the Play services branch of onCreateSuper; startLocationUpdates checks it
     * for null.
     */
    private LocationCallback locationCallback;

    private MenuItem menuItemSearch;
    private MenuItem menuItemShare;
    private MenuItem menuItemImportExport;

    /**
     * Set by onRequestPermissionsResult and run, then cleared, by
     * handleOnRequestPermissionsResultAction from onResume.
     */
    protected OnRequestPermissionsResultAction onRequestPermissionsResultAction = null;

    private MainUIController mainUIController;
    private CompassHelper compassHelper;

    // Shared setup for the subclasses' onCreate; ends by starting the map initialisation.
    protected void onCreateSuper(final Bundle inState) {
        // The same flag is passed as value and mask, so only hardware acceleration is switched on
        // and the other window flags stay as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toptoolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        manager = new MainManager(this);

        initBase();
        initIAPManager();

        getSupportActionBar().setElevation(0f);

        manager.init(this);

        // A restored instance that the view model marks as recreating closes itself at once.
        // afterInitMap clears that mark once the map setup has run.
        if (inState != null && manager.getStateViewModel().isRecreating()) {
            finish();
            return;
        }

        // Runtime permissions exist from API 23 on; the answer comes back in
        // onRequestPermissionsResult under REQUEST_FINE_LOCATION.
        if (!getManager().isLocationPermissionGranted(false) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_FINE_LOCATION);
        }
        Log.d("Sketch a Track", "Welcome to Sketch a Track!");

        Utils.log("Debug", "available memory = " + ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass());

        toolbarUndo = findViewById(R.id.action_btn_undo);
        toolbarRedo = findViewById(R.id.action_btn_redo);
        // Both buttons start disabled, and their click handlers are attached only when Play
        // services are available.
        toolbarUndo.setEnabled(false);
        toolbarRedo.setEnabled(false);

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(this); // returns connectionStatusCode
        // On failure this shows the dialog the library provides, if any, and hides the length
        // label and the map. The flag stays false, so later callbacks skip the manager and the API
        // client.
        if (result != ConnectionResult.SUCCESS) {
            FirebaseCrashlytics.getInstance().log("GooglePlayServices not available");
            Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, result, GOOGLE_PLAY_SERVICES_MISSING_REQUEST_CODE);
            if (dialog != null) {
                dialog.show();
            }
            View lengthText = findViewById(R.id.lengthTextView);
            lengthText.setVisibility(View.GONE);

            View mapContainer = findViewById(R.id.map);
            mapContainer.setVisibility(View.INVISIBLE);
        } else {
            googlePlayServicesInstalled = true;
            buildGoogleApiClient();

            toolbarUndo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.getUndoManager().undo();
                }
            });
            toolbarRedo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.getUndoManager().redo();
                }
            });

            // The paid state is read from the "PAID" preferences under "ISPAID" and defaults to
            // false when never stored.
            SharedPreferences prefs = getSharedPreferences("PAID", Context.MODE_PRIVATE);
            boolean isPaid = prefs.getBoolean("ISPAID", false);
            manager.setPaidVersion(isPaid);

            // This is the only place mainUIController is assigned; without Play services it stays
            // null, and several methods guard against that.
            mainUIController = new MainUIController(this);
            mainUIController.init();

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
            builder.setMessage(R.string.sure_discard).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    manager.discard();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            discardDialog = builder.create();

            mainView = (RelativeLayout) findViewById(R.id.mainView);

            // Runs before initMap, so mapIsNull is still true and most actions are stored for
            // afterInitMap. The offline map branch calls mainUIController, which is why the
            // controller is created first.
            handleIntent(getIntent());

            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // Updates can arrive after the manager is gone, so they are ignored then.
                    if (manager == null)
                        return;
                    // The user location is stored on every update, but the map is not recentred
                    // while a navigation route is active.
                    manager.setUserLocation(locationResult.getLastLocation());
                    // don't center marker if a navigation route is active
                    if (NavigationManager.isNavigationStarted(MainActivity.this))
                        return;
                    onLocationChanged(locationResult.getLastLocation());
                }
            };

            // Shown before the map is built; initMap runs with the same saved state passed in.
            showWaitView(R.string.mapprogress);
            initMap(inState);
        }
    }

    /**
     * Synchronized with handleIntent, so a pending field is never read while it is being written.
     * On a fresh start at most one pending action runs, in this order: deep link, import URI,
     * local project, offline map. With none pending, loadForStartup runs. A restored start only
     * re-enters offline map mode when the view model says it was active.
     */
    protected synchronized void afterInitMap(final Bundle inState, boolean mapCreationSuccess) {
        // Later intents read this to decide whether they can act at once.
        mapIsNull = !mapCreationSuccess;

        if (mapCreationSuccess) {
            if (inState == null) {
                if (importDeepLinkUriOnStart != null) {
                    loadDeepLinkUri(importDeepLinkUriOnStart);
                    importDeepLinkUriOnStart = null;
                } else if (importUriOnStart != null) {
                    getManager().startImportNotMerging(importUriOnStart, "MainActivity.onCreate");
                    importUriOnStart = null;
                } else {
                    if (loadLocalProjectIdOnStart != null) {
                        manager.loadProjectById(loadLocalProjectIdOnStart);
                        loadLocalProjectIdOnStart = null;
                    } else if (createOfflineMapOnStart != null) {
                        manager.initForCreateOfflineMap(createOfflineMapOnStart);
                        createOfflineMapOnStart = null;
                    } else {
                        manager.loadForStartup();
                    }
                }
            } else {
                if (manager.getStateViewModel().isCreatingOfflineMapMode()) {
                    manager.initForCreateOfflineMap(manager.getStateViewModel().getOfflineRegionName());
                }
            }
            // Resumes an active navigation with the latest known user location after the map has
            // been rebuilt.
            if (NavigationManager.isNavigationStarted(this)) {
                getManager().getNavigationManager().setUserLocation(getManager().getLastUserLocation());
                getManager().getNavigationManager().setupForNavigation(null);
            }
        } else {
            View lengthText = findViewById(R.id.lengthTextView);
            lengthText.setVisibility(View.GONE);
        }

        // Runs on success and on failure, so a later restore is not closed by the check in
        // onCreateSuper.
        manager.getStateViewModel().setRecreating(false);
    }

    @Override
    public MainManager getManager() {
        return manager;
    }

    /*
    * Builds a GoogleApiClient.
    * Uses the addApi() method to request the LocationServices API.
    */
    protected synchronized void buildGoogleApiClient() {
        // enableAutoManage ties the client to this activity and reports failures to
        // onConnectionFailed. onConnected is where location updates begin.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, this)
                .addApi(LocationServices.API)
                .build();
        createLocationRequest();
    }

    /*
    * Sets up the location request.
    */
    protected void createLocationRequest() {
        // Builds the request used by startLocationUpdates, which differs from the static
        // LOCATION_REQUEST.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Called from onConnected, from onResume when the client is connected, and for the
     * ENABLE_LOCATION action. Location updates need permission, a callback and no active
     * registration, but the compass starts in every case.
     */
    protected void startLocationUpdates() {
        if (getManager().isLocationPermissionGranted(false) && locationCallback != null && !locationUpdatesStarted) {
            locationUpdatesStarted = true;
            LocationServices.getFusedLocationProviderClient(this).requestLocationUpdates(mLocationRequest, locationCallback, null);
        }
        getCompassHelper().start();
    }

    /*
    * Removes the location updates from the FusedLocationApi.
    */
    protected void stopLocationUpdates() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "------------ stop LocationUpdates");
        // Cleared unconditionally so the next startLocationUpdates registers again.
        locationUpdatesStarted = false;
        LocationServices.getFusedLocationProviderClient(this).removeLocationUpdates(locationCallback);
        getCompassHelper().stop();
    }

    /**
     * Created lazily, so callers that may run before any start use this getter rather than the
     * field.
     */
    protected CompassHelper getCompassHelper() {
        if (compassHelper == null)
            compassHelper = new CompassHelper(this);
        return compassHelper;
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The client is connected only when Play services are usable; mGoogleApiClient is null
        // otherwise.
        if (googlePlayServicesInstalled) {
            manager.onStart();
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        Utils.log(Utils.LOG_TAG, "MainActivity.onStop");
        // Public, so the manager can be stopped and the client disconnected outside onStop as
        // well.
        cleanup();
    }

    public void cleanup() {
        Utils.log(Utils.LOG_TAG, "MainActivity.cleanup");
        if (googlePlayServicesInstalled) {
            manager.onStop();
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        MainActivity.isOnBackground = false;
        fragmentManager = getSupportFragmentManager();

        if (googlePlayServicesInstalled) {
            // When not yet connected, onConnected starts the updates instead.
            if (mGoogleApiClient.isConnected())
                startLocationUpdates();
            manager.onResume();
        } else if (compassHelper != null) {
            compassHelper.start();
        }
        // Permission answers arrive while the activity is paused, so the stored follow-up runs
        // here once it is active again.
        this.handleOnRequestPermissionsResultAction();
    }

    @Override
    public void onPause() {
        super.onPause();

        MainActivity.isOnBackground = true;
        fragmentManager = null;

        Utils.log(Utils.LOG_TAG_SPECIAL, "-------------------------- MainActivity onPause");
        if (googlePlayServicesInstalled) {
            if (mGoogleApiClient.isConnected()) {
                // Guarded because stopping needs a connected client, matching the condition used
                // when starting.
                stopLocationUpdates();
            }
            manager.onPause();
            // Project settings, map settings and startup state are saved on every pause, so they
            // survive if the process is killed in the background.
            manager.saveProjectSettings(null);
            saveMapSettings();
            manager.saveForNextStartup(null);
        } else if (compassHelper != null) {
            compassHelper.stop();
        }

        Utils.log(Utils.LOG_TAG, "MainActivity onPause");
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if (manager != null) {
            if (getManager().isLocationPermissionGranted(false)) {
                // The last location is used only if the task has already completed; otherwise it
                // is skipped and the first update supplies the position.
                Task<Location> lastLocationTask = LocationServices.getFusedLocationProviderClient(this).getLastLocation();
                if (lastLocationTask.isComplete()) {
                    Location userLoc = lastLocationTask.getResult();
                    if (userLoc != null) {
                        manager.setUserLocation(userLoc);
                    }
                }
            }
        }
        startLocationUpdates();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reconnects straight away after a suspension, and onConnected then restarts updates.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Map download settings are written before the superclass saves the rest of the state.
        if (googlePlayServicesInstalled && manager.getMapDownloadSettings() != null) {
            manager.getMapDownloadSettings().onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (googlePlayServicesInstalled) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);

            menuItemSearch = menu.findItem(R.id.action_search);
            menuItemShare = menu.findItem(R.id.action_share);
            menuItemImportExport = menu.findItem(R.id.action_import_export);

            // Without a map, search, import/export and share stay disabled.
            if (mapIsNull) {
                menuItemSearch.setEnabled(false);
                menuItemImportExport.setEnabled(false);
                menuItemShare.setEnabled(false);
            }
            mainUIController.setMenuItemSearch(menuItemSearch);
            mainUIController.setMenuItemShare(menuItemShare);
            mainUIController.setMenuItemImportExport(menuItemImportExport);

            // The paid version removes the icons from the export and GPX share items.
            if (getManager() != null && getManager().isPaidVersion()) {
                menu.findItem(R.id.action_export).setIcon(null);
                menu.findItem(R.id.action_share_gpx).setIcon(null);
            }

            // Associate searchable configuration with the SearchView
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Keeps the search field expanded rather than shown as an icon.
            searchView.setIconifiedByDefault(false); // Do not iconify the widget; expand it by default
            if (NavigationManager.isNavigationStarted(this)) {
                getUIController().hideActionBarMenus();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mainUIController != null)
            mainUIController.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if (mainUIController != null)
            mainUIController.onConfigurationChange(configuration);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mainUIController != null)
            mainUIController.onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (googlePlayServicesInstalled) {
            // The UI controller handles the item first; while the soft wait view shows, other
            // items are swallowed.
            if (mainUIController.onOptionsItemSelected(item)) {
                return true;
            }
            if (mainUIController.getMainUIViewModel().isSoftShowingWait().getValue()) {
                return true;
            }
            switch (item.getItemId()) {
                case R.id.action_export:
                    getManager().attemptToExportGPX();
                    break;
                case R.id.action_import:
                    getManager().importGPX();
                    break;
                case R.id.action_share_gpx:
                    getManager().attemptToShareAsGPX();
                    break;
                case R.id.action_share_link:
                    new FIRSimpleSharing().shareAsLink(this,  null);
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;
            }

            // The handled cases also fall through to the superclass, which still receives the
            // item.
            return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.log(Utils.LOG_TAG_SPECIAL, "MainActivity.onDestroy: " + isFinishing());
    }

    private void loadDeepLinkUri(Uri uri) {
        // show wait view
        Utils.log(Utils.LOG_TAG_SPECIAL, "loadDeepLinkUri: " + uri.toString());
        // In this code only the no-routes callback hides the wait view.
        showWaitView(R.string.loadprogress);
        new FIRSimpleSharing().loadRouteFromDeepLink(this, uri, new FIRSimpleSharing.SimpleSharingReceiveListener() {
            @Override
            public void onNoRoutesReceived() {
                hideWaitView();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    protected void doSearch(String query) {
        Bundle data = new Bundle();
        data.putString("query", query);
        // Loader id 0 is the search query. restartLoader drops any earlier query with the same id.
        LoaderManager.getInstance(this).restartLoader(0, data, this);
    }

    protected void getPlace(String query) {
        Bundle data = new Bundle();
        data.putString("query", query);
        // Loader id 1 fetches the details for a single place.
        LoaderManager.getInstance(this).restartLoader(1, data, this);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Construct the new query in the form of a Cursor Loader. Use the id
        // parameter to construct and return different loaders.
        if (id == 0) {
            // The query is passed as the only selection argument; projection, selection and sort
            // order are null.
            return new CursorLoader(getBaseContext(), PlaceProvider.SEARCH_URI,
                    null, null, new String[]{args.getString("query")}, null);
        } else if (id == 1) {
            return new CursorLoader(getBaseContext(),
                    PlaceProvider.DETAILS_URI, null, null, new String[]{args.getString("query")}, null);
        }
        // Any other id produces no loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> query, Cursor result) {
        showLocations(result);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mainUIController != null)
            if (mainUIController.onKeyDown(keyCode, event))
                return true;
        return super.onKeyDown(keyCode, event);
    }

    public void disableTools() {
        mainUIController.disableToolbar();
        // The menu items are null until onCreateOptionsMenu has run, hence each check.
        if (menuItemSearch != null) {
            menuItemSearch.setVisible(false);
        }
        if (menuItemImportExport != null) {
            menuItemImportExport.setVisible(false);
        }
        if (menuItemShare != null) {
            menuItemShare.setVisible(false);
        }
    }

    public void enableTools() {
        mainUIController.enableToolbar();
        menuItemSearch.setVisible(true);
        menuItemImportExport.setVisible(true);
        menuItemShare.setVisible(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared first, so only the follow-up for the latest result survives.
        onRequestPermissionsResultAction = null;
        switch (requestCode) {

            case REQUEST_BACKGROUND_LOCATION:
                return;

            case REQUEST_FINE_LOCATION: {
                // Fine was requested first and coarse second, so a grant of either one is enough
                // to enable location.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    onRequestPermissionsResultAction = OnRequestPermissionsResultAction.ENABLE_LOCATION;
                }
                return;
            }

            case REQUEST_WRITE_EXTERNAL_STORAGE_FOR_TILES_DOWNLOAD: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onRequestPermissionsResultAction = OnRequestPermissionsResultAction.DOWNLOAD_MAP_TILES;
                }
                return;
            }

            case REQUEST_FINE_LOCATION_FOR_NAVIGATION:
                // Matches the fine permission by name rather than by position in the results.
                for (int i = 0; i < permissions.length; i++) {
                    if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onRequestPermissionsResultAction = OnRequestPermissionsResultAction.START_NAVIGATION;
                    }
                }
        }
    }

    public void handleOnRequestPermissionsResultAction() {
        if (onRequestPermissionsResultAction == null)
            return;
        switch (onRequestPermissionsResultAction) {
            // This action does nothing here; it is cleared below like the others.
            case EXPORT_GPX:
                break;
            case ENABLE_LOCATION:
                startLocationUpdates();
                break;
            case DOWNLOAD_MAP_TILES:
                manager.downloadMapTiles(null);
                break;
            case START_NAVIGATION:
                // Navigation starts on the current project's id and its active track.
                getManager().getNavigationManager().attemptNavigation(getManager().getProject().id, getManager().getProject().trackSet.getActiveTrack(getManager()));
                break;
        }
        // Cleared after running, so each stored action runs once.
        onRequestPermissionsResultAction = null;
    }

    public void updateUI() {
        // action bar title
        if (getManager().getProject() != null && getManager().getProject().name != null) {
            setTitle(getManager().getProject().name);
        }
        // toolbar (trash, undo, ...)
        getUIController().updateTopBar();
    }

    @Override
    public MainUIController getUIController() {
        return mainUIController;
    }

    private synchronized void handleIntent(Intent intent) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "onDestroy: handleIntent " + intent);
        // Intents without an action, such as a plain launch, change nothing here.
        if (intent.getAction() == null)
            return;
        if (intent.getAction().equals(Intent.ACTION_SEARCH)) {

            doSearch(intent.getStringExtra(SearchManager.QUERY));

        } else if (intent.getAction().equals(Intent.ACTION_VIEW)) {

            if (intent.getData() == null) {
                // A VIEW intent without data comes from a search suggestion; its extra goes to the
                // details loader.
                getPlace(intent.getStringExtra(SearchManager.EXTRA_DATA_KEY));
            } else {
                // Open geo url
                if (intent.getScheme() != null && intent.getScheme().equals("geo")) {
                    String geoString = intent.getData().getSchemeSpecificPart();
                    // Drops any query such as ?z=10 so only the coordinates are split on commas.
                    if (geoString.indexOf('?') != -1) {
                        geoString = geoString.substring(0, geoString.indexOf('?'));
                    }
                    String[] geoLocUri = geoString.split(",");
                    handleGeoLocString(geoLocUri);
                } else if (intent.getScheme() != null && intent.getScheme().equals("https")) {
                    // deep link URL
                    if (mapIsNull || manager.getProject() == null) {
                        Utils.log(Utils.LOG_TAG, "schedule load DeepLink from handleIntent");
                        importDeepLinkUriOnStart = intent.getData();
                    } else {
                        Utils.log(Utils.LOG_TAG, "start load DeepLink from handleIntent");
                        loadDeepLinkUri(intent.getData());
                    }
                } else {
                    Utils.log(Utils.LOG_TAG, "scheme: " + intent.getScheme());
                    // Any other scheme, such as file or content, is treated as a file to import
                    // without merging.
                    if (mapIsNull || manager.getProject() == null) {
                        importUriOnStart = intent.getData();
                        Utils.log(Utils.LOG_TAG, "schedule doImport from handleIntent: " + importUriOnStart);
                    } else {
                        Utils.log(Utils.LOG_TAG, "start doImport from handleIntent: " + intent.getData());
                        getManager().startImportNotMerging(intent.getData(), "MainActivity.handleIntent");
                    }
                }
            }
        } else if (intent.getAction().equals(INTENT_ACTION_LOAD_PROJECT_LOCAL)) {
            // The -1 default means the extra is missing and becomes null.
            loadLocalProjectIdOnStart = intent.getIntExtra("projectId", -1);
            if (loadLocalProjectIdOnStart == -1) {
                loadLocalProjectIdOnStart = null;
            }
            Utils.log(Utils.LOG_TAG_SPECIAL, "onDestroy: loadLocalProjectIdOnStart = " + loadLocalProjectIdOnStart);
            // Unlike the import branches, this checks only for a map, not for a loaded project.
            if (loadLocalProjectIdOnStart != null && !mapIsNull) {
                Utils.log(Utils.LOG_TAG, "loadProjectById handleIntent");
                manager.loadProjectById(loadLocalProjectIdOnStart);
                loadLocalProjectIdOnStart = null;
            }
        } else if (intent.getAction().equals(INTENT_ACTION_LOAD_NAVIGATION_TRACKSET_FILENAME)) {
            // Same deferral rule as the other imports, but for a fixed file in the app's files
            // directory.
            Uri uri = Uri.fromFile(new File(getFilesDir(), "navigationTrackSet"));
            if (mapIsNull || manager.getProject() == null) {
                Utils.log(Utils.LOG_TAG, "schedule doImport from handleIntent");
                importUriOnStart = uri;
            } else {
                Utils.log(Utils.LOG_TAG, "start doImport from handleIntent");
                getManager().startImportNotMerging(uri, "MainActivity.handleIntent:INTENT_ACTION_LOAD_NAVIGATION_TRACKSET_FILENAME");
            }
        } else if (intent.getAction().equals(INTENT_ACTION_CREATE_OFFLINE_MAP)) {
            // The UI switches to offline map mode at once, while the manager waits for the map.
            createOfflineMapOnStart = intent.getStringExtra("regionName");
            mainUIController.initForCreateOfflineMap();
            if (!mapIsNull) {
                manager.initForCreateOfflineMap(createOfflineMapOnStart);
                createOfflineMapOnStart = null;
            }
        } else if (intent.getAction().equals(INTENT_ACTION_IMPORT_GPX)) {
            if (mapIsNull || manager.getProject() == null) {
                Utils.log(Utils.LOG_TAG, "schedule doImport from handleIntent");
                importUriOnStart = intent.getData();
            } else {
                Utils.log(Utils.LOG_TAG, "start doImport from handleIntent");
                getManager().startImportNotMerging(intent.getData(), "MainActivity.handleIntent:INTENT_ACTION_IMPORT_GPX");
            }
        }
    }

    public void showSnackbar(int resId, int actionResId, View.OnClickListener clickListener) {
        // Indefinite, so it stays on screen until the action is tapped or it is dismissed.
        Snackbar.make(findViewById(R.id.coordinatorLayout), resId, Snackbar.LENGTH_INDEFINITE)
                .setAction(actionResId, clickListener)
                .show();
    }

    /**
     * Follow-up work recorded by onRequestPermissionsResult and run by
     * handleOnRequestPermissionsResultAction.
     */
    protected enum OnRequestPermissionsResultAction {
        ENABLE_LOCATION, EXPORT_GPX, DOWNLOAD_MAP_TILES, START_NAVIGATION
    }

    /**
     * Returns mapIsMoving, which this class only initialises to false.
     */
    public boolean isMapMoving() {
        return mapIsMoving;
    }
}

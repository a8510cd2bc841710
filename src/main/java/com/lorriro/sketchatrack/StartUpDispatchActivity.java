/*
 * Runs the app's startup chain and then hands off to the menu, or straight to a map. The chain
 * begins in onRemoteConfigFinished, this activity's FIRRemoteConfigFinishedListener callback. It
 * runs the app migration and the deprecated offline tiles check. When the show-ads parameter is on
 * it then runs the GDPR flow, and all three GDPR outcomes continue in onGdprOk. That step
 * initializes mobile ads for unpaid users, then resolves a Firebase dynamic link and passes it, if
 * there is one, to startMainActivity. Launcher starts with the start-with-map parameter on go
 * through a project count check; everything else launches MenuActivity through a result launcher
 * whose result finishes this activity.
 */
package com.lorriro.sketchatrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.TaskStackBuilder;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfigFinishedListener;
import com.lorriro.sketchatrack.abtesting.FIRUserProperties;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.BaseUIController;
import com.lorriro.sketchatrack.activities.main.MainActivityGoogleMaps;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.appmigration.AppMigrationManager;
import com.lorriro.sketchatrack.appmigration.DeprecatedOfflineTilesManager;
import com.lorriro.sketchatrack.appmigration.OnAppMigrationFinishedListener;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.firebase.FIRSimpleSharing;
import com.lorriro.sketchatrack.gdpr.GDPRManager;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.OnFinishedListener;
import com.lorriro.sketchatrack.utils.Utils;

public class StartUpDispatchActivity extends BaseActivity implements FIRRemoteConfigFinishedListener, GDPRManager.GdprListener {

    /**
     * Created in onCreate; its check gates the rest of startup after migration, and it also
     * receives onResume and the permission results forwarded from this activity.
     */
    private DeprecatedOfflineTilesManager deprecatedOfflineTilesManager;
    /**
     * Set when the launched menu returns a result; once true, a late remote config callback no
     * longer starts the chain.
     */
    private boolean exited = false;
    /**
     * Set once the remote config callback has started the startup chain.
     */
    private boolean remoteConfigHandled = false;
    /**
     * Built in onCreate with this activity as listener, started only when the show-ads parameter
     * is on, and told about onDestroy.
     */
    private GDPRManager gdprManager;

    //region fields
    private StartUpDispatchManager manager;

    /**
     * Read for PARAM_SHOW_ADS after migration and for PARAM_START_WITH_MAP when choosing where to
     * go.
     */
    private FIRRemoteConfig remoteConfig;
    private AppMigrationManager appMigrationManager;

    /**
     * Cleared in onDestroy, so a startMainActivity call that arrives after that launches nothing.
     */
    private ActivityResultLauncher<Intent> mainLauncher;
    //endregion

    //region activity lifecycle
    @Override
    protected void onResume() {
        super.onResume();
        if (deprecatedOfflineTilesManager != null) {
            deprecatedOfflineTilesManager.onResume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Utils.log(Utils.LOG_TAG_SPECIAL, "StartUp onCreate");

        hackFixGoogleMapsLoadingDelay();

        // The boolean extra resetGdprStatus, false when the intent or the extra is absent, is
        // handed to the GDPRManager constructor.
        boolean resetGdprStatus = false;
        if (getIntent() != null) {
            resetGdprStatus = getIntent().getBooleanExtra("resetGdprStatus", false);
        }
        gdprManager = new GDPRManager(this, this, resetGdprStatus);

        // Registered in onCreate, as the activity result API requires before the activity starts;
        // any result from the menu marks exited and finishes this activity.
        mainLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        exited = true;
                        Utils.log(Utils.LOG_TAG_SPECIAL, "finish startupDispatchActivity");
                        finish();
                    }
                });

        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        deprecatedOfflineTilesManager = new DeprecatedOfflineTilesManager(this);

        // The share path is cleared on its own thread, so onCreate does not wait for it.
        cleanUp();
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        appMigrationManager = new AppMigrationManager(this);
        new FIRUserProperties(this);
        // Created last, so that appMigrationManager, deprecatedOfflineTilesManager and gdprManager
        // already exist whenever its finished callback fires.
        remoteConfig = new FIRRemoteConfig(this);
    }

    /**
     * Builds a Google Maps MapView on a background thread, runs it through onCreate, onPause and
     * onDestroy, and drops it; any exception is swallowed so the warm-up cannot break startup.
     */
    private void hackFixGoogleMapsLoadingDelay() {
        // hack: create and destroy a Google map view once in the background to warm up the maps library
        new Thread("TT.hackFixGoogleMapsLoadingDelay") {
            @Override
            public void run() {
                try {
                    MapView mapView = new MapView(getApplicationContext());
                    mapView.onCreate(null);
                    mapView.onPause();
                    mapView.onDestroy();
                } catch (Exception ignored) {
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gdprManager.onDestroy();
        // Nulling the launcher is what the null check in startMainActivity relies on to skip late
        // launches.
        mainLauncher = null;
    }

    private void dispatch() {
    }

    @Override
    public BaseUIController getUIController() {
        // This activity has no UI controller, so callers always get null.
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes a later startMainActivity copy the action, extras and data
        // of this intent instead of the one that created the activity.
        setIntent(intent);

        // intents carrying a title and a body start the main activity
        if (intent != null && intent.getExtras() != null) {
            // Only when both string extras are present does this go to startMainActivity directly,
            // without waiting for the remote config chain.
            if (intent.getExtras().getString("title") != null && intent.getExtras().getString("body") != null) {
                startMainActivity();
            }
        }
    }
    //endregion

    //region firebase remote config
    @Override
    public void onRemoteConfigFinished() {
        // this callback isn't guaranteed to be called only one time
        if (exited || remoteConfigHandled) {
            return;
        }
        // The flag is set before migrate is called, so a second callback that arrives while
        // migration is still running is dropped too.
        remoteConfigHandled = true;
        // do the migration first, and then handle ad and gdpr stuff
        appMigrationManager.migrate(new OnAppMigrationFinishedListener() {
            @Override
            public void finished() {
                FirebaseCrashlytics.getInstance().log("migration finished");
                // When check returns false, this callback starts nothing further.
                if (deprecatedOfflineTilesManager.check(StartUpDispatchActivity.this)) {
                    try {
                        // An exception from reading the config or starting GDPR is only logged,
                        // and startup does not move on from here.
                        if (remoteConfig.getBoolean(FIRRemoteConfig.PARAM_SHOW_ADS)) {
                            gdprManager.start();
                        } else {
                            handleDynamicLink();
                        }
                    } catch (Exception e) {
                        Utils.log(Utils.LOG_TAG, "error: " + e.getMessage());
                    }
                }
            }
        });
    }
    //endregion

    //region start the main activity
    public void startMainActivity() {
        startMainActivity(null);
    }

    public void startMainActivity(Uri deepLink) {
        // The menu intent copies the action, extras and data of the current intent, so whatever
        // started the app reaches the menu.
        final Intent intent = new Intent(this, MenuActivity.class);
        intent.setAction(getIntent().getAction());
        intent.putExtras(getIntent());
        intent.setData(getIntent().getData());
        Utils.log(Utils.LOG_TAG_SPECIAL, "startup intent: " + getIntent().getAction());
        // A deep link replaces the copied action and data with ACTION_VIEW and the link URI but
        // keeps the copied extras.
        if (deepLink != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(deepLink);
        }

        // only do this, when the app is run from the launcher
        if (deepLink == null && intent.getAction() != null && intent.getAction().equals(Intent.ACTION_MAIN) && remoteConfig.getBoolean(FIRRemoteConfig.PARAM_START_WITH_MAP)) {
            maybeStartWithMap(intent);
        } else {
            // otherwise go to the menu
            if (mainLauncher != null) {
                mainLauncher.launch(intent);
            }
        }
    }

    /**
     * Reads the project count once, then starts the menu intent through TaskStackBuilder, putting
     * a map intent on top when it had to create a first project. This path does not use
     * mainLauncher, so its result callback never finishes this activity.
     */
    private void maybeStartWithMap(Intent intent) {

        // show a map with the default project
        // but when there's no project yet, create a first project

        // init only when needed
        manager = new StartUpDispatchManager(this);

        // The manager is created just above and only on this path, so getManager returns null on
        // every other path.
        LiveData<Integer> projectsCountLiveData = getManager().getStateViewModel().getProjectsCount();

        // Observed with this activity as lifecycle owner, so the callback only fires while the
        // activity is active.
        projectsCountLiveData.observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(final Integer count) {
                // observe only once
                projectsCountLiveData.removeObserver(this);

                // Work is skipped only when the activity is destroyed and not finishing; a
                // destroyed activity that is finishing still goes on.
                if (isDestroyed() && !isFinishing()) {
                    return;
                }

                // With zero projects, a first project named from the first_project_title string is
                // created before anything is started.
                if (count == 0) {
                    // create a first project
                    Project project = new Project();
                    project.name = Utils.getStringFromResource(R.string.first_project_title, StartUpDispatchActivity.this);
                    getManager().createProject(project, new OnFinishedListener() {
                        @Override
                        public void onFinished() {
                            // start the menu with the new project's map on top
                            Intent projectIntent = getStartMainIntent();
                            // The project id is read only once createProject reports it has
                            // finished.
                            projectIntent.putExtra(Constants.PROJECT_ID, project.id);
                            projectIntent.setAction("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL");

                            // The menu sits at the bottom of the stack and the project map on top,
                            // so going back from the map returns to the menu.
                            TaskStackBuilder.create(StartUpDispatchActivity.this).addNextIntent(intent).addNextIntent(projectIntent).startActivities();
                        }
                    });
                } else {
                    // When projects already exist, only the menu intent is started.
                    TaskStackBuilder
                            .create(StartUpDispatchActivity.this)
                            .addNextIntent(intent)
                            .startActivities();
                }
            }
        });
    }

    @Override
    public Manager getManager() {
        // Null until maybeStartWithMap has run.
        return manager;
    }
    //endregion

    //region firebase dynamic links
    private void handleDynamicLink() {
        // Success with a link, success without one, and failure all end in startMainActivity, so a
        // bad link never stalls startup; both listeners are scoped to this activity.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        if (deepLink == null) {
                            startMainActivity();
                        } else {
                            startMainActivity(deepLink);
                        }
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        startMainActivity();
                    }
                });
    }
    //endregion

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so that the offline tiles manager also receives the results of permission
        // requests made through this activity.
        deprecatedOfflineTilesManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public DeprecatedOfflineTilesManager getDeprecatedOfflineTilesManager() {
        return deprecatedOfflineTilesManager;
    }

    private void cleanUp() {
        // Runs on a background thread so that clearing the stored sharing elements does not block
        // onCreate.
        new Thread("TT.StartUpDispatchActivity.cleanUp") {
            @Override
            public void run() {
                // remove all stored firebase simple sharing elements
                new FIRSimpleSharing().clearSharePath(StartUpDispatchActivity.this);
            }
        }.start();
    }

    // region GdprListener implementation
    @Override
    public void onGdprOk() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "onGdprOk");
        // Only unpaid users get MobileAds initialized, and then the dynamic link step waits for
        // its completion callback.
        if (!isPaid()) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "MobileAds.initialize");
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "MobileAds.initialize - finished");
                    // continue initialization
                    handleDynamicLink();
                }
            });
        } else {
            handleDynamicLink();
        }
    }

    @Override
    public void onGdprNotOk() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "onGdprNotOk");
        // A refused consent takes the same path as an accepted one.
        onGdprOk();
    }

    @Override
    public void onGdprInternetError() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "onGdprInternetError");
        // A network error takes the same path too, so every GDPR outcome ends in the dynamic link
        // step.
        onGdprOk();
    }
    //endregion

    private boolean isPaid() {
        // Reads ISPAID from the private PAID preferences file; a missing flag defaults to false
        // and counts as unpaid.
        SharedPreferences settings = getSharedPreferences("PAID", MODE_PRIVATE);
        return settings.getBoolean("ISPAID", false);
    }

    private Intent getStartMainIntent() {
        // The mapProvider preference defaults to mapbox; only the value google selects Google
        // Maps, and any other value falls back to Mapbox.
        String useMapProvider = PreferenceManager.getDefaultSharedPreferences(this).getString("mapProvider", "mapbox");
        switch (useMapProvider) {
            case "mapbox":
                return new Intent(this, MainActivityMapbox.class);
            case "google":
                return new Intent(this, MainActivityGoogleMaps.class);
            default:
                return new Intent(this, MainActivityMapbox.class);
        }
    }
}

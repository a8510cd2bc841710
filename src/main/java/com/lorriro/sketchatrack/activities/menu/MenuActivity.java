/*
 * Menu screen that hosts a NavHostFragment with a bottom navigation bar, and forwards incoming
 * intents to a map activity chosen by the "mapProvider" preference. handleIntent first resumes a
 * running navigation or recording, then dispatches by action, data URI, shared stream or push
 * message extras. The map activity is started through an activity-result launcher, so a cancelled
 * return can trigger an interstitial ad. getManager and getUIController delegate to the first
 * child fragment of the NavHostFragment. The static isOnBackground and fragmentManager fields
 * expose whether the activity is resumed.
 */
package com.lorriro.sketchatrack.activities.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.BaseFragmentInterface;
import com.lorriro.sketchatrack.activities.BaseUIController;
import com.lorriro.sketchatrack.activities.main.MainActivityGoogleMaps;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.ads.InterstitialAdsManager;
import com.lorriro.sketchatrack.firebase.cloudmessaging.FIRCloudMessaging;
import com.lorriro.sketchatrack.iap.google.BillingDataSource;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.RateMeManager;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.recording.RecordingManager;
import com.lorriro.sketchatrack.ui.dialogs.FIRCloudMessageDialogFragment;
import com.lorriro.sketchatrack.updates.UpdateManager;
import com.lorriro.sketchatrack.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.List;

public class MenuActivity extends BaseActivity {

    /**
     * Created in onCreate and driven by onStart/onStop, so it is non-null whenever those callbacks
     * run.
     */
    private UpdateManager updateManager = null;
    private RateMeManager rateMeManager;
    private FIRCloudMessaging firCloudMessaging;

    /**
     * Static and shared across instances: set to false in onResume and true in onPause; false
     * before the first resume.
     */
    public static boolean isOnBackground;
    /**
     * Holds the support FragmentManager only between onResume and onPause, and null otherwise;
     * callers must check for null.
     */
    public static FragmentManager fragmentManager;

    /**
     * Null until registration in onCreate; startMainActivity falls back to plain startActivity
     * while it is null.
     */
    private ActivityResultLauncher<Intent> mainLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        initBase();
        /*
         * Uses Navigation's NavigationUI library to manage interactions with the bottom navigation view.
         */

        Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The cast assumes main_content holds a NavHostFragment; any other fragment, or none,
        // fails here.
        NavController navController = ((NavHostFragment) contentFragment).getNavController();
        BottomNavigationView navViewMenu = findViewById(R.id.bottom_nav);

        // With a reselect listener set, tapping the already selected tab calls only this listener
        // and not the selected listener, so it only logs and does not navigate again.
        navViewMenu.setOnItemReselectedListener(new NavigationBarView.OnItemReselectedListener() {
            @Override
            public void onNavigationItemReselected(@NonNull MenuItem item) {
                Utils.log(Utils.LOG_TAG, "onNavigationItemReselected");
            }
        });
        // Used instead of NavigationUI's own setup so that the offline maps tab can be gated
        // behind the paid version.
        setupWithNavController(navViewMenu, navController);

        updateManager = new UpdateManager(this);
        rateMeManager = new RateMeManager();
        firCloudMessaging = new FIRCloudMessaging(this);

        // savedInstanceState is null only on a fresh creation, so a recreated activity neither
        // prompts for a rating again nor replays its intent.
        if (savedInstanceState == null) {
            rateMeManager.showMaybe(this);
        }

        // Registered in onCreate, before the activity starts, and before handleIntent below, so
        // launches from that call already go through this launcher and report their result.
        mainLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // RESULT_CANCELED is also what an activity returns when it finishes without
                // setting a result, such as on a back press, so that return counts as cancelled.
                if (result.getResultCode() == RESULT_CANCELED) {
                    Utils.log(Utils.LOG_TAG, "coming back to menu -> maybe show interstitial");
                    InterstitialAdsManager.getInstance().maybeShow(MenuActivity.this);
                } else {
                    Utils.log(Utils.LOG_TAG, "coming back to menu -> don't show interstitial");
                }
            }
        });

        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateManager.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        updateManager.onStop();
    }

    @Override
    protected void onResume() {
        // Null while no foreground fragment exists, for example before the NavHostFragment has
        // added its child; the manager resume and the ad preload are then skipped.
        if (getManager() != null) {
            getManager().onResume();
            InterstitialAdsManager.getInstance().maybeLoadAd(MenuActivity.this);
        }
        super.onResume();
        isOnBackground = false;
        fragmentManager = getSupportFragmentManager();
        firCloudMessaging.askNotificationPermission();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnBackground = true;
        fragmentManager = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Utils.log(Utils.LOG_TAG_SPECIAL, "MenuActivity: onDestroy");

        // dispose runs only if a billing instance already exists.
        if (BillingDataSource.getInstanceNullable() != null) {
            BillingDataSource.getInstanceNullable().dispose();
        }
        InterstitialAdsManager.getInstance().reset();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this one instead of the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void setupWithNavController(final BottomNavigationView navigationView, final NavController navController) {

        // Returning false from this listener keeps the current tab selected and skips navigation.
        navigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if(item.getItemId() == R.id.menu_offlinemaps){
                    // Relies on the foreground fragment supplying a manager at the time a tab is
                    // tapped.
                    if(!getManager().isPaidVersion()){
                        showPremiumDialog();
                        return false;
                    }
                }

                return NavigationUI.onNavDestinationSelected(item, navController);
            }
        });

        // The NavController keeps this listener, so a weak reference keeps it from holding the
        // view; once the view is collected, the listener removes itself on the next change.
        final WeakReference<BottomNavigationView> weakReference =
                new WeakReference<>(navigationView);
        navController.addOnDestinationChangedListener(
                new NavController.OnDestinationChangedListener() {
                    @Override
                    public void onDestinationChanged(@NonNull NavController controller,
                                                     @NonNull NavDestination destination, @Nullable Bundle arguments) {
                        BottomNavigationView view = weakReference.get();
                        if (view == null) {
                            navController.removeOnDestinationChangedListener(this);
                            return;
                        }
                        Menu menu = view.getMenu();
                        // Marks each item whose id equals the destination or one of its parent
                        // graphs, so nested screens keep their tab highlighted.
                        for (int h = 0, size = menu.size(); h < size; h++) {
                            MenuItem item = menu.getItem(h);
                            if (matchDestination(destination, item.getItemId())) {
                                item.setChecked(true);
                            }
                        }
                    }
                });
    }

    /**
     * Walks up the parent graphs until an id matches or the root is reached. For example, a
     * destination inside a nested graph whose id equals the item id goes up one level and returns
     * true, while at the root with no match it returns false.
     */
    private boolean matchDestination(@NonNull NavDestination destination,
                                     @IdRes int destinationId) {
        NavDestination currentDestination = destination;
        while (currentDestination.getId() != destinationId
                && currentDestination.getParent() != null) {
            currentDestination = currentDestination.getParent();
        }
        return currentDestination.getId() == destinationId;
    }

    /**
     * Order matters: a running navigation is checked before a running recording, and both are
     * checked before the intent's own action; if either one resumes, the incoming intent is
     * dropped.
     */
    private void handleIntent(Intent intent) {
        // Handle the intent

        //if navigation is started then start the main activity again to resume the navigation
        if(NavigationManager.isNavigationStarted(this)){
            Intent mainIntent = getStartMainIntent();

            SharedPreferences pref = getSharedPreferences("navigation", Context.MODE_PRIVATE);
            // -1 is the default, meaning no project id was stored for the navigation.
            int projectIdOfRunningNavigation = pref.getInt("projectID", -1);

            if(projectIdOfRunningNavigation != -1){
                mainIntent.putExtra("projectId", projectIdOfRunningNavigation);
                mainIntent.setAction("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL");
            }else{
                // Without a stored project id, the map activity is asked to load the navigation by
                // trackset filename.
                mainIntent.setAction("com.lorriro.sketchatrack.action.LOAD_NAVIGATION_TRACKSET_FILENAME");
            }
            startMainActivity(mainIntent);
            return;
        }

        if(RecordingManager.isRecordingStarted(this)){
            Intent mainIntent = getStartMainIntent();

            SharedPreferences pref = getSharedPreferences("recording", Context.MODE_PRIVATE);
            int projectIdOfRunningRecording = pref.getInt("projectID", -1);

            if(projectIdOfRunningRecording != -1){
                mainIntent.putExtra("projectId", projectIdOfRunningRecording);
                mainIntent.setAction("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL");
                startMainActivity(mainIntent);
                return;
            }else{
                // A recording flagged as started but with no project id has its service stopped,
                // and handling then falls through to the intent below.
                RecordingManager.stopService(MenuActivity.this);
            }
        }

        if(intent.getAction() != null) {

            // A map-provider switch reopens the project by id when one is passed; otherwise it
            // views the intent's data URI.
            if (intent.getAction().equals(MainManager.ACTION_SWITCHED_MAP_TYPE)) {
                Intent mainIntent = getStartMainIntent();
                Utils.log(Utils.LOG_TAG, "ACTION_SWITCHED_MAP_TYPE => start main with projectId: " + intent.getIntExtra("projectId", -1));
                int projectId = intent.getIntExtra("projectId", -1);
                if(projectId != -1){
                    mainIntent.putExtra("projectId", projectId);
                    mainIntent.setAction("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL");
                }else{
                    mainIntent.setAction(Intent.ACTION_VIEW);
                    mainIntent.setData(intent.getData());
                }
                startMainActivity(mainIntent);
            } else if (intent.getData() != null) {
                // Any other action that carries a data URI is forwarded unchanged to the map
                // activity, with its action and data copied.
                Intent mainIntent = getStartMainIntent();
                mainIntent.setAction(intent.getAction());
                mainIntent.setData(intent.getData());
                Utils.log(Utils.LOG_TAG_SPECIAL, "MenuActivity: handleIntent: action = " + intent.getAction() + ", data = " + intent.getData() + ", scheme = " + intent.getScheme());

                // This URI is handled by the current fragment's UI controller instead of opening
                // the map. Posted: on a new start (onCreate) the fragment's controller is made only
                // with its view, after onCreate.
                if(intent.getData().toString().equals("touchtrails://app/survey/completed")){
                    getWindow().getDecorView().post(() -> getUIController().handleIntent(intent));
                }else{
                    startMainActivity(mainIntent);
                }
            } else if (intent.getExtras() != null && intent.getExtras().get(Intent.EXTRA_STREAM) != null) {
                Utils.log(Utils.LOG_TAG, "Intent.EXTRA_STREAM = " + intent.getExtras().get(Intent.EXTRA_STREAM));
                Intent mainIntent = getStartMainIntent();
                mainIntent.setAction(Intent.ACTION_VIEW);
                mainIntent.setData((Uri) intent.getExtras().get(Intent.EXTRA_STREAM));
                startMainActivity(mainIntent);
            } else if (intent.getExtras() != null && intent.getExtras().getString("title") != null && intent.getExtras().getString("body") != null) {
                FIRCloudMessageDialogFragment.newInstance(
                        intent.getExtras().getString("title"),
                        intent.getExtras().getString("body"),
                        intent.getExtras().getString("imageUrl"))
                        .show(this);
            }
        }
    }

    /**
     * Picks the map activity from the "mapProvider" preference: "google" opens the Google Maps
     * activity, while "mapbox", a missing key or any other value such as "osm" opens the Mapbox
     * one.
     */
    public Intent getStartMainIntent() {
        String mapProvider = PreferenceManager.getDefaultSharedPreferences(this).getString("mapProvider", "mapbox");
        Intent mainIntent;
        switch (mapProvider) {
            // The default label sits directly above case "mapbox", so unknown values fall through
            // into the Mapbox branch.
            default:
            case "mapbox":
                mainIntent = new Intent(this, MainActivityMapbox.class);
                break;
            case "google":
                mainIntent = new Intent(this, MainActivityGoogleMaps.class);
                break;
        }
        return mainIntent;
    }

    public void startMainActivity(Intent intent) {
        if (mainLauncher != null) {
            mainLauncher.launch(intent);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public Manager getManager() {
        // Returns null when there is no foreground fragment, or when it does not implement
        // BaseFragmentInterface.
        Fragment fragment = getForegroundFragment();
        if (fragment != null && fragment instanceof BaseFragmentInterface) {
            return ((BaseFragmentInterface) fragment).getManager();
        } else {
            return null;
        }
    }

    @Override
    public BaseUIController getUIController() {
        //always return the active fragment
        Fragment foregroundFragment = getForegroundFragment();

        if(foregroundFragment == null){
            return null;
        }
        // Unlike getManager there is no instanceof check here, so a foreground fragment that does
        // not implement BaseFragmentInterface makes this cast throw.
        return ((BaseFragmentInterface) foregroundFragment).getUIController();
    }

    private Fragment getForegroundFragment() {

        // this will always give the NavHostFragment (the fragment that is affected by tab selection)
        Fragment navHostFragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if(navHostFragment == null){
            return null;
        }

        // assumes there is only one fragment in the NavHostFragment; the first one is taken as the foreground fragment
        int fCount = navHostFragment.getChildFragmentManager().getFragments().size();
        if(fCount == 0){
            return null;
        }

        List<Fragment> fragments = navHostFragment.getChildFragmentManager().getFragments();

        return fragments.get(0);
    }

    public FIRCloudMessaging getFirCloudMessaging(){
        return firCloudMessaging;
    }

}

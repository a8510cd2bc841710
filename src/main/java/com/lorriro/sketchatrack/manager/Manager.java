/*
 * Base for the app's activity managers. The constructor builds the shared helpers (analytics,
 * auth, remote config, sync, unit formatting, offers, notifications, rewarded unlock), logs
 * first-run and second-run events and loads the stored paid flag. Premium status combines that
 * persisted flag with the rewarded unlock and is pushed to the subclass's state view model
 * whenever it is set. It also offers preference lookups, connectivity and location-permission
 * checks, a UI-thread runner, and project creation through the view model. Subclasses supply the
 * view model and downgrade handling, and may override the project, actions and GPX getters, which
 * return null here.
 */
package com.lorriro.sketchatrack.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.ads.RewardedUnlockHandler;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.parse.ParseManager;
import com.lorriro.sketchatrack.firebase.FIRAnalytics;
import com.lorriro.sketchatrack.firebase.auth.FIRAuth;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.localnotifications.LocalNotificationManager;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.utils.Utils;

public abstract class Manager {

    public static final String PAID_PREFS = "PAID";
    public static final String PAID_PREFS_KEY = "ISPAID";

    public static final String DRAWN_AT_LEAST_ONE_KEY = "drawnAtLeastOne";
    public static int FREE_PROJECTS_LIMIT = 3;

    private boolean paidVersion = false;
    /**
     * Null until first read from preferences; after that, the cached answer is used unless a
     * forced reload is requested.
     */
    private Boolean secondRun = null;
    private Boolean drawnAtLeastOne = null;
    final String FIRST_RUN_KEY = "firstRun";
    final String SECOND_RUN_KEY = "secondRun";
    protected final String LOGGED_FIRST_DRAWING_KEY = "loggedFirstDrawing";

    protected SharedPreferences prefs;

    protected BaseActivity activity;

    /**
     * Static, so the answer survives later Manager instances in the same process. Rereading
     * preferences would give false, because the first read clears the stored flag.
     */
    private static Boolean firstRun = null;

    private LocalNotificationManager localNotificationManager;

    private ParseManager parseManager;
    private FIRAuth firAuth;
    protected FIRAnalytics firAnalytics;
    private FIRRemoteConfig abConfig;

    private RewardedUnlockHandler rewardedUnlockHandler;

    private UnitFormatter unitFormatter;

    private SpecialOfferManager specialOfferManager;

    public Manager(BaseActivity activity) {
        this.activity = activity;
        firAnalytics = new FIRAnalytics();
        firAuth = new FIRAuth(activity);
        abConfig = new FIRRemoteConfig();
        parseManager = new ParseManager(activity);
        unitFormatter = new UnitFormatter(activity);
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        specialOfferManager = new SpecialOfferManager(activity);
        localNotificationManager = new LocalNotificationManager(activity);
        rewardedUnlockHandler = new RewardedUnlockHandler(activity);

        // On a fresh install the first run logs only firstRun. On the next launch firstRun reads
        // false, secondRun reads true and is logged once, and from then on both read false.
        if (isFirstRun()) firAnalytics.logEvent(FIRST_RUN_KEY, activity);
        if (isSecondRun(true)) firAnalytics.logEvent(SECOND_RUN_KEY, activity);

        SharedPreferences imprefs = activity.getSharedPreferences(PAID_PREFS, Activity.MODE_PRIVATE);
        // getStateViewModel is a subclass method that runs here during construction, before the
        // subclass's own fields are assigned. setPaidVersion therefore forwards the flag only when
        // it returns non-null.
        setPaidVersion(imprefs.getBoolean(PAID_PREFS_KEY, false));
    }

    public void init() {
        rewardedUnlockHandler.init();
    }

    /**
     * Rereads the stored flag on each resume, picking up any change written to the PAID
     * preferences in the meantime.
     */
    public void onResume() {
        SharedPreferences imprefs = activity.getSharedPreferences(PAID_PREFS, Activity.MODE_PRIVATE);
        setPaidVersion(imprefs.getBoolean(PAID_PREFS_KEY, false));
    }

    public void setPaidVersion(boolean paidVersion) {

        SharedPreferences imprefs = activity.getSharedPreferences(PAID_PREFS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = imprefs.edit();
        edit.putBoolean(PAID_PREFS_KEY, paidVersion);
        // commit writes synchronously, so the flag is persisted before the field and the view
        // model change.
        edit.commit();

        this.paidVersion = paidVersion;

        // The view model receives the combined status, so it sees premium while a rewarded unlock
        // is active even if the purchased flag is false.
        if (getStateViewModel() != null) getStateViewModel().setPremium(isPaidVersion());
    }

    public boolean isPaidVersion() {
        return this.paidVersion || rewardedUnlockHandler.isUnlocked();
    }

    protected void setDrawnAtLeastOne() {
        getSpecialOfferManager().setDrawnAtLeastOne();

        // The cache is set before the asynchronous apply, so isDrawnAtLeastOne sees true at once.
        drawnAtLeastOne = true;
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(DRAWN_AT_LEAST_ONE_KEY, drawnAtLeastOne);
        edit.apply();
    }

    public boolean isDrawnAtLeastOne() {
        if (drawnAtLeastOne != null) return drawnAtLeastOne;

        drawnAtLeastOne = prefs.getBoolean(DRAWN_AT_LEAST_ONE_KEY, false);
        return drawnAtLeastOne;
    }

    public FIRAnalytics getFirAnalytics() {
        return firAnalytics;
    }

    /**
     * On the main looper the runnable runs inline; otherwise it is queued on the activity's UI
     * thread and this method returns without waiting.
     */
    public void runOnUIThread(final Runnable runnable) {
        if (isUIThread()) {
            runnable.run();
        } else {
            synchronized (runnable) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Shows the wait view and inserts the project through the view model. The observer below runs
     * on the first emission, and the listener is notified only after that.
     */
    public void createProject(final Project p, final OnFinishedListener listener) {

        activity.showWaitView(R.string.saveprogress);
        p.resetRelations();

        Utils.log("Debug", "insert new project, id = " + p.id);

        final LiveData<Integer> insertLiveData = getStateViewModel().insertProject(p, this);
        final Observer<Integer> observer = new Observer<Integer>() {
            @Override
            public void onChanged(Integer inserted) {
                hideWait();
                Utils.log("Debug", "finished insert new project, id = " + p.id + ", value = " + inserted);

                //update project on server
                getParseManager().pushProjectOrQueue(p);

                if (inserted == -1)
                    activity.showErrorDialog(R.string.error_save);

                // Removing itself makes the observer one-shot, so a later emission of the same
                // LiveData does not push again or call the listener twice.
                insertLiveData.removeObserver(this);
                if (listener != null) listener.onFinished();
            }
        };
        insertLiveData.observe(activity, observer);
    }

    public final LiveData<Boolean> deleteProject(final Project p) {
        return getStateViewModel().deleteProject(p);
    }

    public boolean isUIThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * The preference value "0" imports both kinds, "1" imports tracks only and "2" imports routes
     * only. A missing key counts as "0".
     */
    public boolean isImportTracksFromGPX() {
        return prefs.getString("gpx_trk_rte_import", "0").equals("0") ||
                prefs.getString("gpx_trk_rte_import", "0").equals("1");
    }

    public boolean isImportRoutesFromGPX() {
        return prefs.getString("gpx_trk_rte_import", "0").equals("0") ||
                prefs.getString("gpx_trk_rte_import", "0").equals("2");
    }

    /**
     * From API 23 on, an active network is required with a Wi-Fi, cellular, ethernet or Bluetooth
     * transport; earlier versions rely on isConnected of the active network.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network activeNetwork = connectivityManager.getActiveNetwork();
            if (activeNetwork == null) return false;

            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);

            return capabilities != null && (
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)
            );
        } else {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }
    }

    public ParseManager getParseManager() {
        return parseManager;
    }

    protected void hideWait() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideWaitView();
            }
        });
    }

    public UnitFormatter getUnitFormatter() {
        return unitFormatter;
    }

    public abstract StateViewModel getStateViewModel();

    public abstract void onDowngrade();

    public ActionsManager getActionsManager() {
        return null;
    }

    public Project getProject() {
        return null;
    }

    public SpecialOfferManager getSpecialOfferManager() {
        return specialOfferManager;
    }

    public LocalNotificationManager getLocalNotificationManager() {
        return localNotificationManager;
    }

    public FIRRemoteConfig getAbConfig() {
        return abConfig;
    }

    public GPXManager getGpxManager() {
        return null;
    }

    public boolean isFirstRun() {
        return isFirstRun(false);
    }

    /**
     * Every load also writes false back, so a forced reload after the first read of a fresh
     * install returns false.
     */
    public boolean isFirstRun(boolean forceLoad) {

        if (firstRun != null && !forceLoad) return firstRun.booleanValue();

        SharedPreferences prefs = activity.getSharedPreferences("LAST_RUN_STATE", Activity.MODE_PRIVATE);
        firstRun = prefs.getBoolean(FIRST_RUN_KEY, true);
        prefs.edit().putBoolean(FIRST_RUN_KEY, false).apply();
        return firstRun.booleanValue();
    }

    /**
     * Always false during the first run; otherwise the stored flag starts as true and is cleared
     * by its first read.
     */
    public boolean isSecondRun(boolean forceLoad) {

        if (secondRun != null && !forceLoad) return secondRun.booleanValue();

        if (isFirstRun()) {
            secondRun = false;
        } else {

            SharedPreferences prefs = activity.getSharedPreferences("LAST_RUN_STATE", Activity.MODE_PRIVATE);
            secondRun = prefs.getBoolean(SECOND_RUN_KEY, true);
            prefs.edit().putBoolean(SECOND_RUN_KEY, false).apply();

        }
        return secondRun.booleanValue();
    }

    /**
     * With fine set, only the fine permission counts; otherwise either the fine or the coarse
     * permission is enough.
     */
    public boolean isLocationPermissionGranted(boolean fine) {

        if (fine) {
            return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
        } else {
            return (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) ||
                    (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED);
        }
    }

    public RewardedUnlockHandler getRewardedUnlockHandler() {
        return rewardedUnlockHandler;
    }
}

/*
 * Starts and stops the recording foreground service from the main activity. A start needs a known
 * user location and, when snap to road is on, the draw-over-other-apps permission.
 * attemptRecording waits up to five seconds on a background thread for a location fed in through
 * setUserLocation. It then checks whether the service already runs, reads the snap-to-road switch,
 * and either asks for the overlay permission or saves the project id, colour and snap setting to
 * shared preferences and starts the service. The permission screen's result re-enters
 * attemptRecording with the stored project id, and the receiver registered in the constructor must
 * be released through onDestroy.
 */
package com.lorriro.sketchatrack.recording;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.recording.service.RecordingService;
import com.lorriro.sketchatrack.ui.RecordingUI;
import com.lorriro.sketchatrack.ui.dialogs.RecordingSnapToRoadPermissionDialogFragment;
import com.lorriro.sketchatrack.utils.LifecycleAwareHandler;
import com.lorriro.sketchatrack.utils.Utils;

public class RecordingManager {

    /**
     * Milliseconds the background thread keeps checking for a first location before it gives up
     * and shows the no-location dialog.
     */
    private final long WAIT_FOR_LOCATION_TIME = 5000;

    private MainActivity activity;

    public final static String PREFS_KEY_COLOR = "color";
    public final static String PREFS_KEY_SNAP_TO_ROAD = "snapToRoad";
    /**
     * Keys that savePrefs writes into the preferences file named by PREFS_KEY.
     */
    public final static String PREFS_KEY_PROJECT_ID = "projectID";

    public final static String ACTION_STOP_RECORDING_SERVICE = "com.lorriro.sketchatrack.ACTION_STOP_RECORDING_SERVICE";

    private SharedPreferences prefs;
    private RecordingReceiverUI recordingReceiverUI;
    private RecordingUI recordingUI;

    private RecordingStateViewModel recordingStateViewModel;

    public final static String PREFS_KEY = "recording";

    /**
     * Registered in the constructor because registerForActivityResult has to be called before the
     * activity reaches the STARTED state.
     */
    private ActivityResultLauncher<Intent> requestAlertWindowPermissionLauncher;

    /**
     * Both fields are stored by attemptRecordingWithLocationAvailable so the permission dialog
     * callbacks and the launcher result can reuse them; projectId stays -1 until the first
     * attempt.
     */
    private boolean snapToRoadEnabled = false;
    private int projectId = -1;

    public RecordingManager(MainActivity activity) {
        this.activity = activity;

        // registerForActivityResult
        requestAlertWindowPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Retries whether or not the permission was granted. If the snap switch is
                        // still on and the overlay permission is still missing, the retry shows
                        // the permission dialog again.
                        new LifecycleAwareHandler(activity).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // projectId here is the field stored before the permission
                                    // request, since the constructor has no such parameter.
                                    attemptRecording(projectId);
                                }
                            }
                        }, 500);
                    }
                });

        prefs = activity.getSharedPreferences(PREFS_KEY, Context.MODE_PRIVATE);
        // Scoped to the activity, so the stored location is shared with other activity-scoped
        // users of this view model and survives configuration changes.
        recordingStateViewModel = new ViewModelProvider(activity).get(RecordingStateViewModel.class);
        recordingReceiverUI = new RecordingReceiverUI(this);
        recordingUI = new RecordingUI(activity);
        // Listens only for the initialization-finished action; onDestroy must unregister it.
        registerBroadcastReceiver();
    }

    public void onDestroy() {
        unregisterBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorriro.sketchatrack.ACTION_RECORDING_INITIALIZATION_FINISHED");
        activity.registerReceiver(recordingReceiverUI, filter);
    }

    private void unregisterBroadcastReceiver() {
        activity.unregisterReceiver(recordingReceiverUI);
    }

    public void setUserLocation(Location lastLocation) {
        recordingStateViewModel.setUserLocation(lastLocation);
    }

    /**
     * A null location sends the request through the timed wait first; otherwise it goes straight
     * to the permission check and start.
     */
    public void attemptRecording(int projectId) {
        if (recordingStateViewModel.getUserLocation() == null) {
            // user location is not yet available, trying again for a few seconds
            attemptRecordingNoLocationAvailable(projectId);
        } else {
            attemptRecordingWithLocationAvailable(projectId);
        }
    }

    private void attemptRecordingNoLocationAvailable(final int projectId) {
        // The wait view stays up until the UI-thread block below hides it, whichever way the wait
        // ends.
        activity.showWaitView(R.string.navigationprogress);

        new Thread("TT.attemptRecordingNoLocationAvailable") {
            @Override
            public void run() {
                long starttime = System.currentTimeMillis();
                int oldWaitTime = -1;
                // Checks continuously, with no sleep, until a location appears or 5000 ms pass.
                while (System.currentTimeMillis() < starttime + WAIT_FOR_LOCATION_TIME) {
                    if (recordingStateViewModel.getUserLocation() != null) {
                        break;
                    }

                    // Whole seconds elapsed; logging only on a change gives one line per second.
                    // For example, 1999 ms gives 1 and 2000 ms gives 2, so the lines run from 0s
                    // to 4s.
                    int currentWaitTime = (int) ((System.currentTimeMillis() - starttime) / 1000);
                    if (currentWaitTime != oldWaitTime) {
                        Utils.log(Utils.LOG_TAG, "wait for location: " + currentWaitTime + "s");
                    }
                    oldWaitTime = currentWaitTime;
                }

                // Views and dialogs must be touched on the UI thread. The location is checked
                // again because the loop also ends on timeout.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideWaitView();

                        if (recordingStateViewModel.getUserLocation() != null) {
                            attemptRecordingWithLocationAvailable(projectId);
                        } else {
                            // user location still not available
                            recordingUI.showNoLocationDialog();
                        }
                    }
                });
            }
        }.start();
    }

    private void attemptRecordingWithLocationAvailable(int projectId) {
        // If the service already runs, the request is dropped without any dialog.
        if (isRecordingStarted(activity)) return;

        // Unboxing requires the LiveData to hold a non-null value, or this line throws.
        snapToRoadEnabled = activity.getUIController().getMainUIViewModel().getSnapToRoadActive().getValue();
        this.projectId = projectId;

        if (needsAlertWindowPermissionRequest()) {
            requestAlertWindowPermission();
        } else {
            startRecording(projectId);
        }
    }

    /**
     * True only when snap to road is on, the device runs API 23 or later, and the overlay
     * permission is not yet granted.
     */
    private boolean needsAlertWindowPermissionRequest() {
        if (snapToRoadEnabled == false) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;

        return !Settings.canDrawOverlays(activity);
    }

    private void requestAlertWindowPermission() {
        RecordingSnapToRoadPermissionDialogFragment dialog = new RecordingSnapToRoadPermissionDialogFragment();

        dialog.show(new RecordingSnapToRoadPermissionDialogFragment.RecordingSnapToRoadPermissionListener() {
            @Override
            public void onPositiveButton() {
                // request permission
                Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
                // The settings screen is opened for this package, and its result goes to the
                // callback registered in the constructor.
                requestAlertWindowPermissionLauncher.launch(myIntent);
            }

            @Override
            public void onNegativeButton() {
                // continue without snap to road
                snapToRoadEnabled = false;
                // Records without snap to road, and savePrefs stores false for it.
                startRecording(projectId);
            }

            // Closes the dialog without recording.
            @Override
            public void onNeutralButton() {
                // do nothing
            }
        });
    }

    private void startRecording(int projectId) {
        Utils.log(Utils.LOG_TAG, "startRecording");

        activity.getManager().getFirAnalytics().logEvent("startRecording", activity);

        activity.showWaitView(R.string.navigationprogress);

        // apply() updates the in-memory preferences at once and writes them to disk
        // asynchronously.
        savePrefs(projectId);

        setupForRecording();

        // The wait view shown above stays up until onInitializationFinished hides it.
        new Thread("TT.startRecording") {
            public void run() {
                Intent serviceIntent = new Intent(activity, RecordingService.class);
                ContextCompat.startForegroundService(activity, serviceIntent);
            }
        }.start();
    }

    public void setupForRecording() {
        recordingUI.updateButtons();
    }

    /**
     * stopService does nothing if the service is not running, and the buttons are refreshed either
     * way.
     */
    public void stopRecording() {
        stopService(activity);
        recordingUI.updateButtons();
    }

    private void savePrefs(int projectId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREFS_KEY_PROJECT_ID, projectId);
        editor.putInt(PREFS_KEY_COLOR, activity.getManager().getActiveColor().getValue());
        editor.putBoolean(PREFS_KEY_SNAP_TO_ROAD, snapToRoadEnabled);
        editor.apply();
    }

    /**
     * Returns true when the back press is consumed by showing the stop dialog, and false to let
     * the activity handle it.
     */
    public boolean onBackPressed() {
        if (isRecordingStarted(activity)) {
            recordingUI.showReallyStopDialog();
            return true;    // back press handled by the stop dialog
        }

        return false;
    }

    /**
     * Checks whether the recording service is currently running
     */
    public static boolean isRecordingStarted(Context context) {
        // check if the background service is running
        final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Passing Integer.MAX_VALUE puts no limit on the list, and the match is made on the
        // service's class name.
        for (final ActivityManager.RunningServiceInfo serviceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RecordingService.class.getName().equals(serviceInfo.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static void stopService(final Context context) {
        if (!isRecordingStarted(context)) return;

        final Intent stopIntent = new Intent(context, RecordingService.class);
        context.stopService(stopIntent);
    }

    /**
     * Hides the wait view that startRecording left showing.
     */
    public void onInitializationFinished() {
        activity.hideWaitView();
    }
}

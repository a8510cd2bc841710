/*
 * Runs an in-app flexible update through the Play Core update API, paced by the host activity's
 * start and stop. onStart creates the manager, registers this object for install-state callbacks
 * and requests update info. If an update has been available for at least DAYS_FOR_FLEXIBLE_UPDATE
 * days and flexible updates are allowed, it starts the flow; if a download already finished, it
 * offers to install. onStateUpdate shows the same install prompt for downloads that finish later,
 * and unregisters once the update is installed. onStop removes the listener that onStart
 * registered, so the two calls come in pairs.
 */
package com.lorriro.sketchatrack.updates;

import android.content.IntentSender;

import androidx.annotation.Nullable;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class UpdateManager implements InstallStateUpdatedListener {

    private BaseActivity activity;
    /**
     * Created in onStart and null before then, which is why onStop, the snackbar action and
     * onStateUpdate check it.
     */
    private @Nullable AppUpdateManager appUpdateManager;

    /**
     * Minimum days the installed version must be stale before the flexible flow is offered: a
     * staleness of 1 does nothing, and 2 or more starts the flow.
     */
    private final int DAYS_FOR_FLEXIBLE_UPDATE = 2;

    public UpdateManager(BaseActivity activity) {
        this.activity = activity;
    }

    public void onStart() {
        // Each onStart makes a fresh manager, and onStop unregisters it.
        appUpdateManager = AppUpdateManagerFactory.create(activity);
        appUpdateManager.registerListener(this);

        // Checks that the platform will allow the specified type of update.
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // The null test must come before the comparison, because unboxing a null staleness
            // Integer in the >= would throw.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.clientVersionStalenessDays() != null
                    && appUpdateInfo.clientVersionStalenessDays() >= DAYS_FOR_FLEXIBLE_UPDATE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // Reached when no new update qualifies; a download finished earlier still waits
                // for the user to confirm the install.
                popupSnackbarForCompleteUpdate();
            }
        });
    }

    public void onStop() {
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }

    /**
     * Only called from onStart's success callback, after appUpdateManager has been assigned.
     */
    private void startFlexibleUpdate(AppUpdateInfo appUpdateInfo) {
        try {
            // REQUEST_APP_UPDATE is the request code the activity receives with the result of this
            // flow.
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, activity, MainActivity.REQUEST_APP_UPDATE);
        } catch (IntentSender.SendIntentException e) {
            // The exception is only printed, so no update flow starts and the user sees nothing.
            e.printStackTrace();
        }
    }

    /* Displays the snackbar notification and call to action. */
    private void popupSnackbarForCompleteUpdate() {
        // Needs a view with id coordinatorLayout in the activity's layout; the indefinite length
        // keeps the prompt up until the user acts on it or it is dismissed.
        Snackbar snackbar = Snackbar.make(activity.findViewById(R.id.coordinatorLayout), R.string.update_complete_msg, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.update_complete_btn, view -> {
            if (appUpdateManager != null) {
                // completeUpdate installs the downloaded update, which restarts the app.
                appUpdateManager.completeUpdate();
            }
        });
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.updateBtnColor));
        snackbar.show();
    }

    /**
     * Checks if the update has been downloaded, and if so prompts the user to install it.
     * @param installState current state of the update
     */
    @Override
    public void onStateUpdate(InstallState installState) {
        // A download can finish while the activity is running, so the prompt is shown here as well
        // as from onStart; an installed update unregisters the listener, and any other status is
        // only logged.
        if (installState.installStatus() == InstallStatus.DOWNLOADED ){
            popupSnackbarForCompleteUpdate();
        } else if (installState.installStatus() == InstallStatus.INSTALLED){
            if (appUpdateManager != null){
                appUpdateManager.unregisterListener(this);
            }
        } else {
            Utils.log(Utils.LOG_TAG, "InstallStateUpdatedListener: state: " + installState.installStatus());
        }
    }
}

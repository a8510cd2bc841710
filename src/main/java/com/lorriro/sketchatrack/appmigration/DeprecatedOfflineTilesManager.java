/*
 * Decides at startup whether deprecated offline tiles must be removed before the main activity
 * starts. check passes when no such tiles exist or the mapboxActive flag is already stored, and
 * otherwise begins the opt-in. optInMapbox needs the external storage write permission and asks
 * for it with request code 9. onRequestPermissionsResult and onResume then retry the opt-in, and
 * after a denial the retry skips the permission. Once it proceeds it deletes all tile downloads,
 * stores the flag and starts the main activity.
 */
package com.lorriro.sketchatrack.appmigration;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.tiles.download.TilesDownloadService;
import com.lorriro.sketchatrack.utils.Utils;

public class DeprecatedOfflineTilesManager {
    private final String APP_MIGRATION_MAPBOX_ACTIVE = "mapboxActive";
    private StartUpDispatchActivity activity;
    /**
     * Set by either permission answer so the next onResume calls optInMapbox again.
     */
    private boolean doOptInMapboxOnResume = false;
    /**
     * Set on denial so optInMapbox goes ahead without the permission.
     */
    private boolean ignorePermission = false;

    public DeprecatedOfflineTilesManager(StartUpDispatchActivity activity) {
        this.activity = activity;

    }

    public void onResume() {
        if (doOptInMapboxOnResume) {
            optInMapbox();
        }
    }

    /**
     * check is deprecated tiles available or not
     */
    public boolean check(Context context) {
        // global option to enable mapbox (after storage permission for deleting old offline storage at request)
        SharedPreferences appMigrationPrefs = activity.getSharedPreferences(AppMigrationManager.APP_MIGRATION, Context.MODE_PRIVATE);
        boolean mapboxActive = appMigrationPrefs
                .getBoolean(APP_MIGRATION_MAPBOX_ACTIVE, false);

        // Returns false when the opt-in has been started here, which may already have launched the
        // main activity; true when no opt-in is needed.
        if (TilesDownloadService.isDeprecatedTilesAvailable() && !mapboxActive) {
            Utils.log(Utils.LOG_TAG, "deprecated offline tiles available");

            optInMapbox();
            return false;
        } else {
            return true;
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {

        switch (requestCode) {
            // 9 is the request code passed by optInMapbox.
            case 9: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    doOptInMapboxOnResume = true;

                } else {
                    doOptInMapboxOnResume = true;
                    ignorePermission = true;
                }
                return;
            }
        }
    }

    public void optInMapbox() {
        // Without the permission and before any denial, this only sends the request, on API 23 and
        // above; the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(activity, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && !ignorePermission) {
            // Ask for permission
            if (Build.VERSION.SDK_INT >= 23)
                activity.requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 9);

        } else {

            Utils.log(Utils.LOG_TAG, "mapbox optin");
            // stop all downloads and delete them
            TilesDownloadService.deleteAll();

            // global option to enable mapbox
            SharedPreferences appMigrationPrefs = activity.getSharedPreferences(AppMigrationManager.APP_MIGRATION, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = appMigrationPrefs.edit();
            editor.putBoolean(APP_MIGRATION_MAPBOX_ACTIVE, true);
            // apply writes the flag asynchronously; check reads it on later starts so the opt-in
            // is not repeated.
            editor.apply();

            // start main activity
            activity.startMainActivity();
        }
    }

    /**
     * Starts the main activity without deleting tiles or storing the flag, so check will begin the
     * opt-in again on the next start.
     */
    public void continueWithDeprecated() {
        Utils.log(Utils.LOG_TAG, "continue with deprecated");
        activity.startMainActivity();
    }
}

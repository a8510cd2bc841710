package com.lorriro.sketchatrack.firebase.cloudmessaging;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.ui.dialogs.FIRCloudMessagingPermissionDialogFragment;
import com.lorriro.sketchatrack.utils.Utils;

/**
 * Asks for the notification permission that push messages need (Android 13 and later). Must be
 * created in MenuActivity.onCreate, because it registers the permission launcher.
 */
public class FIRCloudMessaging {
    private MenuActivity activity;
    private ActivityResultLauncher<String> requestPermissionLauncher;
    /**
     * The permission is asked at most once per menu activity, so a refusal doesn't bring the
     * request back on every resume.
     */
    private boolean asked = false;

    public FIRCloudMessaging(MenuActivity activity) {
        this.activity = activity;
        requestPermissionLauncher = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean isGranted) {
                        Utils.log(Utils.LOG_TAG, "notification permission granted: " + isGranted);
                    }
                });
    }

    public void askNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || asked) {
            return;
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            return;
        }
        asked = true;
        if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
            // explain first; its OK button calls launchPermissionRequest
            FIRCloudMessagingPermissionDialogFragment.newInstance().show();
        } else {
            launchPermissionRequest();
        }
    }

    public void launchPermissionRequest() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }
}

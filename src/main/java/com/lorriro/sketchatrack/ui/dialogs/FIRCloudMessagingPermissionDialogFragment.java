/*
 * Asks the user whether to allow cloud messaging notifications, and on agreement hands off to the
 * menu activity's messaging helper to launch the permission request. Showing goes through the menu
 * activity's static fragment manager and is skipped while its background flag is set. The showing
 * flag is cleared on every way out: either button or cancelling.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;

public class FIRCloudMessagingPermissionDialogFragment extends BaseMainActivityDialogFragment {

    private boolean showing = false;

    public static FIRCloudMessagingPermissionDialogFragment newInstance() {
        return new FIRCloudMessagingPermissionDialogFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        showing = false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.fcm_permission_request_title);
        builder.setMessage(R.string.fcm_permission_request_msg);

        builder.setPositiveButton(R.string.fcm_permission_request_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The request is launched only when the host is the menu activity; from any other
                // activity the button just closes the dialog.
                if(getActivity() instanceof MenuActivity) {
                    ((MenuActivity) getActivity()).getFirCloudMessaging().launchPermissionRequest();
                }
                showing = false;
            }
        });

        builder.setNegativeButton(R.string.fcm_permission_request_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                showing = false;
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void show() {
        show("FIRCloudMessagingPermissionDialogFragment");
    }

    /**
     * Overrides the inherited show so it uses the menu activity's static fragment manager. When
     * the static background flag is set nothing is shown, and nothing queues the dialog for later.
     */
    @Override
    protected void show(String tag) {
        if (!MenuActivity.isOnBackground) {
            show(MenuActivity.fragmentManager, tag);
        }
    }
}

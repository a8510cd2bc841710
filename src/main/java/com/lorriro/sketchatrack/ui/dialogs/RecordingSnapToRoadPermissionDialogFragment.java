/*
 * Asks whether to snap the recording to roads and passes the answer to a listener with three
 * methods. The caller hands a listener to show(listener), which stores it and then shows the
 * dialog with a fixed tag through the base class. onCreateDialog builds a Material alert with yes,
 * no and cancel buttons. Each button clears the showing flag and calls the matching listener
 * method. Closing the dialog without a button goes through onCancel, which clears the flag but
 * calls no listener method.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;

public class RecordingSnapToRoadPermissionDialogFragment extends BaseMainActivityDialogFragment {

    private boolean showing = false;
    /**
     * Null until show(listener) sets it; every button checks for null first, so a dialog without a
     * listener still closes without error.
     */
    private RecordingSnapToRoadPermissionListener listener;

    public static RecordingSnapToRoadPermissionDialogFragment newInstance() {
        return new RecordingSnapToRoadPermissionDialogFragment();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);

        showing = false;
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.recording_snaptoroad_permission_title);
        builder.setMessage(R.string.recording_snaptoroad_permission_msg);

        builder.setPositiveButton(R.string.recording_snaptoroad_permission_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            showing = false;
            if (listener != null) listener.onPositiveButton();
            }
        });

        builder.setNegativeButton(R.string.recording_snaptoroad_permission_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            showing = false;
            if (listener != null) listener.onNegativeButton();
            }
        });

        // The neutral button is a third, separate answer with its own callback; it is not the same
        // as cancelling, which reports nothing.
        builder.setNeutralButton(R.string.recording_snaptoroad_permission_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            showing = false;
            if (listener != null) listener.onNeutralButton();
            }
        });

        return builder.create();
    }

    /**
     * The listener is not kept when the fragment is re-created, so it has to be supplied through
     * this method before the dialog is shown; a re-created dialog's buttons report nothing.
     */
    public void show(RecordingSnapToRoadPermissionListener listener) {
        this.listener = listener;
        show("ImportMergeDialogFagment");
    }


    /**
     * One of these methods runs per button press. A back press or an outside touch ends in
     * onCancel, which calls none of them.
     */
    public interface RecordingSnapToRoadPermissionListener {
        void onPositiveButton();

        void onNegativeButton();

        void onNeutralButton();

    }
}

/*
 * Asks for confirmation before the current recording is stopped. The positive button goes through
 * the host MainActivity's manager to the recording manager and stops the recording. The negative
 * button only closes the dialog, and so does cancelling, which ends in onCancel. All three paths
 * clear the showing flag.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;

public class StopRecordingDialogFragment extends BaseMainActivityDialogFragment {

    private boolean showing = false;

    public static StopRecordingDialogFragment newInstance() {
        return new StopRecordingDialogFragment();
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
        builder.setTitle(R.string.recording_stop_title);
        builder.setMessage(R.string.recording_stop_msg);

        // getActivity() is cast to MainActivity, so this dialog must be hosted by that activity,
        // or the click throws ClassCastException.
        builder.setPositiveButton(R.string.recording_stop_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((MainActivity) getActivity()).getManager().getRecordingManager().stopRecording();
                showing = false;
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showing = false;
            }
        });

        return builder.create();
    }

    /**
     * Passes a fixed tag to the base class's show, so callers need no tag of their own.
     */
    public void show() {
        show("ImportMergeDialogFagment");
    }
}

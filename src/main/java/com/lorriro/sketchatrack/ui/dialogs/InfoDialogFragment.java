/*
 * Shows an informational message identified by one of the INFO_ID constants, optionally with a
 * don't-show-again checkbox, and tells a listener when the user has acknowledged it. showMaybe
 * skips the dialog when a stored per-id flag is set or a show is already pending, but the listener
 * still fires, so callers can continue the same flow either way. The checkbox writes that per-id
 * flag to the INFO_DIALOGS preferences, and pressing OK clears the pending state. Title and
 * message are string resource ids kept in the arguments bundle.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;

public class InfoDialogFragment extends BaseMainActivityDialogFragment {

    /**
     * The ids are used to build the preference key, so each value must stay unique and unchanged,
     * or stored suppressions would attach to a different message.
     */
    public static final int INFO_ID_GPX_ERROR = 0;
    public static final int INFO_ID_OFFLINEMAPS_DEPRECATED = 2;
    public static final int INFO_ID_OFFLINEMAPS = 3;
    public static final int INFO_ID_PREDEROUTES_DISCLAIMER = 4;
    public static final int INFO_ID_SNAP_TO_ROAD_NOT_POSSIBLE = 5;
    public static final int INFO_ID_NAVIGATION_DISCLAIMER = 6;
    public static final int INFO_ID_NAVIGATION_NO_LOCATION = 7;
    public static final int INFO_ID_WAYPOINTS_NO_LOCATION = 8;

    /**
     * Called once the message is dealt with: on OK, or at once when showMaybe decides not to show.
     */
    public interface AcknowledgeListener {
        void onAcknowledge();
    }

    int title;
    int message;
    boolean showCheckBox;

    /**
     * Set by showMaybe and cleared on OK, so repeated showMaybe calls while the dialog is up do
     * not stack dialogs.
     */
    private boolean isShowCalled = false;

    int infoId;

    public static InfoDialogFragment newInstance(int title, int message, int infoId, boolean showCheckBox) {
        InfoDialogFragment frag = new InfoDialogFragment();
        // Also stored on the field because showMaybe reads infoId before the dialog is created.
        frag.infoId = infoId;
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("infoId", infoId);
        args.putBoolean("showCheckBox", showCheckBox);
        frag.setArguments(args);
        return frag;
    }

    private AcknowledgeListener listener;

    public void setAcknowledgeListener(AcknowledgeListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Read back from the arguments so the values are restored after the fragment is recreated.
        title = getArguments().getInt("title");
        message = getArguments().getInt("message");
        showCheckBox = getArguments().getBoolean("showCheckBox");
        final int infoId = getArguments().getInt("infoId");

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(title);
        builder.setMessage(message);

        if (showCheckBox) {
            final View checkBoxLayout = getActivity().getLayoutInflater().inflate(R.layout.dontshowagain, null);
            builder.setView(checkBoxLayout);
            final CheckBox dontShowAgain = checkBoxLayout.findViewById(R.id.dontshowagain);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (dontShowAgain.isChecked()) {
                        SharedPreferences sharedPreferences = getSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The key is built from the id: INFO_ID_SNAP_TO_ROAD_NOT_POSSIBLE gives
                        // DONT_ASK_AGAIN_5, which is what showMaybe checks.
                        editor.putBoolean("DONT_ASK_AGAIN_" + infoId, true);
                        editor.commit();
                    }
                    isShowCalled = false;
                    if (listener != null) {
                        listener.onAcknowledge();
                    }
                }
            });
        } else {
            // Without the checkbox nothing is stored, so the message appears again on the next
            // showMaybe.
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    isShowCalled = false;
                    if (listener != null) {
                        listener.onAcknowledge();
                    }
                }
            });
        }

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public boolean showMaybe(FragmentActivity activity) {
        SharedPreferences sharedPreferences = getSharedPreferences(activity);

        // Either condition suppresses the dialog; the listener is still notified, and false tells
        // the caller nothing was shown.
        if (sharedPreferences.getBoolean("DONT_ASK_AGAIN_" + infoId, false) || isShowCalled) {
            if (listener != null) {
                listener.onAcknowledge();
            }
            return false;
        }

        // Marked before show, so a second call made before OK is treated as already shown.
        isShowCalled = true;
        show();
        return true;
    }

    SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }

    public void show() {
        show("InfoDialogFagment");
    }
}

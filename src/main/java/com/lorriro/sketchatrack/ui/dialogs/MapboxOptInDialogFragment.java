/*
 * Asks at startup whether to opt in to Mapbox and passes the answer to the start-up activity's
 * deprecated offline tiles manager. Yes calls optInMapbox, while No and cancelling both call
 * continueWithDeprecated, so every exit other than Yes continues with the deprecated tiles. The
 * host must be StartUpDispatchActivity for the casts to work.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class MapboxOptInDialogFragment extends DialogFragment {

    private boolean showing = false;

    public static MapboxOptInDialogFragment newInstance() {
        return new MapboxOptInDialogFragment();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling, by back press or touching outside, counts as a refusal so that start-up
        // still proceeds.
        super.onCancel(dialog);
        showing = false;
        ((StartUpDispatchActivity)getActivity()).getDeprecatedOfflineTilesManager().continueWithDeprecated();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.optin_mapbox_title);
        //noinspection deprecation
        builder.setMessage(Html.fromHtml(Utils.getStringFromResource(R.string.optin_mapbox_msg, getActivity())));

        builder.setPositiveButton(R.string.optin_mapbox_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showing = false;
                ((StartUpDispatchActivity)getActivity()).getDeprecatedOfflineTilesManager().optInMapbox();
            }
        });

        builder.setNegativeButton(R.string.optin_mapbox_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showing = false;
                ((StartUpDispatchActivity)getActivity()).getDeprecatedOfflineTilesManager().continueWithDeprecated();
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

}

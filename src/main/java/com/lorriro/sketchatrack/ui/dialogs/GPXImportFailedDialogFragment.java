/*
 * Tells the user a GPX file could not be imported and offers to email that file to the contact
 * address. The file's Uri goes through the arguments as a string so it survives recreation, and it
 * is parsed back when the dialog is built. Showing relies on the inherited tag-based show.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

public class GPXImportFailedDialogFragment extends BaseMainActivityDialogFragment {

    public static GPXImportFailedDialogFragment newInstance(Uri fileUri) {
        GPXImportFailedDialogFragment frag = new GPXImportFailedDialogFragment();
        Bundle args = new Bundle();
        // The Bundle stores the Uri as text, so fileUri must not be null here.
        args.putString("fileUri", fileUri.toString());
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.gpximportfailed_title);
        builder.setMessage(R.string.gpximportfailed_msg);

        final Uri fileUri = Uri.parse(getArguments().getString("fileUri"));

        builder.setPositiveButton(R.string.gpximportfailed_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ArrayList<Uri> attachments = new ArrayList<>();
                attachments.add(fileUri);
                // Sends to the contact address with a fixed subject, an empty body and the failed
                // file as the only attachment.
                Utils.sendEmail(getActivity(),
                        Utils.getStringFromResource(R.string.contact_email, getActivity()),
                        Utils.getStringFromResource(R.string.gpximportfailed_subject, getActivity()),
                        "",
                        attachments);
            }
        });

        // The empty listener only provides the cancel button; the dialog dismisses itself on
        // click.
        builder.setNegativeButton(R.string.gpximportfailed_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void show() {
        show("GPXImportFailedDialogFragment");
    }
}

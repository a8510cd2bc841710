/*
 * Asks whether an imported file should be merged, then starts the matching import through the main
 * activity's manager. The file Uri is carried as a string in the arguments. Each of the three
 * buttons, as well as cancelling, resets the showing flag. The host activity must be MainActivity,
 * because both action buttons cast to it.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;

public class ImportMergeDialogFragment extends BaseMainActivityDialogFragment {

    private boolean showing = false;

    public static ImportMergeDialogFragment newInstance(Uri fileUri) {
        ImportMergeDialogFragment frag = new ImportMergeDialogFragment();
        Bundle args = new Bundle();
        args.putString("fileUri", fileUri.toString());
        frag.setArguments(args);
        return frag;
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

        builder.setTitle(R.string.importmerge_title);
        builder.setMessage(R.string.importmerge_msg);

        final Uri fileUri = Uri.parse(getArguments().getString("fileUri"));

        // Yes imports directly with the merge argument set to true and passes a caller label
        // naming this button.
        builder.setPositiveButton(R.string.importmerge_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 ((MainActivity) getActivity()).getManager().getGpxManager().doImport(fileUri, ((MainActivity) getActivity()), true, "ImportMergeDialogFragment.yes");
                showing = false;
            }
        });

        // The neutral button abandons the import without starting either import path.
        builder.setNeutralButton(R.string.importmerge_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showing = false;
            }
        });

        // No goes through the manager's non-merging import path rather than calling doImport
        // directly.
        builder.setNegativeButton(R.string.importmerge_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((MainActivity) getActivity()).getManager().startImportNotMerging(fileUri, "ImportMergeDialogFragment.no");
                showing = false;
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void show() {
        show("ImportMergeDialogFagment");
    }
}

/*
 * Shows a push-style message as a dialog built from a title, a body and an optional image address
 * passed in through the arguments bundle. newInstance stores the three strings so they survive
 * fragment recreation, and onCreateDialog reads them back. show(BaseActivity) removes any earlier
 * dialog with the same tag before displaying this one. When an image address is given, Picasso
 * loads it into an inflated layout whose spinner stays visible until loading succeeds.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;

public class FIRCloudMessageDialogFragment extends DialogFragment {

    public static FIRCloudMessageDialogFragment newInstance(String title, String body, String imageUrl) {
        FIRCloudMessageDialogFragment frag = new FIRCloudMessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        args.putString("imageUrl", imageUrl);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(getArguments().getString("title"));
        // Turns each literal backslash followed by n into a real line break, so a body sent as one
        // line with such markers shows on several lines.
        builder.setMessage(getArguments().getString("body").replace("\\n","\n"));

        String imageUrl = getArguments().getString("imageUrl");
        if (null != imageUrl) {

            final View imageLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_image, null);
            final ImageView image = imageLayout.findViewById(R.id.image);
            final View spinner = imageLayout.findViewById(R.id.progressSpinner);

            // The load runs asynchronously, and the callback hides the spinner only once the image
            // is in the view.
            Picasso.get()
                    .load(Uri.parse(imageUrl))
                    .into(image, new Callback() {
                        @Override
                        public void onSuccess() {
                            spinner.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });

            builder.setView(imageLayout);
        }

        // The listener does nothing, so pressing OK just lets the dialog dismiss itself.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        return builder.create();
    }

    public void show(BaseActivity mainActivity) {
        FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();

        final String TAG = "FIRCloudMessageDialogFragment";

        // Removing an earlier fragment with this tag in the same transaction makes the new dialog
        // replace it rather than stack on top of it.
        Fragment prev = mainActivity.getSupportFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // This overload adds the fragment to the given transaction and commits it, so the removal,
        // the back-stack entry and the show take effect together.
        show(ft, TAG);
    }
}

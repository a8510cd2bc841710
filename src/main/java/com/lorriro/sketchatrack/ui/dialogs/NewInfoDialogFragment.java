/*
 * Shows a news dialog once per news edition, with an HTML message whose links can be tapped.
 * showMaybe compares a stored index in the INFO_DIALOGS preferences with NEWS_INDEX. It shows the
 * dialog only when they differ and it is not the first run, and in both cases it stores the
 * current index, so the same edition is not offered again. onStart makes the links in the message
 * clickable once the dialog's views exist.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class NewInfoDialogFragment extends DialogFragment {

    /**
     * Edition number of the current news text; raising it makes showMaybe show the news again to
     * users who saw an earlier edition.
     */
    private int NEWS_INDEX = 21;

    private boolean debugShow = false;

    public static NewInfoDialogFragment newInstance() {
        return new NewInfoDialogFragment();
    }

    @Override
    public void onStart() {
        // The message view is looked up after super.onStart, since the dialog is shown there and
        // its views exist only then.
        super.onStart();
        //needed for html with links:
        TextView dialogMessage = (TextView)getDialog().findViewById(android.R.id.message);
        dialogMessage.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

        builder.setTitle(R.string.news_title);
        //noinspection deprecation
        builder.setMessage(Html.fromHtml(Utils.getStringFromResource(R.string.news_msg, getActivity())));

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public boolean showMaybe(BaseActivity mainActivity) {
        boolean shown = false;
        SharedPreferences sharedPreferences = getSharedPreferences(mainActivity);
        // The stored value defaults to 0, so with NEWS_INDEX 21 a user with no record or a record
        // of 20 qualifies, and one with 21 does not.
        if (sharedPreferences.getInt("LAST_DISPLAYED_NEWS_INDEX",0) != NEWS_INDEX) {
            // On the first run the dialog is skipped but the index is still saved below, so a new
            // install never sees the current edition.
            if (!mainActivity.getManager().isFirstRun()) {
                FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();

                final String TAG = "NewInfoDialogFragment";

                Fragment prev = mainActivity.getSupportFragmentManager().findFragmentByTag(TAG);
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                show(mainActivity.getSupportFragmentManager(), TAG);
                shown = true;
            }

            // Saved whether or not the dialog was shown; commit writes synchronously.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("LAST_DISPLAYED_NEWS_INDEX", NEWS_INDEX);
            editor.commit();
        }

        // True only when show was actually called.
        return shown;
    }

    SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("INFO_DIALOGS",Context.MODE_PRIVATE);
    }
}

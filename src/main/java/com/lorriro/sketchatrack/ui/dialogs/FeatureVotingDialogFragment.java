/*
 * Invites the user once to vote on upcoming features and opens a voting page whose address comes
 * from remote configuration. showMaybe gates the dialog on a stored flag in the INFO_DIALOGS
 * preferences plus two app-manager checks, and records the flag right after showing so later calls
 * do nothing. The positive button builds a view intent for the configured URL and logs an
 * analytics event if the launch throws.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;

public class FeatureVotingDialogFragment extends DialogFragment {

    public static FeatureVotingDialogFragment newInstance() {
        return new FeatureVotingDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the Builder class for convenient dialog construction
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.feature_voting);
        builder.setMessage(R.string.feature_msg);
        builder.setPositiveButton(R.string.vote_now, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The URL is read when the button is pressed, so the current remote-config value
                // is used; the host must be a BaseActivity for the cast.
                String url = ((BaseActivity)getActivity()).getManager().getAbConfig().getString(FIRRemoteConfig.PARAM_FEATURE_VOTING_URL);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // startActivity throws when no installed app can handle the intent; the catch
                // turns that into a logged event instead of a crash.
                try {
                    startActivity(i);
                } catch (Exception ex) {
                    ((BaseActivity)getActivity()).getManager().getFirAnalytics().logEvent("crashPrevented_FeatureVotingDialog", getActivity());
                }
            }
        });

        // Create the AlertDialog object and return it
        return builder.create();
    }

    public void showMaybe(BaseActivity mainActivity) {
        SharedPreferences sharedPreferences = getSharedPreferences(mainActivity);
        // All three must hold: not shown before, not the first run, and at least one drawing made.
        // For example, a returning user who has never drawn gets nothing, the flag stays false,
        // and the check repeats next time.
        if (!sharedPreferences.getBoolean("DISPLAYED_FEATURE_VOTING",false) &&
                !mainActivity.getManager().isFirstRun() &&
                mainActivity.getManager().isDrawnAtLeastOne()) {


            FragmentTransaction ft = mainActivity.getSupportFragmentManager().beginTransaction();

            final String TAG = "FeatureVotingDialogFragment";

            Fragment prev = mainActivity.getSupportFragmentManager().findFragmentByTag(TAG);
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            show(mainActivity.getSupportFragmentManager(), TAG);

            // The flag is written right after show, and commit writes synchronously, so even a
            // user who dismisses without voting is not invited again.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("DISPLAYED_FEATURE_VOTING", true);
            editor.commit();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Same preferences file as the other info dialogs, so their one-time flags live together.
     */
    SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("INFO_DIALOGS",Context.MODE_PRIVATE);
    }
}

/*
 * Invites the user to take a survey and logs the answer to analytics. onCreateDialog reads an HTML
 * string resource, renders it into the TextView of a custom layout and sets that view as the
 * dialog body. Yes logs an event and opens the survey URL with an ACTION_VIEW intent, while Later
 * only logs an event. show(activity) removes any earlier fragment with the same tag in the same
 * transaction that adds this one, so two copies are never stacked.
 */
package com.lorriro.sketchatrack.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class SurveyDialogFragment extends DialogFragment {

    public static SurveyDialogFragment newInstance() {
        return new SurveyDialogFragment();
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
        builder.setTitle(R.string.survey_title);
        // The resource text is parsed as HTML, so its markup shows as styled spans and not as
        // literal tags.
        Spanned msg = Html.fromHtml(Utils.getStringFromResource(R.string.survey_msg, getActivity()));
        // Inflated with no parent, so the view is not attached here; builder.setView places it
        // inside the dialog.
        View v = getActivity().getLayoutInflater().inflate(R.layout.survey_dialog, null);
        ((TextView) v.findViewById(R.id.survey_msg)).setText(msg);
        builder.setView(v);

        // Both buttons cast the activity to BaseActivity to reach analytics, so the host must be a
        // BaseActivity.
        builder.setPositiveButton(R.string.survey_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((BaseActivity) getActivity()).getManager().getFirAnalytics().logEvent("surveyYes", getActivity());
                String url = Utils.getStringFromResource(R.string.survey_url, getActivity());
                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                myIntent.setData(Uri.parse(url));
                // startActivity throws when no installed app can handle the URL. The catch logs an
                // event in place of a crash, and the dialog still closes as for any builder
                // button.
                try {
                    startActivity(myIntent);
                } catch (Exception e) {
                    ((BaseActivity) getActivity()).getManager().getFirAnalytics().logEvent("crashPrevented_FeatureVotingDialog", getActivity());
                }
            }
        });

        builder.setNegativeButton(R.string.survey_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((BaseActivity) getActivity()).getManager().getFirAnalytics().logEvent("surveyLater", getActivity());
            }
        });
        return builder.create();
    }

    /**
     * The removal of the old fragment and the addition of this one share one transaction, which
     * show(ft, tag) commits. The swap therefore happens as a single step.
     */
    public void show(BaseActivity activity) {
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("SurveyDialogFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        show(ft, "SurveyDialogFragment");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * Returns the app-private preferences file named INFO_DIALOGS; Android creates it on first
     * write if it does not exist.
     */
    SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }
}

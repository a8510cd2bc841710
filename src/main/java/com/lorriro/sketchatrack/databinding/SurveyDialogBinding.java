/*
 * Wraps the survey dialog layout, a LinearLayout root that is also exposed as layoutRoot, together
 * with its one text view, surveyMsg. Both inflate overloads load R.layout.survey_dialog and pass
 * the root to bind. bind throws a NullPointerException naming survey_msg if that view is not found
 * below the root.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class SurveyDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutRoot;

  @NonNull
  public final TextView surveyMsg;

  private SurveyDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutRoot,
      @NonNull TextView surveyMsg) {
    this.rootView = rootView;
    this.layoutRoot = layoutRoot;
    this.surveyMsg = surveyMsg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SurveyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so root is the dialog layout itself and not parent. Adding the view
    // is left to the attachToParent branch.
    View root = inflater.inflate(R.layout.survey_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyDialogBinding bind(@NonNull View rootView) {
    // The cast happens before the child lookup, so a root of the wrong type fails with
    // ClassCastException before any missing-view check runs.
    LinearLayout layoutRoot = (LinearLayout) rootView;

    // Searches only below rootView, so a survey_msg id that appears elsewhere in the window does
    // not satisfy this lookup.
    TextView surveyMsg = ViewBindings.findChildViewById(rootView, R.id.survey_msg);
    if (surveyMsg == null) {
      String missingId = rootView.getResources().getResourceName(R.id.survey_msg);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // layoutRoot and rootView are the same instance; getRoot and the public field give the same
    // view.
    return new SurveyDialogBinding((LinearLayout) rootView, layoutRoot, surveyMsg);
  }
}

/*
 * Wraps the survey layout, whose RelativeLayout root is also exposed as surveyContainer, and
 * resolves its single child button, surveyBtn. Both inflate overloads load R.layout.survey and
 * pass the root to bind. bind throws a NullPointerException naming the id if the button cannot be
 * found.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class SurveyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button surveyBtn;

  @NonNull
  public final RelativeLayout surveyContainer;

  private SurveyBinding(@NonNull RelativeLayout rootView, @NonNull Button surveyBtn,
      @NonNull RelativeLayout surveyContainer) {
    this.rootView = rootView;
    this.surveyBtn = surveyBtn;
    this.surveyContainer = surveyContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SurveyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SurveyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the returned view is the survey root itself. parent, if given, only
    // provides layout params until addView runs.
    View root = inflater.inflate(R.layout.survey, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SurveyBinding bind(@NonNull View rootView) {
    // This is the only lookup, so the id is used directly without the labeled-block pattern the
    // larger bindings need.
    Button surveyBtn = ViewBindings.findChildViewById(rootView, R.id.surveyBtn);
    if (surveyBtn == null) {
      String missingId = rootView.getResources().getResourceName(R.id.surveyBtn);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // No lookup is needed: surveyContainer and rootView are the same object. The cast throws
    // ClassCastException if the layout root is not a RelativeLayout.
    RelativeLayout surveyContainer = (RelativeLayout) rootView;

    return new SurveyBinding((RelativeLayout) rootView, surveyBtn, surveyContainer);
  }
}

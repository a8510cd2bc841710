/*
 * Holds typed references to the balloon_with_button layout: a dismiss Button and a TextView inside
 * a ConstraintLayout root. bind looks up both by ID and throws a NullPointerException naming the
 * first one that is missing.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class BalloonWithButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final TextView text;

  private BalloonWithButtonBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDismiss,
      @NonNull TextView text) {
    this.rootView = rootView;
    this.btnDismiss = btnDismiss;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BalloonWithButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the returned root has no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BalloonWithButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only provides layout params here. Attaching happens below, so the layout root, not
    // the parent, goes to bind.
    View root = inflater.inflate(R.layout.balloon_with_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BalloonWithButtonBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // After a null lookup, the break leaves id at the view that was not found, and the error path
    // then names it.
    missingId: {
      id = R.id.btn_dismiss;
      Button btnDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnDismiss == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout without a lookup, so a layout with another root type
      // throws ClassCastException here.
      return new BalloonWithButtonBinding((ConstraintLayout) rootView, btnDismiss, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

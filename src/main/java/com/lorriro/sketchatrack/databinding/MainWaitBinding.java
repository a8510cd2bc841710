/*
 * Binds the main_wait layout: a RelativeLayout root, plus a ProgressBar and a TextView found by
 * ID, with the root also exposed as waitView. inflate inflates the layout and calls bind. bind
 * throws a NullPointerException naming the first missing child's resource, and otherwise builds
 * the binding.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainWaitBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar progressSpinner;

  /**
   * Same RelativeLayout as rootView, not a separate child.
   */
  @NonNull
  public final RelativeLayout waitView;

  @NonNull
  public final TextView waitViewText;

  private MainWaitBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar progressSpinner,
      @NonNull RelativeLayout waitView, @NonNull TextView waitViewText) {
    this.rootView = rootView;
    this.progressSpinner = progressSpinner;
    this.waitView = waitView;
    this.waitViewText = waitViewText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainWaitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; the view is added by hand when attachToParent is true, and a
    // null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.main_wait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainWaitBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.progressSpinner;
      ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }

      // The root cast sits between the two lookups. A root that is not a RelativeLayout therefore
      // throws ClassCastException only after progressSpinner is found, and before waitViewText is
      // looked up.
      RelativeLayout waitView = (RelativeLayout) rootView;

      id = R.id.waitViewText;
      TextView waitViewText = ViewBindings.findChildViewById(rootView, id);
      if (waitViewText == null) {
        break missingId;
      }

      return new MainWaitBinding((RelativeLayout) rootView, progressSpinner, waitView, waitViewText);
    }
    // If waitViewText is missing, id holds R.id.waitViewText and the message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

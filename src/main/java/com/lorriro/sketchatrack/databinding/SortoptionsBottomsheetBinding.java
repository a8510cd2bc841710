/*
 * Binds the sortoptions_bottomsheet layout, a LinearLayoutCompat root with one required TextView
 * child. inflate loads the layout unattached and passes it to bind, which finds the TextView or
 * throws and then builds the binding.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class SortoptionsBottomsheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Refers to the same object as getRoot(), so views added to this container are added to the
   * root.
   */
  @NonNull
  public final LinearLayoutCompat sortoptionsContainer;

  @NonNull
  public final TextView sortoptionsTitle;

  private SortoptionsBottomsheetBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat sortoptionsContainer, @NonNull TextView sortoptionsTitle) {
    this.rootView = rootView;
    this.sortoptionsContainer = sortoptionsContainer;
    this.sortoptionsTitle = sortoptionsTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static SortoptionsBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortoptionsBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, which needs a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.sortoptions_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortoptionsBottomsheetBinding bind(@NonNull View rootView) {
    // The root view itself serves as the container; the title is looked up as a required child.
    int id;
    missingId: {
      // This cast runs before id is assigned, so a root of another class fails with
      // ClassCastException here instead of reaching the missing-view message; the only break
      // follows the id assignment.
      LinearLayoutCompat sortoptionsContainer = (LinearLayoutCompat) rootView;

      id = R.id.sortoptions_title;
      TextView sortoptionsTitle = ViewBindings.findChildViewById(rootView, id);
      if (sortoptionsTitle == null) {
        break missingId;
      }

      return new SortoptionsBottomsheetBinding((LinearLayoutCompat) rootView,
          sortoptionsContainer, sortoptionsTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds main_bottom_floating: a FrameLayout whose root doubles as bottomFloatingContainer, and the
 * FloatingActionButton toggleEditFAB inside it. bind needs only one lookup, because the container
 * is the root itself. So toggleEditFAB is the only view whose absence can raise the missing-view
 * error.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lorriro.sketchatrack.R;

public final class MainBottomFloatingBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Refers to the same object as rootView, exposed under the layout's id name.
   */
  @NonNull
  public final FrameLayout bottomFloatingContainer;

  @NonNull
  public final FloatingActionButton toggleEditFAB;

  private MainBottomFloatingBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout bottomFloatingContainer,
      @NonNull FloatingActionButton toggleEditFAB) {
    this.rootView = rootView;
    this.bottomFloatingContainer = bottomFloatingContainer;
    this.toggleEditFAB = toggleEditFAB;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBottomFloatingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomFloatingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout parameters; attaching happens below and requires a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.main_bottom_floating, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomFloatingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Taking the root as the container cannot fail, so no break happens before id is assigned.
      // Every break path therefore leaves id definitely set for the message below.
      FrameLayout bottomFloatingContainer = (FrameLayout) rootView;

      id = R.id.toggleEditFAB;
      FloatingActionButton toggleEditFAB = ViewBindings.findChildViewById(rootView, id);
      if (toggleEditFAB == null) {
        break missingId;
      }

      // The same reference is passed twice, once as the root and once as the container field.
      return new MainBottomFloatingBinding((FrameLayout) rootView, bottomFloatingContainer,
          toggleEditFAB);
    }
    // Can only report the toggleEditFAB id, the single lookup that can fail.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the main_app_bar layout: an AppBarLayout root containing one Toolbar, toptoolbar. inflate
 * creates the tree, and bind looks the toolbar up by id. If the layout lacks it, bind throws a
 * NullPointerException that names the id.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.lorriro.sketchatrack.R;

public final class MainAppBarBinding implements ViewBinding {
  @NonNull
  private final AppBarLayout rootView;

  @NonNull
  public final Toolbar toptoolbar;

  private MainAppBarBinding(@NonNull AppBarLayout rootView, @NonNull Toolbar toptoolbar) {
    this.rootView = rootView;
    this.toptoolbar = toptoolbar;
  }

  @Override
  @NonNull
  public AppBarLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainAppBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainAppBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; when attachToParent is true the root is added to parent here,
    // which must not be null.
    View root = inflater.inflate(R.layout.main_app_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainAppBarBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.toptoolbar;
      Toolbar toptoolbar = ViewBindings.findChildViewById(rootView, id);
      if (toptoolbar == null) {
        break missingId;
      }

      // The cast expects an AppBarLayout root; any other root type throws ClassCastException.
      return new MainAppBarBinding((AppBarLayout) rootView, toptoolbar);
    }
    // Converts the failed id into its "package:id/name" resource name, which here can only be the
    // toptoolbar entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Holds typed references to the views of the backdroptest layout: a content LinearLayout, an
 * ImageView filterIcon, and the TextViews theback and tilescounti under a CoordinatorLayout root.
 * bind checks them in declaration order and throws a NullPointerException naming the first absent
 * one, so every field of a returned binding is non-null.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class BackdroptestBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final ImageView filterIcon;

  @NonNull
  public final TextView theback;

  @NonNull
  public final TextView tilescounti;

  private BackdroptestBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull ImageView filterIcon, @NonNull TextView theback, @NonNull TextView tilescounti) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.filterIcon = filterIcon;
    this.theback = theback;
    this.tilescounti = tilescounti;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackdroptestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackdroptestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and adding the view afterwards means the returned root
    // is always this layout's CoordinatorLayout, while parent still supplies layout params.
    View root = inflater.inflate(R.layout.backdroptest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackdroptestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Breaking out of this labeled block skips the return, so control falls to the error path with
    // id still set to the failed lookup.
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // There is no lookup for coordinatorLayout: the root holds that ID and is reused through a
      // cast, which throws ClassCastException if the layout root is a different view type.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.filterIcon;
      ImageView filterIcon = ViewBindings.findChildViewById(rootView, id);
      if (filterIcon == null) {
        break missingId;
      }

      id = R.id.theback;
      TextView theback = ViewBindings.findChildViewById(rootView, id);
      if (theback == null) {
        break missingId;
      }

      id = R.id.tilescounti;
      TextView tilescounti = ViewBindings.findChildViewById(rootView, id);
      if (tilescounti == null) {
        break missingId;
      }

      return new BackdroptestBinding((CoordinatorLayout) rootView, contentLayout, coordinatorLayout,
          filterIcon, theback, tilescounti);
    }
    // For example, if filterIcon is absent, id still equals R.id.filterIcon and the message ends
    // with that ID's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Binds the main_map_type layout: a RelativeLayout root, also exposed as maptypeContainer, and
 * three views found beneath it by ID. Instances come only from bind, which is called directly or
 * through either inflate overload. bind throws a NullPointerException naming the first missing ID
 * rather than return a partly filled object.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainMapTypeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton actionBtnMapType;

  @NonNull
  public final LinearLayout maptypeBtnContainer;

  /**
   * Refers to the root view itself, identical to what getRoot() returns.
   */
  @NonNull
  public final RelativeLayout maptypeContainer;

  @NonNull
  public final LinearLayout maptypeSelectionContainer;

  private MainMapTypeBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton actionBtnMapType, @NonNull LinearLayout maptypeBtnContainer,
      @NonNull RelativeLayout maptypeContainer,
      @NonNull LinearLayout maptypeSelectionContainer) {
    this.rootView = rootView;
    this.actionBtnMapType = actionBtnMapType;
    this.maptypeBtnContainer = maptypeBtnContainer;
    this.maptypeContainer = maptypeContainer;
    this.maptypeSelectionContainer = maptypeSelectionContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainMapTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainMapTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without the view being attached; attaching happens below
    // only if requested, and then parent must not be null.
    View root = inflater.inflate(R.layout.main_map_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainMapTypeBinding bind(@NonNull View rootView) {
    int id;
    // A break from this labeled block skips the return and lands on the throw with id still set to
    // the lookup that found nothing.
    missingId: {
      id = R.id.action_btn_map_type;
      ImageButton actionBtnMapType = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnMapType == null) {
        break missingId;
      }

      id = R.id.maptype_btn_container;
      LinearLayout maptypeBtnContainer = ViewBindings.findChildViewById(rootView, id);
      if (maptypeBtnContainer == null) {
        break missingId;
      }

      // The root must be a RelativeLayout; otherwise this cast throws ClassCastException even
      // though both earlier lookups succeeded.
      RelativeLayout maptypeContainer = (RelativeLayout) rootView;

      id = R.id.maptype_selection_container;
      LinearLayout maptypeSelectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (maptypeSelectionContainer == null) {
        break missingId;
      }

      return new MainMapTypeBinding((RelativeLayout) rootView, actionBtnMapType, maptypeBtnContainer,
          maptypeContainer, maptypeSelectionContainer);
    }
    // If only maptype_selection_container is missing, id still equals
    // R.id.maptype_selection_container here and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

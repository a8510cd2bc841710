/*
 * Binds the main_toolbar_snap_to_road layout, whose root is a RelativeLayout, to typed fields: an
 * ImageButton, a TextView and an ImageView found by ID, plus the root. inflate passes the inflated
 * root to bind. bind checks the three children in that order and throws for the first missing one;
 * otherwise it builds the binding.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainToolbarSnapToRoadBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton actionBtnSnapToRoad;

  /**
   * Typed as a TextView, while snapProBadge is an ImageView. The lookup result is cast to this
   * type, so the view under this ID must be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView snapNotPossibleBadge;

  @NonNull
  public final ImageView snapProBadge;

  /**
   * Same object as rootView, so this field and getRoot are interchangeable.
   */
  @NonNull
  public final RelativeLayout snapToRoadToolbar;

  private MainToolbarSnapToRoadBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageButton actionBtnSnapToRoad, @NonNull TextView snapNotPossibleBadge,
      @NonNull ImageView snapProBadge, @NonNull RelativeLayout snapToRoadToolbar) {
    this.rootView = rootView;
    this.actionBtnSnapToRoad = actionBtnSnapToRoad;
    this.snapNotPossibleBadge = snapNotPossibleBadge;
    this.snapProBadge = snapProBadge;
    this.snapToRoadToolbar = snapToRoadToolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns a RelativeLayout rather than a View, so callers can use RelativeLayout methods
    // without casting.
    return rootView;
  }

  @NonNull
  public static MainToolbarSnapToRoadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainToolbarSnapToRoadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false; when attachToParent is true the view is added by hand below,
    // and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.main_toolbar_snap_to_road, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainToolbarSnapToRoadBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.action_btn_snap_to_road;
      ImageButton actionBtnSnapToRoad = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnSnapToRoad == null) {
        break missingId;
      }

      id = R.id.snapNotPossibleBadge;
      TextView snapNotPossibleBadge = ViewBindings.findChildViewById(rootView, id);
      if (snapNotPossibleBadge == null) {
        break missingId;
      }

      id = R.id.snapProBadge;
      ImageView snapProBadge = ViewBindings.findChildViewById(rootView, id);
      if (snapProBadge == null) {
        break missingId;
      }

      // Cast rather than looked up; a root that is not a RelativeLayout throws ClassCastException
      // here, after all three lookups succeed.
      RelativeLayout snapToRoadToolbar = (RelativeLayout) rootView;

      return new MainToolbarSnapToRoadBinding((RelativeLayout) rootView, actionBtnSnapToRoad,
          snapNotPossibleBadge, snapProBadge, snapToRoadToolbar);
    }
    // id still holds the last ID tried, so if only snapProBadge is missing, the message names
    // snapProBadge's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

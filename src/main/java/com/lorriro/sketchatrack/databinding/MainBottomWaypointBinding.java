/*
 * Binds the floating bottom container layout, whose root frame holds an add-waypoint-here button
 * and a waypoint container, to typed fields. inflate delegates to bind. bind finds both children
 * by id and throws a NullPointerException naming the first id that is missing.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainBottomWaypointBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button actionBtnAddWaypointHere;

  /**
   * Same object as the private root: bind fills it by casting rootView rather than by an id
   * lookup, so both fields refer to one FrameLayout.
   */
  @NonNull
  public final FrameLayout bottomFloatingContainer;

  @NonNull
  public final LinearLayoutCompat waypointBottomContainer;

  private MainBottomWaypointBinding(@NonNull FrameLayout rootView,
      @NonNull Button actionBtnAddWaypointHere, @NonNull FrameLayout bottomFloatingContainer,
      @NonNull LinearLayoutCompat waypointBottomContainer) {
    this.rootView = rootView;
    this.actionBtnAddWaypointHere = actionBtnAddWaypointHere;
    this.bottomFloatingContainer = bottomFloatingContainer;
    this.waypointBottomContainer = waypointBottomContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBottomWaypointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomWaypointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the call returns the new root rather than parent. When
    // attachToParent is true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.main_bottom_waypoint, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomWaypointBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.action_btn_add_waypoint_here;
      Button actionBtnAddWaypointHere = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnAddWaypointHere == null) {
        break missingId;
      }

      // The root is reused instead of looked up, so it cannot be reported missing. This cast and
      // the one in the return throw ClassCastException if the layout root is not a FrameLayout.
      FrameLayout bottomFloatingContainer = (FrameLayout) rootView;

      id = R.id.waypoint_bottom_container;
      LinearLayoutCompat waypointBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (waypointBottomContainer == null) {
        break missingId;
      }

      return new MainBottomWaypointBinding((FrameLayout) rootView, actionBtnAddWaypointHere,
          bottomFloatingContainer, waypointBottomContainer);
    }
    // id still holds the id of the lookup that failed, because each id is assigned just before its
    // search.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

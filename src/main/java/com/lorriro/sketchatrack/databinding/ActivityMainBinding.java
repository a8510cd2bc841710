/*
 * Holds typed references to the views of the activity_main layout. inflate builds the layout and
 * hands its root to bind. bind looks up each required child by ID and throws a
 * NullPointerException naming the first one it cannot find, so a returned binding has every field
 * filled. The layout holds two different map views: a Google Maps MapView in map and a Mapbox
 * MapView in mapView.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.ui.MapTouchInterceptionContainer;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout bottomsheedcoordinatorLayout;

  @NonNull
  public final LinearLayout contentBelowBottomSheet;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final RelativeLayout inputView;

  @NonNull
  public final LinearLayout lastInput;

  @NonNull
  public final RelativeLayout mainView;

  @NonNull
  public final MapView map;

  @NonNull
  public final MapTouchInterceptionContainer mapTouchInterceptionContainer;

  /**
   * Fully qualified because the simple name MapView is already taken by the Google Maps import
   * used for map.
   */
  @NonNull
  public final com.mapbox.maps.MapView mapView;

  @NonNull
  public final RelativeLayout toolbarContainer;

  @NonNull
  public final LinearLayoutCompat touchBlocker;

  private ActivityMainBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout bottomsheedcoordinatorLayout,
      @NonNull LinearLayout contentBelowBottomSheet, @NonNull LinearLayout contentLayout,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull RelativeLayout inputView,
      @NonNull LinearLayout lastInput, @NonNull RelativeLayout mainView, @NonNull MapView map,
      @NonNull MapTouchInterceptionContainer mapTouchInterceptionContainer,
      @NonNull com.mapbox.maps.MapView mapView, @NonNull RelativeLayout toolbarContainer,
      @NonNull LinearLayoutCompat touchBlocker) {
    this.rootView = rootView;
    this.bottomsheedcoordinatorLayout = bottomsheedcoordinatorLayout;
    this.contentBelowBottomSheet = contentBelowBottomSheet;
    this.contentLayout = contentLayout;
    this.coordinatorLayout = coordinatorLayout;
    this.inputView = inputView;
    this.lastInput = lastInput;
    this.mainView = mainView;
    this.map = map;
    this.mapTouchInterceptionContainer = mapTouchInterceptionContainer;
    this.mapView = mapView;
    this.toolbarContainer = toolbarContainer;
    this.touchBlocker = touchBlocker;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container until it is
    // added to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build matching layout params while attachToParent stays
    // false. Attaching by hand below keeps the returned root the layout itself, since inflating
    // with true would return the parent instead.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each lookup sets id first, so after a break id still holds the view that was missing, and
    // the code after the block reports it.
    missingId: {
      id = R.id.bottomsheedcoordinatorLayout;
      // findChildViewById searches only below rootView, so the root's own ID is never matched
      // here.
      CoordinatorLayout bottomsheedcoordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomsheedcoordinatorLayout == null) {
        break missingId;
      }

      id = R.id.contentBelowBottomSheet;
      LinearLayout contentBelowBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (contentBelowBottomSheet == null) {
        break missingId;
      }

      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      // The coordinatorLayout ID belongs to the root itself, which findChildViewById would not
      // match, so the root is cast instead. A root of another type throws ClassCastException.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.inputView;
      RelativeLayout inputView = ViewBindings.findChildViewById(rootView, id);
      if (inputView == null) {
        break missingId;
      }

      id = R.id.lastInput;
      LinearLayout lastInput = ViewBindings.findChildViewById(rootView, id);
      if (lastInput == null) {
        break missingId;
      }

      id = R.id.mainView;
      RelativeLayout mainView = ViewBindings.findChildViewById(rootView, id);
      if (mainView == null) {
        break missingId;
      }

      id = R.id.map;
      MapView map = ViewBindings.findChildViewById(rootView, id);
      if (map == null) {
        break missingId;
      }

      id = R.id.mapTouchInterceptionContainer;
      MapTouchInterceptionContainer mapTouchInterceptionContainer = ViewBindings.findChildViewById(rootView, id);
      if (mapTouchInterceptionContainer == null) {
        break missingId;
      }

      id = R.id.mapView;
      com.mapbox.maps.MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.toolbarContainer;
      RelativeLayout toolbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (toolbarContainer == null) {
        break missingId;
      }

      id = R.id.touchBlocker;
      LinearLayoutCompat touchBlocker = ViewBindings.findChildViewById(rootView, id);
      if (touchBlocker == null) {
        break missingId;
      }

      return new ActivityMainBinding((CoordinatorLayout) rootView, bottomsheedcoordinatorLayout,
          contentBelowBottomSheet, contentLayout, coordinatorLayout, inputView, lastInput, mainView,
          map, mapTouchInterceptionContainer, mapView, toolbarContainer, touchBlocker);
    }
    // getResourceName turns the numeric ID into its full resource name, so the message names the
    // view that is absent from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

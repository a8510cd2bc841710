/*
 * Binds the main header layout to typed fields. These cover the layer buttons for collapse,
 * expand, center, invisible and locked; the next and previous buttons; the start navigation
 * button, its container and its icon; the length and route name texts; and a badge image. inflate
 * delegates to bind. bind looks up sixteen children by id in a fixed order, stops at the first
 * missing one and throws a NullPointerException naming it. topBar is not looked up but taken from
 * the root by cast, so the private root and topBar are the same RelativeLayout.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainHeaderBinding implements ViewBinding {
  /**
   * Same view as topBar; bind casts the one root to RelativeLayout for both.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button actionBtnCollapseLayers;

  @NonNull
  public final Button actionBtnExpandLayers;

  @NonNull
  public final Button actionBtnLayerCenter;

  @NonNull
  public final Button actionBtnLayerInvisible;

  @NonNull
  public final Button actionBtnLayerLocked;

  @NonNull
  public final Button actionBtnNext;

  @NonNull
  public final Button actionBtnPrev;

  @NonNull
  public final Button actionBtnStartNavigation;

  @NonNull
  public final ConstraintLayout actionBtnStartNavigationContainer;

  @NonNull
  public final Button actionBtnStartNavigationIcon;

  @NonNull
  public final LinearLayoutCompat lengthAndNameContainer;

  @NonNull
  public final TextView lengthTextView;

  @NonNull
  public final ImageView navigationProBadge;

  @NonNull
  public final TextView routeNameTextView;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final LinearLayoutCompat topBarContainer;

  @NonNull
  public final LinearLayoutCompat topBarPrimaryContainer;

  private MainHeaderBinding(@NonNull RelativeLayout rootView,
      @NonNull Button actionBtnCollapseLayers, @NonNull Button actionBtnExpandLayers,
      @NonNull Button actionBtnLayerCenter, @NonNull Button actionBtnLayerInvisible,
      @NonNull Button actionBtnLayerLocked, @NonNull Button actionBtnNext,
      @NonNull Button actionBtnPrev, @NonNull Button actionBtnStartNavigation,
      @NonNull ConstraintLayout actionBtnStartNavigationContainer,
      @NonNull Button actionBtnStartNavigationIcon,
      @NonNull LinearLayoutCompat lengthAndNameContainer, @NonNull TextView lengthTextView,
      @NonNull ImageView navigationProBadge, @NonNull TextView routeNameTextView,
      @NonNull RelativeLayout topBar, @NonNull LinearLayoutCompat topBarContainer,
      @NonNull LinearLayoutCompat topBarPrimaryContainer) {
    this.rootView = rootView;
    this.actionBtnCollapseLayers = actionBtnCollapseLayers;
    this.actionBtnExpandLayers = actionBtnExpandLayers;
    this.actionBtnLayerCenter = actionBtnLayerCenter;
    this.actionBtnLayerInvisible = actionBtnLayerInvisible;
    this.actionBtnLayerLocked = actionBtnLayerLocked;
    this.actionBtnNext = actionBtnNext;
    this.actionBtnPrev = actionBtnPrev;
    this.actionBtnStartNavigation = actionBtnStartNavigation;
    this.actionBtnStartNavigationContainer = actionBtnStartNavigationContainer;
    this.actionBtnStartNavigationIcon = actionBtnStartNavigationIcon;
    this.lengthAndNameContainer = lengthAndNameContainer;
    this.lengthTextView = lengthTextView;
    this.navigationProBadge = navigationProBadge;
    this.routeNameTextView = routeNameTextView;
    this.topBar = topBar;
    this.topBarContainer = topBarContainer;
    this.topBarPrimaryContainer = topBarPrimaryContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the inflated root rather than parent. The root is
    // added to parent by hand, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.main_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is overwritten just before each lookup, so on a break it holds the first missing view in
    // this order. Any later missing views go unreported until that one is present.
    missingId: {
      id = R.id.action_btn_collapse_layers;
      Button actionBtnCollapseLayers = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnCollapseLayers == null) {
        break missingId;
      }

      id = R.id.action_btn_expand_layers;
      Button actionBtnExpandLayers = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnExpandLayers == null) {
        break missingId;
      }

      id = R.id.action_btn_layer_center;
      Button actionBtnLayerCenter = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayerCenter == null) {
        break missingId;
      }

      id = R.id.action_btn_layer_invisible;
      Button actionBtnLayerInvisible = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayerInvisible == null) {
        break missingId;
      }

      id = R.id.action_btn_layer_locked;
      Button actionBtnLayerLocked = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnLayerLocked == null) {
        break missingId;
      }

      id = R.id.action_btn_next;
      Button actionBtnNext = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnNext == null) {
        break missingId;
      }

      id = R.id.action_btn_prev;
      Button actionBtnPrev = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnPrev == null) {
        break missingId;
      }

      id = R.id.action_btn_start_navigation;
      Button actionBtnStartNavigation = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnStartNavigation == null) {
        break missingId;
      }

      id = R.id.action_btn_start_navigation_container;
      // findChildViewById takes its return type from the variable. A view with this id but of
      // another class therefore throws ClassCastException at this assignment instead of reaching
      // the null check.
      ConstraintLayout actionBtnStartNavigationContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnStartNavigationContainer == null) {
        break missingId;
      }

      id = R.id.action_btn_start_navigation_icon;
      Button actionBtnStartNavigationIcon = ViewBindings.findChildViewById(rootView, id);
      if (actionBtnStartNavigationIcon == null) {
        break missingId;
      }

      id = R.id.lengthAndNameContainer;
      LinearLayoutCompat lengthAndNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (lengthAndNameContainer == null) {
        break missingId;
      }

      id = R.id.lengthTextView;
      TextView lengthTextView = ViewBindings.findChildViewById(rootView, id);
      if (lengthTextView == null) {
        break missingId;
      }

      id = R.id.navigationProBadge;
      ImageView navigationProBadge = ViewBindings.findChildViewById(rootView, id);
      if (navigationProBadge == null) {
        break missingId;
      }

      id = R.id.routeNameTextView;
      TextView routeNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (routeNameTextView == null) {
        break missingId;
      }

      // The root is used as topBar directly, so it has no id to check. The cast requires the
      // layout root to be a RelativeLayout.
      RelativeLayout topBar = (RelativeLayout) rootView;

      id = R.id.topBarContainer;
      LinearLayoutCompat topBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (topBarContainer == null) {
        break missingId;
      }

      id = R.id.topBarPrimaryContainer;
      LinearLayoutCompat topBarPrimaryContainer = ViewBindings.findChildViewById(rootView, id);
      if (topBarPrimaryContainer == null) {
        break missingId;
      }

      // Eighteen arguments go in constructor order, root first and topBar second to last. Many are
      // Buttons, so reordering them would silently swap fields.
      return new MainHeaderBinding((RelativeLayout) rootView, actionBtnCollapseLayers,
          actionBtnExpandLayers, actionBtnLayerCenter, actionBtnLayerInvisible, actionBtnLayerLocked,
          actionBtnNext, actionBtnPrev, actionBtnStartNavigation, actionBtnStartNavigationContainer,
          actionBtnStartNavigationIcon, lengthAndNameContainer, lengthTextView, navigationProBadge,
          routeNameTextView, topBar, topBarContainer, topBarPrimaryContainer);
    }
    // Builds the message from the resource name of the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

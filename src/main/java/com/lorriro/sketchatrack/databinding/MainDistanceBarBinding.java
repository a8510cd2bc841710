/*
 * Binds the distance bar layout to typed fields. It exposes two groups, ahead and traveled, each
 * with a distance text and up and down texts, along with the bar, its left and right parts and its
 * containers. inflate only inflates the layout and delegates to bind. bind resolves every child by
 * id in a fixed order and throws a NullPointerException naming the first missing id. It takes the
 * padding container from the root itself. The finished binding holds fixed references that callers
 * fill with text.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class MainDistanceBarBinding implements ViewBinding {
  /**
   * Same view as distanceBarPaddingContainer, since bind passes the one cast root to both
   * constructor parameters.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final LinearLayout ahead;

  @NonNull
  public final TextView aheadDistance;

  @NonNull
  public final TextView aheadDown;

  @NonNull
  public final TextView aheadUp;

  @NonNull
  public final LinearLayout distanceBar;

  @NonNull
  public final RelativeLayout distanceBarContainer;

  @NonNull
  public final LinearLayout distanceBarLeft;

  @NonNull
  public final LinearLayoutCompat distanceBarPaddingContainer;

  @NonNull
  public final LinearLayout distanceBarRight;

  @NonNull
  public final LinearLayout traveled;

  @NonNull
  public final TextView traveledDistance;

  @NonNull
  public final TextView traveledDown;

  @NonNull
  public final TextView traveledUp;

  private MainDistanceBarBinding(@NonNull LinearLayoutCompat rootView, @NonNull LinearLayout ahead,
      @NonNull TextView aheadDistance, @NonNull TextView aheadDown, @NonNull TextView aheadUp,
      @NonNull LinearLayout distanceBar, @NonNull RelativeLayout distanceBarContainer,
      @NonNull LinearLayout distanceBarLeft,
      @NonNull LinearLayoutCompat distanceBarPaddingContainer,
      @NonNull LinearLayout distanceBarRight, @NonNull LinearLayout traveled,
      @NonNull TextView traveledDistance, @NonNull TextView traveledDown,
      @NonNull TextView traveledUp) {
    this.rootView = rootView;
    this.ahead = ahead;
    this.aheadDistance = aheadDistance;
    this.aheadDown = aheadDown;
    this.aheadUp = aheadUp;
    this.distanceBar = distanceBar;
    this.distanceBarContainer = distanceBarContainer;
    this.distanceBarLeft = distanceBarLeft;
    this.distanceBarPaddingContainer = distanceBarPaddingContainer;
    this.distanceBarRight = distanceBarRight;
    this.traveled = traveled;
    this.traveledDistance = traveledDistance;
    this.traveledDown = traveledDown;
    this.traveledUp = traveledUp;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static MainDistanceBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainDistanceBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the new root, not parent. A true
    // attachToParent needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.main_distance_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainDistanceBarBinding bind(@NonNull View rootView) {
    int id;
    // Each id is stored before its lookup, so a break leaves id naming the failed view. If both
    // aheadUp and traveledUp were absent, the search would stop at aheadUp because it is checked
    // first, and only that id would be reported.
    missingId: {
      id = R.id.ahead;
      LinearLayout ahead = ViewBindings.findChildViewById(rootView, id);
      if (ahead == null) {
        break missingId;
      }

      id = R.id.aheadDistance;
      TextView aheadDistance = ViewBindings.findChildViewById(rootView, id);
      if (aheadDistance == null) {
        break missingId;
      }

      id = R.id.aheadDown;
      TextView aheadDown = ViewBindings.findChildViewById(rootView, id);
      if (aheadDown == null) {
        break missingId;
      }

      id = R.id.aheadUp;
      TextView aheadUp = ViewBindings.findChildViewById(rootView, id);
      if (aheadUp == null) {
        break missingId;
      }

      id = R.id.distanceBar;
      LinearLayout distanceBar = ViewBindings.findChildViewById(rootView, id);
      if (distanceBar == null) {
        break missingId;
      }

      id = R.id.distanceBarContainer;
      RelativeLayout distanceBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (distanceBarContainer == null) {
        break missingId;
      }

      id = R.id.distanceBarLeft;
      LinearLayout distanceBarLeft = ViewBindings.findChildViewById(rootView, id);
      if (distanceBarLeft == null) {
        break missingId;
      }

      // The padding container is the layout root itself, taken by cast with no id lookup. It can
      // never be missing, but the layout must have a LinearLayoutCompat root or this cast throws
      // ClassCastException.
      LinearLayoutCompat distanceBarPaddingContainer = (LinearLayoutCompat) rootView;

      id = R.id.distanceBarRight;
      LinearLayout distanceBarRight = ViewBindings.findChildViewById(rootView, id);
      if (distanceBarRight == null) {
        break missingId;
      }

      id = R.id.traveled;
      LinearLayout traveled = ViewBindings.findChildViewById(rootView, id);
      if (traveled == null) {
        break missingId;
      }

      id = R.id.traveledDistance;
      TextView traveledDistance = ViewBindings.findChildViewById(rootView, id);
      if (traveledDistance == null) {
        break missingId;
      }

      id = R.id.traveledDown;
      TextView traveledDown = ViewBindings.findChildViewById(rootView, id);
      if (traveledDown == null) {
        break missingId;
      }

      id = R.id.traveledUp;
      TextView traveledUp = ViewBindings.findChildViewById(rootView, id);
      if (traveledUp == null) {
        break missingId;
      }

      // Thirteen references follow the root in constructor order. Several share a type, such as
      // the three TextViews of each group, so putting them in the wrong order would swap fields
      // without any type error.
      return new MainDistanceBarBinding((LinearLayoutCompat) rootView, ahead, aheadDistance,
          aheadDown, aheadUp, distanceBar, distanceBarContainer, distanceBarLeft,
          distanceBarPaddingContainer, distanceBarRight, traveled, traveledDistance, traveledDown,
          traveledUp);
    }
    // Reached only through a break, when id holds the first missing view; its resource name makes
    // the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

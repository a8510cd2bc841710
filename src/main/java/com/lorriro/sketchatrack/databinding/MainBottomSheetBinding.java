/*
 * Binds main_bottom_sheet, a FrameLayout whose root is also exposed as mainBottomSheet, to twelve
 * typed view fields. They cover the default and waypoint containers, a grapple image, a chart area
 * with an ElevationChart, a refresh button, and the waypoint's symbol, name, description and
 * fallback text. inflate builds the tree, and bind resolves eleven of these views by id in field
 * order. bind stops at the first absent one and throws a NullPointerException that names it. A
 * binding is only ever created with all twelve references present.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.ui.ElevationChart;
import com.lorriro.sketchatrack.ui.MaxHeightNestedScrollView;

public final class MainBottomSheetBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayoutCompat bottomSheetDefaultContainer;

  @NonNull
  public final ImageView bottomSheetGrapple;

  @NonNull
  public final MaxHeightNestedScrollView bottomSheetWaypointContainer;

  @NonNull
  public final RelativeLayout chartInputView;

  @NonNull
  public final ElevationChart elevationChart;

  /**
   * The same object as rootView; it is never looked up by id.
   */
  @NonNull
  public final FrameLayout mainBottomSheet;

  @NonNull
  public final Button refreshBtn;

  @NonNull
  public final TextView waypointDescription;

  @NonNull
  public final TextView waypointFallback;

  @NonNull
  public final TextView waypointName;

  @NonNull
  public final ImageView waypointSymbol;

  @NonNull
  public final LinearLayoutCompat waypointSymbolAndName;

  /**
   * Arguments arrive in field order. The constructor is private, so only bind creates instances,
   * after every lookup has succeeded.
   */
  private MainBottomSheetBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayoutCompat bottomSheetDefaultContainer,
      @NonNull ImageView bottomSheetGrapple,
      @NonNull MaxHeightNestedScrollView bottomSheetWaypointContainer,
      @NonNull RelativeLayout chartInputView, @NonNull ElevationChart elevationChart,
      @NonNull FrameLayout mainBottomSheet, @NonNull Button refreshBtn,
      @NonNull TextView waypointDescription, @NonNull TextView waypointFallback,
      @NonNull TextView waypointName, @NonNull ImageView waypointSymbol,
      @NonNull LinearLayoutCompat waypointSymbolAndName) {
    this.rootView = rootView;
    this.bottomSheetDefaultContainer = bottomSheetDefaultContainer;
    this.bottomSheetGrapple = bottomSheetGrapple;
    this.bottomSheetWaypointContainer = bottomSheetWaypointContainer;
    this.chartInputView = chartInputView;
    this.elevationChart = elevationChart;
    this.mainBottomSheet = mainBottomSheet;
    this.refreshBtn = refreshBtn;
    this.waypointDescription = waypointDescription;
    this.waypointFallback = waypointFallback;
    this.waypointName = waypointName;
    this.waypointSymbol = waypointSymbol;
    this.waypointSymbolAndName = waypointSymbolAndName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only shapes the root's layout parameters. A true
    // attachToParent then calls addView on parent, which must not be null.
    View root = inflater.inflate(R.layout.main_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBottomSheetBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The first of eleven lookups. If the layout lacks this container and others too, the
      // message names bottomSheetDefaultContainer, because later lookups never run.
      id = R.id.bottomSheetDefaultContainer;
      LinearLayoutCompat bottomSheetDefaultContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetDefaultContainer == null) {
        break missingId;
      }

      id = R.id.bottomSheetGrapple;
      ImageView bottomSheetGrapple = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetGrapple == null) {
        break missingId;
      }

      id = R.id.bottomSheetWaypointContainer;
      // The lookup's result is assigned to the declared type. A view with this id but of another
      // class throws ClassCastException here instead of the missing-view error.
      MaxHeightNestedScrollView bottomSheetWaypointContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetWaypointContainer == null) {
        break missingId;
      }

      id = R.id.chartInputView;
      RelativeLayout chartInputView = ViewBindings.findChildViewById(rootView, id);
      if (chartInputView == null) {
        break missingId;
      }

      id = R.id.elevationChart;
      // The same rule applies to this app-defined chart type: the id must resolve to an
      // ElevationChart, or the assignment throws ClassCastException.
      ElevationChart elevationChart = ViewBindings.findChildViewById(rootView, id);
      if (elevationChart == null) {
        break missingId;
      }

      // This step cannot fail, so it does not change which id is reported; it sits here only to
      // keep field order.
      FrameLayout mainBottomSheet = (FrameLayout) rootView;

      id = R.id.refreshBtn;
      Button refreshBtn = ViewBindings.findChildViewById(rootView, id);
      if (refreshBtn == null) {
        break missingId;
      }

      id = R.id.waypointDescription;
      TextView waypointDescription = ViewBindings.findChildViewById(rootView, id);
      if (waypointDescription == null) {
        break missingId;
      }

      id = R.id.waypointFallback;
      TextView waypointFallback = ViewBindings.findChildViewById(rootView, id);
      if (waypointFallback == null) {
        break missingId;
      }

      id = R.id.waypointName;
      TextView waypointName = ViewBindings.findChildViewById(rootView, id);
      if (waypointName == null) {
        break missingId;
      }

      id = R.id.waypointSymbol;
      ImageView waypointSymbol = ViewBindings.findChildViewById(rootView, id);
      if (waypointSymbol == null) {
        break missingId;
      }

      // This is the last check; reaching the return below means all eleven lookups found their
      // views.
      id = R.id.waypointSymbolAndName;
      LinearLayoutCompat waypointSymbolAndName = ViewBindings.findChildViewById(rootView, id);
      if (waypointSymbolAndName == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as mainBottomSheet. The cast throws
      // ClassCastException for a root that is not a FrameLayout.
      return new MainBottomSheetBinding((FrameLayout) rootView, bottomSheetDefaultContainer,
          bottomSheetGrapple, bottomSheetWaypointContainer, chartInputView, elevationChart,
          mainBottomSheet, refreshBtn, waypointDescription, waypointFallback, waypointName,
          waypointSymbol, waypointSymbolAndName);
    }
    // id holds the lookup that failed; for example, a missing refresh button gives a message
    // ending in "id/refreshBtn".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

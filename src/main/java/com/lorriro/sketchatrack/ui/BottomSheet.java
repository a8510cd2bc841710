/*
 * Drives the main screen's bottom sheet: it switches the sheet's content between a default
 * container and a waypoint detail view, and ties the sheet's expanded or collapsed state to the
 * elevation chart. The constructor looks up the views, wraps them in their behaviors and registers
 * a state callback and a click listener. After that, callers use collapseChart, expandChart,
 * showDefault and showWaypoint. The expand and collapse calls save the resulting state to default
 * shared preferences under "chartExpanded". Each content switch also hides or shows the distance
 * bar.
 */
package com.lorriro.sketchatrack.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import androidx.transition.TransitionManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.ui.behaviors.ContentHeightBelowBottomSheetBehavior;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class BottomSheet {

  private MainActivity activity;
  private View bottomSheet;
  private BottomSheetBehavior bottomSheetBehavior;
  private ContentHeightBelowBottomSheetBehavior contentHeightBelowBottomSheetBehavior;
  private View bottomSheetDefaultContainer;
  private BottomSheetWaypointView bottomSheetWaypointView;

  public BottomSheet(final MainActivity activity) {
    this.activity = activity;
    this.bottomSheet = activity.findViewById(R.id.mainBottomSheet);
    this.bottomSheetDefaultContainer = activity.findViewById(R.id.bottomSheetDefaultContainer);
    this.bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
    this.contentHeightBelowBottomSheetBehavior = ContentHeightBelowBottomSheetBehavior.from(activity.findViewById(R.id.contentBelowBottomSheet));
    this.bottomSheetWaypointView = new BottomSheetWaypointView(activity);

    this.bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(View bottomSheet, int newState) {
        // State changes only drive the elevation chart while no waypoint is active, so expanding
        // or collapsing the sheet over a waypoint leaves the chart alone. States other than
        // expanded and collapsed, such as dragging or settling, are ignored.
        if (activity.getUIController().getMainUIViewModel().getActiveWaypoint().getValue() == null) {
          if (newState == BottomSheetBehavior.STATE_EXPANDED) {
            activity.getUIController().expandElevationChart();
          } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
            activity.getUIController().collapseElevationChart();
          }
        }
      }

      @Override
      public void onSlide(View bottomSheet, float slideOffset) {
      }
    });

    // A tap only expands a collapsed sheet; tapping an expanded sheet does nothing, so collapsing
    // needs a drag or collapseChart.
    bottomSheet.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
          bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
      }
    });
  }

  public void hide() {
    this.bottomSheet.setVisibility(View.GONE);
  }

  public void collapseChart() {
    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    updateChartExpandedPref();
  }

  public void expandChart() {
    this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    updateChartExpandedPref();
  }

  /**
   * Reads the state back from the behavior rather than using the requested one, and stores whether
   * it is now expanded. commit() writes synchronously on the calling thread, unlike apply().
   */
  private void updateChartExpandedPref() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("chartExpanded", bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED);
    editor.commit();
  }

  /**
   * Does nothing unless the waypoint view is showing. Otherwise the content-below behavior is told
   * to skip one frame, and a delayed transition on the sheet's parent animates the swap back to
   * the default container.
   */
  public void showDefault() {
    if (bottomSheetWaypointView.isVisible()) {
      this.contentHeightBelowBottomSheetBehavior.setSkipFrames(1);
      TransitionManager.beginDelayedTransition((ViewGroup) this.bottomSheet.getParent());
      this.bottomSheetDefaultContainer.setVisibility(View.VISIBLE);
      this.bottomSheetWaypointView.hide();
      this.activity.getUIController().getDistanceBar().show();
    }
  }

  /**
   * The waypoint is bound first in both branches. From collapsed, the content is swapped without a
   * transition and the sheet is expanded. In any other state the swap is animated in place, the
   * same way showDefault does it.
   */
  public void showWaypoint(Waypoint waypoint) {
    this.bottomSheetWaypointView.setWaypoint(waypoint);
    if (this.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
      this.bottomSheetDefaultContainer.setVisibility(View.GONE);
      this.bottomSheetWaypointView.show();
      this.bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
      this.activity.getUIController().getDistanceBar().hide();
    } else {
      this.contentHeightBelowBottomSheetBehavior.setSkipFrames(1);
      TransitionManager.beginDelayedTransition((ViewGroup) this.bottomSheet.getParent());
      this.bottomSheetDefaultContainer.setVisibility(View.GONE);
      this.bottomSheetWaypointView.show();
      this.activity.getUIController().getDistanceBar().hide();
    }
  }

}

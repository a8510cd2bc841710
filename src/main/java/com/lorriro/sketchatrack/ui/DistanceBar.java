/*
 * Draws a bar for the active track split into a traveled part and an ahead part, each labelled
 * with distance, ascent and descent. The parts are sized in proportion to a virtual node's
 * position along the track. update(node, exploring) remembers its arguments, so update() can
 * redraw with the last ones. The left padding follows the elevation chart's graph start so the bar
 * lines up with the chart, and hide and show toggle the bar and the chart together. All text goes
 * through the manager's unit formatter.
 */
package com.lorriro.sketchatrack.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.ui.behaviors.DistanceBarBehavior;
import com.lorriro.sketchatrack.utils.Utils;

public class DistanceBar {

  /**
   * Radius in density-independent pixels, converted to pixels inside the outline provider.
   */
  private final float CORNER_RADIUS = 4;

  private MainActivity activity;
  private View distanceBarContainer;
  private DistanceBarBehavior behavior;
  private ElevationChart elevationChart;
  private LinearLayout distanceBar;
  private LinearLayout distanceBarLeft;
  private LinearLayout distanceBarRight;
  private LinearLayout traveled;
  private TextView traveledDistance;
  private TextView traveledUp;
  private TextView traveledDown;
  private LinearLayout ahead;
  private TextView aheadDistance;
  private TextView aheadUp;
  private TextView aheadDown;

  private NodeWithTrack lastVirtualNode = null;
  private boolean lastExploring = false;

  public DistanceBar(final MainActivity activity, final ElevationChart elevationChart) {
    this.activity = activity;
    this.elevationChart = elevationChart;
    this.distanceBarContainer = activity.findViewById(R.id.distanceBarContainer);
    this.behavior = DistanceBarBehavior.from(activity.findViewById(R.id.distanceBarPaddingContainer));
    this.distanceBar = activity.findViewById(R.id.distanceBar);
    this.distanceBarLeft = activity.findViewById(R.id.distanceBarLeft);
    this.distanceBarRight = activity.findViewById(R.id.distanceBarRight);
    this.traveled = activity.findViewById(R.id.traveled);
    this.traveledDistance = activity.findViewById(R.id.traveledDistance);
    this.traveledUp = activity.findViewById(R.id.traveledUp);
    this.traveledDown = activity.findViewById(R.id.traveledDown);
    this.aheadDistance = activity.findViewById(R.id.aheadDistance);
    this.aheadUp = activity.findViewById(R.id.aheadUp);
    this.aheadDown = activity.findViewById(R.id.aheadDown);

    initRoundCorner();
  }

  /**
   * The outline is recomputed from the view's current size each time, and children are clipped to
   * the rounded rectangle.
   */
  private void initRoundCorner() {
    ViewOutlineProvider outlineProvider = new ViewOutlineProvider() {
      @Override
      public void getOutline(View view, Outline outline) {
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), Utils.getPixelFromDensityPixel(activity, CORNER_RADIUS));
      }
    };
    this.distanceBar.setOutlineProvider(outlineProvider);
    this.distanceBar.setClipToOutline(true);
  }

  /**
   * Replays the last node and flag. Before any earlier call these are null and false, which draws
   * the whole-track ahead view in non-explore colors.
   */
  public void update() {
    update(this.lastVirtualNode, this.lastExploring);
  }

  public void update(final NodeWithTrack virtualNode, boolean exploring) {
    // Without a project nothing is drawn, and the arguments are not remembered either.
    if (activity.getManager().getProject() == null) {
      return;
    }
    this.lastVirtualNode = virtualNode;
    this.lastExploring = exploring;
    if (exploring) {
      distanceBarLeft.setBackgroundResource(R.color.distanceBarLeftExplore);
      distanceBarRight.setBackgroundResource(R.color.distanceBarRightExplore);
    } else {
      distanceBarLeft.setBackgroundResource(R.color.distanceBarLeft);
      distanceBarRight.setBackgroundResource(R.color.distanceBarRight);
    }
    // Left padding is the chart's graph start scaled by the behavior's weight, truncated to int;
    // for example, 120 px × 0.5 gives 60 px.
    distanceBarContainer.setPadding((int) (elevationChart.getGraphStartX() * behavior.getLeftPaddingWeight()),
            distanceBarContainer.getPaddingTop(),
            distanceBarContainer.getPaddingRight(),
            distanceBarContainer.getPaddingBottom());
    LinearLayout.LayoutParams distanceBarLeftLayoutParams = (LinearLayout.LayoutParams) distanceBarLeft.getLayoutParams();
    LinearLayout.LayoutParams distanceBarRightLayoutParams = (LinearLayout.LayoutParams) distanceBarRight.getLayoutParams();
    // The node is used only if it belongs to the currently active track. Otherwise the whole bar
    // counts as ahead, with left weight 0 and right weight 1, and shows the full track's totals,
    // or zeros when there is no active track.
    if (this.lastVirtualNode == null || this.lastVirtualNode.getTrack() != activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager())) {
      this.traveled.setVisibility(View.GONE);
      distanceBarLeftLayoutParams.weight = 0;
      distanceBarRightLayoutParams.weight = 1;

      if (activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()) == null) {
        // no track exists
        setAheadDistance(0, 0, 0);
      } else {
        setAheadDistance(activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getLength(),
                activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getAccumulatedUp(),
                activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getAccumulatedDown());
      }
    } else {
      // The weights are raw distances, so the LinearLayout splits the bar in the ratio traveled to
      // remaining. For example, a node at 3000 on a track of length 10000 gives weights 3000 and
      // 7000, so the left part takes 30%. The traveled labels show the node's own distance, ups
      // and downs.
      this.traveled.setVisibility(View.VISIBLE);
      float length = activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getLength();
      distanceBarLeftLayoutParams.weight = this.lastVirtualNode.getDistance();
      distanceBarRightLayoutParams.weight = length - this.lastVirtualNode.getDistance();

      // update infos
      setTraveledDistance(this.lastVirtualNode.getDistance(), virtualNode.getUps(), virtualNode.getDowns());
      // Ahead values are the track totals minus the node's traveled values; for example, 500 up in
      // total minus 200 up so far gives 300 ahead.
      setAheadDistance(activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getLength() - this.lastVirtualNode.getDistance(),
              activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getAccumulatedUp() - virtualNode.getUps(),
              activity.getManager().getProject().trackSet.getActiveTrack(activity.getManager()).getAccumulatedDown() - virtualNode.getDowns());


    }
    // The weights were changed in place on the existing LayoutParams, so a layout request is
    // needed for them to take effect.
    distanceBar.requestLayout();
  }

  /**
   * Hides the elevation chart together with the bar, and show restores both.
   */
  public void hide() {
    this.distanceBarContainer.setVisibility(View.GONE);
    this.elevationChart.setVisibility(View.GONE);
  }

  public void show() {
    this.distanceBarContainer.setVisibility(View.VISIBLE);
    this.elevationChart.setVisibility(View.VISIBLE);
  }

  private void setTraveledDistance(float distance, int up, int down) {
    this.traveledDistance.setText(getDistanceString(distance));
    this.traveledUp.setText(getElevationString(up));
    this.traveledDown.setText(getElevationString(down));
  }

  private void setAheadDistance(float distance, int up, int down) {
    this.aheadDistance.setText(getDistanceString(distance));
    this.aheadUp.setText(getElevationString(up));
    this.aheadDown.setText(getElevationString(down));
  }

  private String getDistanceString(float value) {
    return activity.getManager().getUnitFormatter().formatLength(value);
  }

  private String getElevationString(int value) {
    return activity.getManager().getUnitFormatter().formatElevation(value);
  }

}

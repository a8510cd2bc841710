/*
 * Fills the bottom sheet's waypoint detail area with one waypoint: its symbol icon, plus either
 * name and description or a fallback label when the waypoint has no metadata. The container's
 * visibility doubles as the flag that BottomSheet checks through isVisible.
 */
package com.lorriro.sketchatrack.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class BottomSheetWaypointView {

  private MainActivity activity;
  private MaxHeightNestedScrollView container;
  private ImageView waypointSymbol;
  private TextView waypointName;
  private TextView waypointDescription;
  private TextView waypointFallback;

  public BottomSheetWaypointView(final MainActivity activity) {
    this.activity = activity;
    this.container = activity.findViewById(R.id.bottomSheetWaypointContainer);
    // Caps the scrollable container at half the screen height; for example, a 1920 px screen gives
    // 960 px. The int cast truncates any fraction.
    this.container.setMaxHeight((int) (Utils.getScreenHeight(activity) * 0.5f));
    this.waypointSymbol = activity.findViewById(R.id.waypointSymbol);
    this.waypointName = activity.findViewById(R.id.waypointName);
    this.waypointDescription = activity.findViewById(R.id.waypointDescription);
    this.waypointFallback = activity.findViewById(R.id.waypointFallback);
  }

  public void setWaypoint(Waypoint waypoint) {
    // Both parts of the appearance pair are passed as given to the icon manager, so the appearance
    // value must be non-null here.
    Drawable drawable = WaypointMarkerSymIconManager.getInstance().getSymbolWithColorPinDrawable(this.activity,
            waypoint.getAppearance().getValue().first,
            waypoint.getAppearance().getValue().second);
    this.waypointSymbol.setImageDrawable(drawable);
    if (waypoint.hasMeta()) {
      this.waypointName.setVisibility(View.VISIBLE);
      this.waypointFallback.setVisibility(View.GONE);
      this.waypointName.setText(waypoint.getName());
      this.waypointDescription.setText(waypoint.getDescription());
    } else {
      this.waypointFallback.setVisibility(View.VISIBLE);
      this.waypointName.setVisibility(View.GONE);
      this.waypointDescription.setText("");
    }
  }

  public void show() {
    this.container.setVisibility(View.VISIBLE);
    // Scrolls back to the top so a newly shown waypoint does not open at the scroll position left
    // by the previous one.
    this.container.scrollTo(0,0);
  }

  public void hide() {
    this.container.setVisibility(View.GONE);
  }

  public boolean isVisible() {
    return this.container.getVisibility() == View.VISIBLE;
  }

}

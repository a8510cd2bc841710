/*
 * Connects the waypoint controls on the main screen. A click on the add button asks the waypoints
 * manager to add a waypoint at the user's location. An observer on the manager's active mode shows
 * the bottom waypoint container only in WAYPOINT mode. The class also opens the no-location info
 * dialog and the waypoint edit sheet when asked.
 */
package com.lorriro.sketchatrack.ui;

import android.view.View;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.waypointedit.WaypointEditBottomSheet;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class WaypointsUI {
    private MainActivity activity;

    private Button addBtn;

    private View waypointsContainer;

    public WaypointsUI(MainActivity activity) {
        this.activity = activity;

        addBtn = (Button) activity.findViewById(R.id.action_btn_add_waypoint_here);

        waypointsContainer = activity.findViewById(R.id.waypoint_bottom_container);

        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getManager().getWaypointsManager().attemptAddWaypointAtUserLocation(false);
            }
        });

        // Observing with the activity as lifecycle owner runs the handler again on each mode
        // change while the activity is active.
        activity.getManager().getActiveMode().observe(activity, new Observer<MainManager.Mode>() {
            @Override
            public void onChanged(MainManager.Mode mode) {
                if (activity.getManager().getActiveMode().getValue() == MainManager.Mode.WAYPOINT) {
                    waypointsContainer.setVisibility(View.VISIBLE);
                } else {
                    // GONE, so the container takes no space outside waypoint mode.
                    waypointsContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    public void showNoLocationDialog() {
        InfoDialogFragment.newInstance(R.string.waypoints_no_location_title, R.string.waypoints_no_location_msg,
                InfoDialogFragment.INFO_ID_WAYPOINTS_NO_LOCATION, false).show();
    }

    /**
     * Opens the edit sheet for the waypoint's UUID, unless one is already shown.
     */
    public void showEditDialog(Waypoint waypoint, boolean addingNew) {
        WaypointEditBottomSheet waypointEditBottomSheet = WaypointEditBottomSheet.newInstance(waypoint.getUUID(),
                addingNew);

        // A sheet under this tag is already showing, so the new instance is dropped and at most
        // one edit sheet exists at a time.
        if (activity.getSupportFragmentManager().findFragmentByTag(WaypointEditBottomSheet.TAG) != null) {
            return;
        }

        // showNow commits the fragment at once, so an immediate second call already finds the tag
        // and returns.
        waypointEditBottomSheet.showNow(activity.getSupportFragmentManager(), WaypointEditBottomSheet.TAG);
    }

    public void updateProState() {
    }
}

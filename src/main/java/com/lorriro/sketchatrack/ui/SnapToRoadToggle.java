/*
 * Manages the snap-to-road toolbar: a toggle button, a badge shown to non-paid users, and a badge
 * that appears when snapping is not possible. A click only asks the manager to toggle snapping;
 * the button's selected look changes only through setActive. The not-possible badge follows the
 * view model's isSnapToRoadPossible value, and show and hide switch the whole toolbar.
 */
package com.lorriro.sketchatrack.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainUIController;

public class SnapToRoadToggle {
    private View snapToRoadToolbar;
    private ImageButton btnSnap;
    private View snapProBadge;
    private TextView snapNotPossibleBadge;
    private MainActivity activity;
    private boolean isOpen = false;

    public SnapToRoadToggle(MainActivity activity, MainUIController mainUIController){
        this.activity = activity;
        snapToRoadToolbar = activity.findViewById(R.id.snapToRoadToolbar);
        btnSnap = activity.findViewById(R.id.action_btn_snap_to_road);
        snapProBadge = activity.findViewById(R.id.snapProBadge);
        snapNotPossibleBadge = activity.findViewById(R.id.snapNotPossibleBadge);

        // Called once at construction; calling it again refreshes the badge if the paid state
        // changes.
        updateProState();

        btnSnap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.getManager().toggleSnapToRoadActive();
            }
        });

        mainUIController.getMainUIViewModel().isSnapToRoadPossible().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSnapToRoadPossible) {
                // The not-possible badge is shown only to paid users. For non-paid users it stays
                // hidden whatever the value, since the pro badge is shown instead.
                if(activity.getManager().isPaidVersion() && !isSnapToRoadPossible){
                    snapNotPossibleBadge.setVisibility(View.VISIBLE);
                }
                else {
                    snapNotPossibleBadge.setVisibility(View.GONE);
                }
            }
        });
    }

    public void updateProState(){
        if (activity.getManager().isPaidVersion()){
            snapProBadge.setVisibility(View.GONE);
        }
        else{
            snapProBadge.setVisibility(View.VISIBLE);
        }
    }

    public void setActive(boolean active){
        // Only changes the button's selected drawable state; it does not change the manager's snap
        // setting.
        btnSnap.setSelected(active);
    }

    public void hide(){
        snapToRoadToolbar.setVisibility(View.GONE);
    }

    public void show(){
        snapToRoadToolbar.setVisibility(View.VISIBLE);
    }
}

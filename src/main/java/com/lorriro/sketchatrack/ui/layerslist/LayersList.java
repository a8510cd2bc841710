/*
 * Controls the main screen's bottom sheet and the tabbed pager of track and waypoint lists shown
 * with it. The constructor looks up the views in the activity, starts the sheet expanded and links
 * the pager to the tabs. expand works out how much room the lists need on a background thread,
 * then on the UI thread sets the sheet's peek height, refreshes the pager and moves the sheet to
 * its collapsed state; collapse returns it to the expanded state. The expanded flag records which
 * of these two calls last took effect.
 */
package com.lorriro.sketchatrack.ui.layerslist;

import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.ui.adapter.LayersPagerAdapter;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.List;

public class LayersList {

    private MainActivity activity;

    private LinearLayout layerListContainer;
    private LinearLayout layerListContainerForHeight;
    private BottomSheetBehavior sheetBehavior;
    /**
     * Written only on the UI thread, by the work that expand posts or by collapse.
     */
    private boolean expanded = false;

    private ViewPager2 layerPager;
    private TabLayout layerTabs;
    private LayersPagerAdapter layersPagerAdapter;


    public LayersList(MainActivity activity) {
        this.activity = activity;

        layerListContainer = (LinearLayout)this.activity.findViewById(R.id.layer_list_container);

        layerListContainerForHeight = (LinearLayout)this.activity.findViewById(R.id.layer_list_container_for_height);

        LinearLayout contentLayout = (LinearLayout)activity.findViewById(R.id.contentLayout);
        sheetBehavior = BottomSheetBehavior.from(contentLayout);
        // With fit-to-contents off, the expanded state is not sized to the sheet's content; with
        // hideable off, the sheet cannot be swiped away.
        sheetBehavior.setFitToContents(false);
        sheetBehavior.setHideable(false);
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        layersPagerAdapter = new LayersPagerAdapter(activity);
        layerPager = (ViewPager2) activity.findViewById(R.id.layerPager);
        // Swiping is disabled, so pages change only through the tabs.
        layerPager.setUserInputEnabled(false);
        layerPager.setAdapter(layersPagerAdapter);
        layerTabs = (TabLayout) activity.findViewById(R.id.layerTabs);

        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(activity.findViewById(R.id.layerTabs), layerPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int i) {
                // Tab 0 gets the tracks icon; every other tab gets the waypoints icon.
                if (i == 0) {
                    tab.setIcon(R.drawable.ic_tab_tracks);
                }
                else {
                    tab.setIcon(R.drawable.ic_tab_waypoints);
                }
            }
        });
        tabLayoutMediator.attach();
    }


    public void expand() {
        // compute the peek height on a worker thread, then apply it on the UI thread
        Thread expand = new Thread("TT.LayerList.expand") {
            public void run() {
                // Without a project nothing is changed and the expanded flag keeps its old value.
                if (activity.getManager().getProject() == null) {
                    return;
                }

                int basicHeight = 64; // size of tabs-icon-bar
                int elementHeight = 40;
                int allowedHeight = (int) Utils.getDensityPixelFromPixel(layerListContainerForHeight.getHeight());
                List tracks = activity.getManager().getProject().trackSet.getTracks();
                List<Waypoint> waypoints = activity.getManager().getProject().trackSet.getWaypointSet().getWaypoints();
                // The needed height in dp is the longer list times 40, plus the 64 dp bar, plus
                // the tab height. For example, 3 tracks, 5 waypoints and 48 dp tabs give
                // 5*40+64+48 = 312 dp.
                int requiredHeight = (int) (Math.max(tracks.size(), waypoints.size()) * elementHeight + basicHeight
                        + Utils.getDensityPixelFromPixel(layerTabs.getHeight()));
                Utils.log(Utils.LOG_TAG_SPECIAL, "allowedHeight: " + allowedHeight + ", requiredHeight: " + requiredHeight + ", " + tracks.size());

                activity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            // The peek height is the container height minus the needed height
                            // capped at allowedHeight. With the 312 dp above, 400 dp allowed,
                            // density 2 and a 2000 px container, the peek is 2000-624 = 1376 px.
                            sheetBehavior.setPeekHeight(layerListContainer.getHeight() - (int) Utils.getPixelFromDensityPixel(activity, Math.min(allowedHeight, requiredHeight)));
                            Utils.log(Utils.LOG_TAG_SPECIAL, "expand LayersList");
                            layersPagerAdapter.update();
                            // The collapsed state places the sheet at the peek height just set.
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            expanded = true;
                        }
                    }
                );
            }
        };
        expand.start();
    }

    public void collapse() {
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        expanded = false;
    }

    public boolean isExpanded() {
        return expanded;
    }
}

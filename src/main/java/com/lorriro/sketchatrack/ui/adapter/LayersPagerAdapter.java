/*
 * Feeds a two-page pager in which position 0 holds a track list and every other position a
 * waypoint list, each a LayersListFragment created when the pager asks for it. The page count
 * stays zero until update() is first called. update() then sets the count to two, asks the pager
 * to rebind, and passes update() on to whichever list fragments have been created so far.
 */
package com.lorriro.sketchatrack.ui.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.ui.layerslist.LayersListFragment;
import com.lorriro.sketchatrack.utils.Utils;

public class LayersPagerAdapter extends FragmentStateAdapter {


    // data
    private MainActivity activity;
    /**
     * Zero until update() runs, so the pager shows no pages before the first update.
     */
    private int itemCount = 0;

    private LayersListFragment routesListFragment;
    private LayersListFragment waypointsListFragment;


    public LayersPagerAdapter(@NonNull MainActivity activity) {
        super(activity);
        this.activity = activity;
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each created fragment is remembered so update() can reach it later; a recreated page
        // replaces the stored reference.
        if (position == 0) {
            routesListFragment = LayersListFragment.newInstance(MainManager.ElementType.TRACK);
            return routesListFragment;
        } else {
            waypointsListFragment = LayersListFragment.newInstance(MainManager.ElementType.WAYPOINT);
            return waypointsListFragment;
        }
    }


    @Override
    public int getItemCount() {
        return itemCount;
    }

    public void update() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "update LayersPagerAdapter");
        itemCount = 2;
        notifyDataSetChanged();
        if (routesListFragment != null) {
            routesListFragment.update();
        }
        if (waypointsListFragment != null) {
            waypointsListFragment.update();
        }
    }

}

/*
 * Supplies one category fragment per pager page. Page 0 gets the recent marker key, and each later
 * page gets the key of the category at position minus one. Every page also receives the UUID of
 * the waypoint being edited, so it can resolve the waypoint itself.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class WaypointEditSymbolsKeyboardCategoryAdapter extends FragmentStateAdapter {

    private Waypoint waypoint;

    /**
     * Used as the category key for page 0, and compared against in the category fragment to load
     * recently used symbols.
     */
    public static final String RECENT_KEY = "recent";

    public WaypointEditSymbolsKeyboardCategoryAdapter(Fragment fragment, Waypoint waypoint) {
        super(fragment);
        this.waypoint = waypoint;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {

        WaypointEditSymbolsKeyboardCategoryFragment fragment = new WaypointEditSymbolsKeyboardCategoryFragment();
        Bundle bundle = new Bundle();
        if (position == 0) {
            bundle.putString(WaypointEditSymbolsKeyboardCategoryFragment.CATEGORY_KEY, RECENT_KEY);
        } else {
            bundle.putString(WaypointEditSymbolsKeyboardCategoryFragment.CATEGORY_KEY, WaypointMarkerSymIconManager.getInstance().getCategories().get(position - 1).getKey());
        }

        // Only the UUID is passed, so each page looks the waypoint up again from the shared
        // project.
        bundle.putString(WaypointEditSymbolsKeyboardCategoryFragment.WAYPOINT_UUID_KEY, waypoint.getUUID());

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // The extra page is the recent tab. For example, 5 categories give 6 pages.
        return WaypointMarkerSymIconManager.getInstance().getCategories().size() + 1;
    }
}

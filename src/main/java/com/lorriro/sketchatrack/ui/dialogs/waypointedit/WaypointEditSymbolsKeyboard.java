/*
 * Builds the symbol picker inside the waypoint edit sheet. It is a tab strip over a pager whose
 * first page lists recently used symbols and whose remaining pages each show one symbol category.
 * An upgrade banner stays visible while the user is not premium, and tapping it logs an analytics
 * event and opens the premium dialog.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.databinding.WaypointEditSymbolsKeyboardBinding;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class WaypointEditSymbolsKeyboard {

    private Waypoint waypoint;
    private WaypointEditSymbolsKeyboardBinding binding;

    public WaypointEditSymbolsKeyboard(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    /**
     * This must be called with a binding that is already inflated and a fragment whose view
     * lifecycle is active, because the premium observer is bound to that lifecycle.
     */
    protected void onViewCreated(Fragment fragment, WaypointEditSymbolsKeyboardBinding binding) {

        this.binding = binding;

        WaypointEditSymbolsKeyboardCategoryAdapter keyboardCategoryAdapter =
                new WaypointEditSymbolsKeyboardCategoryAdapter(fragment, waypoint);
        binding.symbolsKeyboardPager.setAdapter(keyboardCategoryAdapter);
        // With N categories there are N + 1 pages, so a limit of N keeps every page in memory from
        // any position.
        binding.symbolsKeyboardPager.setOffscreenPageLimit(WaypointMarkerSymIconManager.getInstance().getCategories().size());

        // first tab holds the recently used symbols, the others one category each
        new TabLayoutMediator(binding.symbolsKeyboardTabs, binding.symbolsKeyboardPager,
                new TabLayoutMediator.TabConfigurationStrategy() {
                    @Override
                    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                        if (position == 0) {
                            tab.setIcon(R.drawable.outline_schedule_black_18);
                        } else {
                            // Tab positions are shifted by one because of the recent tab, so
                            // position 1 shows category 0.
                            tab.setIcon(WaypointMarkerSymIconManager.getInstance().getCategories().get(position - 1).getResId());
                        }
                    }
                }
        ).attach();

        binding.symboldKeyboardUpgrade.findViewById(R.id.upgradeBtn).setOnClickListener(view -> {
            ((BaseActivity) fragment.getActivity()).getManager().getFirAnalytics().logEvent("btnSymbolAttempt", fragment.getActivity());
            ((BaseActivity) fragment.getActivity()).showPremiumDialog();
        });

        BaseActivity activity = (BaseActivity) fragment.getActivity();
        activity.getManager().getStateViewModel().isPremium().observe(fragment.getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean premium) {
                // The banner is hidden for premium users and shown again whenever the premium
                // status turns false.
                if (premium) {
                    binding.symboldKeyboardUpgrade.setVisibility(View.GONE);
                } else {
                    binding.symboldKeyboardUpgrade.setVisibility(View.VISIBLE);
                }
            }
        });

    }

}

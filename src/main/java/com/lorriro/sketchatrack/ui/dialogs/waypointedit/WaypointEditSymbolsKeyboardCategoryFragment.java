/*
 * Shows the grid of symbols for one category, or the recently used symbols, for the waypoint named
 * in its arguments. The symbol adapter is told the premium status each time it changes and then
 * redraws the whole grid. Touch listeners stop enclosing views from intercepting gestures while a
 * finger is on the page, so grid scrolling is not taken over by the surrounding pager or sheet.
 */
package com.lorriro.sketchatrack.ui.dialogs.waypointedit;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.activities.main.MainStateViewModel;
import com.lorriro.sketchatrack.databinding.WaypointEditSymbolsKeyboardCategoryBinding;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.List;

public class WaypointEditSymbolsKeyboardCategoryFragment extends Fragment {

    public static final String CATEGORY_KEY = "categoryKey";
    public static final String WAYPOINT_UUID_KEY = "waypointUUID";
    /**
     * This is the upper limit on how many recent symbols the recent page asks the manager for.
     */
    private final int MAX_RECENT_COUNT = 36;

    private WaypointEditSymbolsKeyboardCategoryBinding binding;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WaypointEditSymbolsKeyboardCategoryBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {


        Bundle args = getArguments();

        binding.getRoot().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The view three parents up is asked not to intercept from the first event on. The
                // request is lifted on up or cancel, and returning false lets the event continue
                // to children and other handlers.
                v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

        MainStateViewModel stateViewModel = new ViewModelProvider(requireActivity()).get(MainStateViewModel.class);
        Waypoint waypoint = stateViewModel.getProject().trackSet.getWaypointByUUID(args.getString(WAYPOINT_UUID_KEY));
        String category = args.getString(CATEGORY_KEY);

        List<WaypointMarkerSymIcon> symbols;

        // Pages built by the category adapter always carry a category key, and the recent marker
        // selects the recent list instead of a named category.
        if (category.equals(WaypointEditSymbolsKeyboardCategoryAdapter.RECENT_KEY)) {
            symbols = WaypointMarkerSymIconManager.getInstance().getRecentUsedSymbols(MAX_RECENT_COUNT);
        } else {
            symbols = WaypointMarkerSymIconManager.getInstance().getCategory(category).getSymbols();
        }

        WaypointEditSymbolsKeyboardSymbolAdapter keyboardSymbolAdapter = new WaypointEditSymbolsKeyboardSymbolAdapter(getContext(), (BaseActivity) getActivity(), symbols, waypoint);

        ((BaseActivity) getActivity()).getManager().getStateViewModel().isPremium().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean premium) {
                keyboardSymbolAdapter.setPremium(premium);
                keyboardSymbolAdapter.notifyDataSetChanged();
            }
        });
        binding.symbolsContainer.setAdapter(keyboardSymbolAdapter);

        // keep the enclosing views from intercepting touches while the symbols are scrolled
        binding.symbolsContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This listener targets the view four parents up, one level higher than the root
                // listener, and lifts its request only on ACTION_UP.
                v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                if (action == MotionEvent.ACTION_UP) {
                    v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
                return false;
            }
        });

    }

}

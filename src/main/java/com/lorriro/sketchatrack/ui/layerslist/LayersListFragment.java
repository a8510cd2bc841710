/*
 * Shows one scrolling list of either tracks or waypoints from the current project, with a pair of
 * buttons that switch the visibility of the whole set. newInstance stores the element type as its
 * enum name in the fragment arguments, and onViewCreated reads it back, so instances must be
 * created through newInstance. The project's all-visible LiveData for that type decides which of
 * the two buttons is shown. Each button writes the opposite visibility back to the project and
 * marks it modified. update builds a fresh adapter over the project's current data each time it is
 * called.
 */
package com.lorriro.sketchatrack.ui.layerslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager.ElementType;
import com.lorriro.sketchatrack.databinding.MainLayerListBinding;
import com.lorriro.sketchatrack.ui.adapter.LayersRoutesAdapter;
import com.lorriro.sketchatrack.ui.adapter.LayersWaypointsAdapter;

public class LayersListFragment extends Fragment {

    private static final String ARG_TYPE = "type";

    private MainLayerListBinding binding;
    private RecyclerView recyclerView;
    /**
     * Set in onViewCreated; update depends on it, so update may only run after the view exists.
     */
    private ElementType type;

    public static LayersListFragment newInstance(ElementType type) {
        LayersListFragment fragment = new LayersListFragment();
        Bundle args = new Bundle();
        // Stored as a string name; ElementType.valueOf turns it back into the constant.
        args.putString(ARG_TYPE, type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = MainLayerListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = binding.layerList;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        type = ElementType.valueOf(getArguments().getString(ARG_TYPE));

        // update "All here visible" with icon-button
        MainActivity activity = (MainActivity)getActivity();
        switch (type) {
            case TRACK:
                binding.allTitle.setText(R.string.all_tracks);
                // These observers are tied to the fragment view's lifecycle,
                // so they are removed when the view is destroyed.
                activity.getManager().getProject().trackSet.isAllVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean allVisible) {
                        // LiveData delivers its current value once the view owner is started, so
                        // the buttons match the project before any change happens.
                        setAllVisible(allVisible);
                    }
                });
                break;

            case WAYPOINT:
                binding.allTitle.setText(R.string.all_waypoints);
                activity.getManager().getProject().trackSet.getWaypointSet().isAllVisible().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean allVisible) {
                        setAllVisible(allVisible);
                    }
                });
                break;
        }

        binding.actionBtnAllVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case TRACK:
                        // This button is shown only while everything is visible (see
                        // setAllVisible), so a tap hides the whole set and the observer then swaps
                        // the buttons.
                        activity.getManager().getProject().trackSet.setAllVisible(false);
                        break;

                    case WAYPOINT:
                        activity.getManager().getProject().trackSet.getWaypointSet().setAllVisible(false);
                        break;
                }

                // Marks the project as changed after either branch.
                activity.getManager().getProject().onModified();
            }
        });
        binding.actionBtnAllInvisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (type) {
                    case TRACK:
                        // Counterpart of the button above: it is shown while not everything is
                        // visible, and a tap makes the whole set visible.
                        activity.getManager().getProject().trackSet.setAllVisible(true);
                        break;

                    case WAYPOINT:
                        activity.getManager().getProject().trackSet.getWaypointSet().setAllVisible(true);
                        break;
                }

                activity.getManager().getProject().onModified();
            }
        });


        // First fill of the list, once the type and the layout manager are in place.
        update();
    }

    /**
     * Exactly one of the two buttons is visible at a time; GONE also removes the hidden one from
     * the layout.
     */
    private void setAllVisible(boolean allVisible) {
        if (allVisible) {
            binding.actionBtnAllVisible.setVisibility(View.VISIBLE);
            binding.actionBtnAllInvisible.setVisibility(View.GONE);
        } else {
            binding.actionBtnAllVisible.setVisibility(View.GONE);
            binding.actionBtnAllInvisible.setVisibility(View.VISIBLE);
        }
    }

    public void update() {
        MainActivity activity = (MainActivity)getActivity();
        switch (type) {
            case TRACK:
                // A new adapter is built on every call instead of updating the old one, so the
                // list shows the project's tracks as they are at this moment.
                LayersRoutesAdapter layersRoutesAdapter = new LayersRoutesAdapter(activity);
                recyclerView.setAdapter(layersRoutesAdapter);
                layersRoutesAdapter.setData(activity.getManager().getProject().trackSet.getTracks());
                break;

            case WAYPOINT:
                LayersWaypointsAdapter layersWaypointsAdapter = new LayersWaypointsAdapter(activity);
                recyclerView.setAdapter(layersWaypointsAdapter);
                layersWaypointsAdapter.setData(activity.getManager().getProject().trackSet.getWaypointSet().getWaypoints());
                break;
        }
    }


}

/*
 * Binds the fragment_routes layout, a FrameLayout root holding a map, a route list, an add button,
 * a hint and an empty-state container. bind resolves each of the five children by id and throws a
 * NullPointerException naming the first one missing. Only if all five are present is the root cast
 * and the holder built. getRoot returns that root, while the children are reached through the
 * final fields.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mapbox.maps.MapView;
import com.lorriro.sketchatrack.R;

public final class FragmentRoutesBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final FloatingActionButton addProjectFAB;

    public final LinearLayoutCompat createFirstRouteHint;

    /**
     * Map widget from the Mapbox Maps SDK; it is bound like any other child view, with no extra
     * setup here.
     */
    public final MapView mapView;

    /**
     * A FrameLayout child, distinct from the FrameLayout root.
     */
    public final FrameLayout noRoutesView;

    public final RecyclerView recyclerViewMyRoutes;

    private FragmentRoutesBinding(FrameLayout rootView, FloatingActionButton addProjectFAB,
            LinearLayoutCompat createFirstRouteHint, MapView mapView, FrameLayout noRoutesView,
            RecyclerView recyclerViewMyRoutes) {
        this.rootView = rootView;
        this.addProjectFAB = addProjectFAB;
        this.createFirstRouteHint = createFirstRouteHint;
        this.mapView = mapView;
        this.noRoutesView = noRoutesView;
        this.recyclerViewMyRoutes = recyclerViewMyRoutes;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentRoutesBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentRoutesBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is never attached during inflation; when attachToParent is true it is added
        // with addView, so parent must not be null in that case.
        View root = inflater.inflate(R.layout.fragment_routes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentRoutesBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            id = R.id.addProjectFAB;
            FloatingActionButton addProjectFAB = ViewBindings.findChildViewById(rootView, id);
            if (addProjectFAB == null) {
                break missingId;
            }

            // This lookup requires a LinearLayoutCompat; a view of another class with this id
            // throws ClassCastException at the assignment.
            id = R.id.create_first_route_hint;
            LinearLayoutCompat createFirstRouteHint = ViewBindings.findChildViewById(rootView, id);
            if (createFirstRouteHint == null) {
                break missingId;
            }

            id = R.id.mapView;
            MapView mapView = ViewBindings.findChildViewById(rootView, id);
            if (mapView == null) {
                break missingId;
            }

            id = R.id.noRoutesView;
            FrameLayout noRoutesView = ViewBindings.findChildViewById(rootView, id);
            if (noRoutesView == null) {
                break missingId;
            }

            id = R.id.recyclerViewMyRoutes;
            RecyclerView recyclerViewMyRoutes = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewMyRoutes == null) {
                break missingId;
            }

            // Every lookup succeeded, so none of the fields passed here is null.
            return new FragmentRoutesBinding((FrameLayout) rootView, addProjectFAB,
                    createFirstRouteHint, mapView, noRoutesView, recyclerViewMyRoutes);
        }
        // id holds the last id tried; a layout missing both mapView and noRoutesView reports
        // mapView, because it is checked first.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the fragment_offlinemaps layout: a FrameLayout root with an add button, two text views, a
 * RecyclerView for offline regions and a linear progress indicator. Either inflate overload builds
 * the tree and passes it to bind, which resolves the five children by id in a fixed order. It
 * throws a NullPointerException naming the first missing id. The resulting holder keeps the five
 * views in final fields, so later code reads them without searching the tree again.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.lorriro.sketchatrack.R;

public final class FragmentOfflinemapsBinding implements ViewBinding {

    private final FrameLayout rootView;

    public final FloatingActionButton addOfflineRegionFAB;

    public final TextView offlineInfoText;

    public final TextView offlineUsageText;

    public final RecyclerView recyclerViewOfflineRegions;

    public final LinearProgressIndicator tilePacksUsageProgress;

    private FragmentOfflinemapsBinding(FrameLayout rootView,
            FloatingActionButton addOfflineRegionFAB, TextView offlineInfoText,
            TextView offlineUsageText, RecyclerView recyclerViewOfflineRegions,
            LinearProgressIndicator tilePacksUsageProgress) {
        this.rootView = rootView;
        this.addOfflineRegionFAB = addOfflineRegionFAB;
        this.offlineInfoText = offlineInfoText;
        this.offlineUsageText = offlineUsageText;
        this.recyclerViewOfflineRegions = recyclerViewOfflineRegions;
        this.tilePacksUsageProgress = tilePacksUsageProgress;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static FragmentOfflinemapsBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FragmentOfflinemapsBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // When a parent is given, it only supplies layout params during inflation; a true
        // attachToParent with a null parent fails at addView.
        View root = inflater.inflate(R.layout.fragment_offlinemaps, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FragmentOfflinemapsBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            // The lookups run in the order addOfflineRegionFAB, offline_info_text,
            // offline_usage_text, recyclerViewOfflineRegions, tilePacksUsageProgress, and the
            // first null skips the rest. The two text views have snake_case resource names but
            // camelCase fields.
            id = R.id.addOfflineRegionFAB;
            // The target type comes from the assignment, so a view with this id but of another
            // class fails with ClassCastException rather than returning null.
            FloatingActionButton addOfflineRegionFAB = ViewBindings.findChildViewById(rootView, id);
            if (addOfflineRegionFAB == null) {
                break missingId;
            }

            id = R.id.offline_info_text;
            TextView offlineInfoText = ViewBindings.findChildViewById(rootView, id);
            if (offlineInfoText == null) {
                break missingId;
            }

            id = R.id.offline_usage_text;
            TextView offlineUsageText = ViewBindings.findChildViewById(rootView, id);
            if (offlineUsageText == null) {
                break missingId;
            }

            id = R.id.recyclerViewOfflineRegions;
            RecyclerView recyclerViewOfflineRegions = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewOfflineRegions == null) {
                break missingId;
            }

            id = R.id.tilePacksUsageProgress;
            LinearProgressIndicator tilePacksUsageProgress = ViewBindings.findChildViewById(rootView, id);
            if (tilePacksUsageProgress == null) {
                break missingId;
            }

            // Reached only after all five lookups succeed; the FrameLayout cast then runs on the
            // root.
            return new FragmentOfflinemapsBinding((FrameLayout) rootView, addOfflineRegionFAB,
                    offlineInfoText, offlineUsageText, recyclerViewOfflineRegions,
                    tilePacksUsageProgress);
        }
        // getResourceName turns the int id into its full resource name for the message; for
        // example, a missing progress indicator gives a name ending in id/tilePacksUsageProgress.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the layer_list_item_waypoint layout, whose root is a TableLayout holding five action
 * buttons, a name text and a pin image. bind resolves these seven children by id in a fixed order
 * and throws a NullPointerException naming the first one that is missing. Only then does it cast
 * the root and build the holder. The holder exposes the views as final fields and the TableLayout
 * through getRoot.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class LayerListItemWaypointBinding implements ViewBinding {

    /**
     * The root type is TableLayout, unlike the LinearLayout root of the route item, which shares
     * several button ids with this layout.
     */
    private final TableLayout rootView;

    public final Button actionBtnLayerCenter;

    public final Button actionBtnLayerDelete;

    /**
     * The route item has no edit button, while this item lacks the reverse and lock buttons.
     */
    public final Button actionBtnLayerEdit;

    public final Button actionBtnLayerInvisible;

    public final Button actionBtnLayerVisible;

    public final TextView nameTextView;

    public final ImageView pinImageView;

    private LayerListItemWaypointBinding(TableLayout rootView, Button actionBtnLayerCenter,
            Button actionBtnLayerDelete, Button actionBtnLayerEdit, Button actionBtnLayerInvisible,
            Button actionBtnLayerVisible, TextView nameTextView, ImageView pinImageView) {
        this.rootView = rootView;
        this.actionBtnLayerCenter = actionBtnLayerCenter;
        this.actionBtnLayerDelete = actionBtnLayerDelete;
        this.actionBtnLayerEdit = actionBtnLayerEdit;
        this.actionBtnLayerInvisible = actionBtnLayerInvisible;
        this.actionBtnLayerVisible = actionBtnLayerVisible;
        this.nameTextView = nameTextView;
        this.pinImageView = pinImageView;
    }

    @Override
    public TableLayout getRoot() {
        return rootView;
    }

    public static LayerListItemWaypointBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayerListItemWaypointBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Same inflate path as the other layouts: the parent only informs the layout params, and
        // attaching is done explicitly; parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.layer_list_item_waypoint, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayerListItemWaypointBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            // The action_btn_layer ids are shared with the route item layout, but each lookup here
            // searches only the tree passed in as rootView.
            id = R.id.action_btn_layer_center;
            Button actionBtnLayerCenter = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerCenter == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_delete;
            Button actionBtnLayerDelete = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerDelete == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_edit;
            Button actionBtnLayerEdit = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerEdit == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_invisible;
            Button actionBtnLayerInvisible = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerInvisible == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_visible;
            Button actionBtnLayerVisible = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerVisible == null) {
                break missingId;
            }

            id = R.id.nameTextView;
            TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
            if (nameTextView == null) {
                break missingId;
            }

            // pinImageView is checked last, so it is reported only when all six earlier views were
            // found.
            id = R.id.pinImageView;
            ImageView pinImageView = ViewBindings.findChildViewById(rootView, id);
            if (pinImageView == null) {
                break missingId;
            }

            // A root that is not a TableLayout throws ClassCastException here, after the children
            // have been confirmed.
            return new LayerListItemWaypointBinding((TableLayout) rootView, actionBtnLayerCenter,
                    actionBtnLayerDelete, actionBtnLayerEdit, actionBtnLayerInvisible,
                    actionBtnLayerVisible, nameTextView, pinImageView);
        }
        // If rootView lacks, for example, both nameTextView and pinImageView, id stops at
        // nameTextView, so only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

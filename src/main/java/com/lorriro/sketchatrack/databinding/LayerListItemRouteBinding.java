/*
 * Binds the layer_list_item_route layout: a LinearLayout root with seven action buttons, a
 * container, length and name text views, and an edit hint image. bind looks up the eleven children
 * in a fixed order and stops at the first one missing, throwing a NullPointerException that names
 * its resource. Otherwise it builds a holder whose final fields give direct access to each view.
 * Pairs such as visible and invisible, or locked and unlocked, are separate buttons, and each is a
 * required child.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class LayerListItemRouteBinding implements ViewBinding {

    /**
     * The root LinearLayout, returned by getRoot and the target of the final cast in bind.
     */
    private final LinearLayout rootView;

    public final Button actionBtnLayerCenter;

    public final Button actionBtnLayerDelete;

    public final Button actionBtnLayerInvisible;

    public final Button actionBtnLayerLocked;

    public final Button actionBtnLayerReverse;

    public final Button actionBtnLayerUnlocked;

    public final Button actionBtnLayerVisible;

    /**
     * Typed as LinearLayoutCompat; the view found under its id must be that class or a subclass.
     */
    public final LinearLayoutCompat lengthAndNameContainer;

    public final TextView lengthTextView;

    /**
     * Typed as AppCompatImageView, so a plain ImageView with this id would not satisfy the
     * assignment in bind.
     */
    public final AppCompatImageView routeNameEditHint;

    public final TextView routeNameTextView;

    private LayerListItemRouteBinding(LinearLayout rootView, Button actionBtnLayerCenter,
            Button actionBtnLayerDelete, Button actionBtnLayerInvisible, Button actionBtnLayerLocked,
            Button actionBtnLayerReverse, Button actionBtnLayerUnlocked,
            Button actionBtnLayerVisible, LinearLayoutCompat lengthAndNameContainer,
            TextView lengthTextView, AppCompatImageView routeNameEditHint,
            TextView routeNameTextView) {
        this.rootView = rootView;
        this.actionBtnLayerCenter = actionBtnLayerCenter;
        this.actionBtnLayerDelete = actionBtnLayerDelete;
        this.actionBtnLayerInvisible = actionBtnLayerInvisible;
        this.actionBtnLayerLocked = actionBtnLayerLocked;
        this.actionBtnLayerReverse = actionBtnLayerReverse;
        this.actionBtnLayerUnlocked = actionBtnLayerUnlocked;
        this.actionBtnLayerVisible = actionBtnLayerVisible;
        this.lengthAndNameContainer = lengthAndNameContainer;
        this.lengthTextView = lengthTextView;
        this.routeNameEditHint = routeNameEditHint;
        this.routeNameTextView = routeNameTextView;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static LayerListItemRouteBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LayerListItemRouteBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false lets the inflater give the root layout params for that
        // container without adding it; the add happens next only when requested, and parent must
        // then be non-null.
        View root = inflater.inflate(R.layout.layer_list_item_route, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LayerListItemRouteBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            // The button ids are snake_case resources such as action_btn_layer_center, while the
            // fields are camelCase; the remaining lookups follow the order in which the
            // constructor takes its arguments.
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

            id = R.id.action_btn_layer_invisible;
            Button actionBtnLayerInvisible = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerInvisible == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_locked;
            Button actionBtnLayerLocked = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerLocked == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_reverse;
            Button actionBtnLayerReverse = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerReverse == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_unlocked;
            Button actionBtnLayerUnlocked = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerUnlocked == null) {
                break missingId;
            }

            id = R.id.action_btn_layer_visible;
            Button actionBtnLayerVisible = ViewBindings.findChildViewById(rootView, id);
            if (actionBtnLayerVisible == null) {
                break missingId;
            }

            // After the seven buttons come the container, the length and name text views and the
            // edit hint, and all of these are required too.
            id = R.id.lengthAndNameContainer;
            LinearLayoutCompat lengthAndNameContainer = ViewBindings.findChildViewById(rootView, id);
            if (lengthAndNameContainer == null) {
                break missingId;
            }

            id = R.id.lengthTextView;
            TextView lengthTextView = ViewBindings.findChildViewById(rootView, id);
            if (lengthTextView == null) {
                break missingId;
            }

            id = R.id.routeNameEditHint;
            AppCompatImageView routeNameEditHint = ViewBindings.findChildViewById(rootView, id);
            if (routeNameEditHint == null) {
                break missingId;
            }

            id = R.id.routeNameTextView;
            TextView routeNameTextView = ViewBindings.findChildViewById(rootView, id);
            if (routeNameTextView == null) {
                break missingId;
            }

            // The eleven views are passed in the same order as the constructor parameters;
            // swapping two Button arguments would still compile but wire the wrong buttons,
            // because all seven share one type.
            return new LayerListItemRouteBinding((LinearLayout) rootView, actionBtnLayerCenter,
                    actionBtnLayerDelete, actionBtnLayerInvisible, actionBtnLayerLocked,
                    actionBtnLayerReverse, actionBtnLayerUnlocked, actionBtnLayerVisible,
                    lengthAndNameContainer, lengthTextView, routeNameEditHint, routeNameTextView);
        }
        // Example: a row layout with every view except action_btn_layer_reverse gets past the
        // locked button, then breaks with id left at the reverse id, which getResourceName turns
        // into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

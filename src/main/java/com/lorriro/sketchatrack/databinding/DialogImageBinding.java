/*
 * Gives typed access to the image view, the progress spinner and the ConstraintLayout root of the
 * dialog_image layout. Both inflate overloads end in bind, which finds each view by id and then
 * either builds the object or throws an exception naming the missing id. Afterwards the views are
 * read through the final fields and the root through getRoot.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class DialogImageBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final ImageView image;

    /**
     * Holds the same ConstraintLayout as rootView, since bind passes the root for both.
     */
    public final ConstraintLayout layoutRoot;

    public final ProgressBar progressSpinner;

    private DialogImageBinding(ConstraintLayout rootView, ImageView image,
            ConstraintLayout layoutRoot, ProgressBar progressSpinner) {
        this.rootView = rootView;
        this.image = image;
        this.layoutRoot = layoutRoot;
        this.progressSpinner = progressSpinner;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static DialogImageBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static DialogImageBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // parent is handed to the inflater only so the root gets layout params that fit that
        // container; attaching is done by addView below, which needs a non-null parent when
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_image, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DialogImageBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // The root is cast rather than searched for, so a root of any other type throws
            // ClassCastException.
            ConstraintLayout layoutRoot = (ConstraintLayout) rootView;

            id = R.id.progressSpinner;
            ProgressBar progressSpinner = ViewBindings.findChildViewById(rootView, id);
            if (progressSpinner == null) {
                break missingId;
            }

            return new DialogImageBinding((ConstraintLayout) rootView, image, layoutRoot,
                    progressSpinner);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Wraps the file_view layout, a LinearLayout row with two text views and an image. bind checks
 * TextView01, then TextView02, then img1, and stops at the first one that cannot be found. Only
 * when all three exist does it cast the root and build the holder, so no partly filled instance is
 * ever created.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class FileViewBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final TextView TextView01;

    public final TextView TextView02;

    public final ImageView img1;

    /**
     * Private so that instances come only from bind, after every view was found.
     */
    private FileViewBinding(LinearLayout rootView, TextView TextView01, TextView TextView02,
            ImageView img1) {
        this.rootView = rootView;
        this.TextView01 = TextView01;
        this.TextView02 = TextView02;
        this.img1 = img1;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static FileViewBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FileViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.file_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FileViewBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            // id is reassigned before each lookup so that, after a break, it names the view that
            // failed; for example, a layout that has both text views but lacks img1 reports img1.
            id = R.id.TextView01;
            TextView TextView01 = ViewBindings.findChildViewById(rootView, id);
            if (TextView01 == null) {
                break missingId;
            }

            id = R.id.TextView02;
            TextView TextView02 = ViewBindings.findChildViewById(rootView, id);
            if (TextView02 == null) {
                break missingId;
            }

            id = R.id.img1;
            ImageView img1 = ViewBindings.findChildViewById(rootView, id);
            if (img1 == null) {
                break missingId;
            }

            // The root cast happens last, so a missing child is reported before a wrong root type
            // can cause a ClassCastException.
            return new FileViewBinding((LinearLayout) rootView, TextView01, TextView02, img1);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the dontshowagain layout, a LinearLayout root holding a single required CheckBox. inflate
 * creates the tree and hands it to bind, which looks the CheckBox up by id and throws a
 * NullPointerException naming the id if it is absent. Otherwise bind wraps the views in a holder
 * with final fields.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lorriro.sketchatrack.R;

public final class DontshowagainBinding implements ViewBinding {

    private final LinearLayout rootView;

    public final CheckBox dontshowagain;

    /**
     * Same LinearLayout as rootView; it is exposed as a public field, while rootView is read
     * through getRoot.
     */
    public final LinearLayout layoutRoot;

    private DontshowagainBinding(LinearLayout rootView, CheckBox dontshowagain,
            LinearLayout layoutRoot) {
        this.rootView = rootView;
        this.dontshowagain = dontshowagain;
        this.layoutRoot = layoutRoot;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static DontshowagainBinding inflate(LayoutInflater inflater) {
        // With a null parent and no attaching, the root is returned detached and without container
        // layout params.
        return inflate(inflater, null, false);
    }

    public static DontshowagainBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dontshowagain, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static DontshowagainBinding bind(View rootView) {
        // Looks up each required child view and reports the first one that is missing.
        int id;
        missingId: {
            id = R.id.dontshowagain;
            CheckBox dontshowagain = ViewBindings.findChildViewById(rootView, id);
            if (dontshowagain == null) {
                break missingId;
            }

            LinearLayout layoutRoot = (LinearLayout) rootView;

            return new DontshowagainBinding((LinearLayout) rootView, dontshowagain, layoutRoot);
        }
        // Only the CheckBox lookup can fail here, so id always names dontshowagain when this line
        // runs.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}

/*
 * Binds the filechooser layout, whose root is itself the only bound view, a ListView, so no child
 * lookup is needed.
 */
package com.lorriro.sketchatrack.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewbinding.ViewBinding;

import com.lorriro.sketchatrack.R;

public final class FilechooserBinding implements ViewBinding {

    private final ListView rootView;

    /**
     * Same ListView object as rootView.
     */
    public final ListView list;

    private FilechooserBinding(ListView rootView, ListView list) {
        this.rootView = rootView;
        this.list = list;
    }

    @Override
    public ListView getRoot() {
        return rootView;
    }

    public static FilechooserBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static FilechooserBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.filechooser, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static FilechooserBinding bind(View rootView) {
        // With no child views to look up, a null root is the one failure reported by name, and the
        // message is just "rootView".
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root that is not a ListView throws ClassCastException here.
        ListView list = (ListView) rootView;

        return new FilechooserBinding((ListView) rootView, list);
    }
}

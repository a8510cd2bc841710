package com.lorriro.sketchatrack.ui.dialogs;

import androidx.fragment.app.DialogFragment;

import com.lorriro.sketchatrack.activities.main.MainActivity;

/**
 * Base of the dialogs shown over the map. They are shown through MainActivity's static fragment
 * manager, so callers need no activity reference.
 */
public abstract class BaseMainActivityDialogFragment extends DialogFragment {

    /**
     * Shows nothing while MainActivity is in the background (its fragment manager is then null);
     * the request is dropped, not queued.
     */
    protected void show(String tag) {
        if (!MainActivity.isOnBackground && MainActivity.fragmentManager != null) {
            show(MainActivity.fragmentManager, tag);
        }
    }
}

/*
 * Keeps track of the rename-project contextual action bar. onCreateActionMode inflates the rename
 * menu and stores the live ActionMode, and onDestroyActionMode clears it, so finish() and
 * isActive() can end it or report whether it is showing.
 */
package com.lorriro.sketchatrack.activities.main;

import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.ActionMode;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

public class MainActionModeRename implements ActionMode.Callback {

    private MainActivity activity;

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; isActive and finish both
     * rely on null meaning no bar is shown.
     */
    private ActionMode actionMode = null;

    public MainActionModeRename(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Utils.log(Utils.LOG_TAG, "onCreateActionMode: MainActionModeRename");
        activity.getMenuInflater().inflate(R.menu.rename_project_cab, menu);
        actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False tells the framework that the menu was not changed, so it is not refreshed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        item.getItemId();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Utils.log(Utils.LOG_TAG, "onDestroyActionMode");
        actionMode = null;
    }

    /**
     * Does nothing when no mode is active; finishing the mode leads to onDestroyActionMode, which
     * clears the field.
     */
    public void finish() {
        Utils.log(Utils.LOG_TAG, "finish actionMode");
        if (actionMode != null)
            actionMode.finish();
    }

    public boolean isActive() {
        return actionMode != null;
    }

}

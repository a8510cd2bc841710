/*
 * Drives a contextual action bar for the offline regions selected in the list. The constructor
 * subscribes to the selected-regions LiveData of the controller's UI view model, using the
 * fragment as lifecycle owner, and caches the count. While a mode is live, each change rewrites
 * the title and the rename item's visibility. Menu clicks hand the current selection to the
 * fragment's UI controller for renaming or deleting. Ending the mode clears the selection through
 * the controller's menu view model. The actionMode field doubles as the active flag.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.tiles.download.OfflineRegionMeta;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

/*
Action mode for the selected offline regions.
 */
public class OfflineMapsFragmentActionModeSelectedRegions implements ActionMode.Callback {

    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode; isActive and updateTitle
     * both key off this.
     */
    private ActionMode actionMode = null;
    private MenuItem renameItem;
    private OfflineMapsFragment offlineMapsFragment;
    /**
     * Cached by the observer so that updateTitle can also run from onCreateActionMode, before any
     * new change arrives.
     */
    private int selectedCount = 0;
    private Observer<ArrayList<OfflineRegionMeta>> selectRegionsObserver;

    public OfflineMapsFragmentActionModeSelectedRegions(OfflineMapsFragment offlineMapsFragment) {
        this.offlineMapsFragment = offlineMapsFragment;
        selectRegionsObserver = new Observer<ArrayList<OfflineRegionMeta>>() {
            @Override
            public void onChanged(@Nullable ArrayList<OfflineRegionMeta> selectedRegions) {
                // The list is dereferenced without a null check, so the observed LiveData must
                // never be set to null.
                selectedCount = selectedRegions.size();
                //update action mode title with selected regions count
                if (isActive()) {
                    Utils.log(Utils.LOG_TAG, "update actionMode, selected count: " + selectedRegions.size());
                    updateTitle();
                }
            }
        };
        // With the fragment as owner, the subscription is tied to the fragment's lifecycle. The
        // fragment's UI controller must already exist when this constructor runs.
        offlineMapsFragment.getUIController().getUIViewModel().getSelectedRegions().observe(offlineMapsFragment, selectRegionsObserver);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        Utils.log(Utils.LOG_TAG, "onCreateActionMode");
        offlineMapsFragment.getActivity().getMenuInflater().inflate(R.menu.selected_regions_cab, menu);
        // renameItem is assigned in the same call that sets actionMode, so updateTitle never sees
        // an active mode with a null item.
        renameItem = menu.findItem(R.id.action_rename);

        actionMode = mode;

        // The selection can already be non-empty when the mode starts, so the title is set from
        // the cached count straight away.
        updateTitle();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu was not changed here; visibility is instead
        // toggled directly in updateTitle.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rename:
                offlineMapsFragment.getUIController().renameRegion(offlineMapsFragment.getUIController().getMenuUIViewModel().getSelectedRegions().getValue());
                break;
            case R.id.action_discard:
                // Any exception raised while starting the delete dialog is printed and swallowed
                // instead of propagating out of the click handler.
                try {
                    offlineMapsFragment.getUIController().deleteRegionsWithDialog(offlineMapsFragment.getUIController().getMenuUIViewModel().getSelectedRegions().getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        // Every click is reported as handled, including item ids that match no case.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Utils.log(Utils.LOG_TAG, "onDestroyActionMode");
        // Whatever closes the bar, the selection is dropped along with it, so the list and the bar
        // stay in step.
        offlineMapsFragment.getUIController().getMenuUIViewModel().clearSelectedRegions();
        actionMode = null;
    }

    /**
     * Does nothing when no mode is shown. Otherwise, finishing the mode makes the framework call
     * onDestroyActionMode, which clears the selection and nulls actionMode.
     */
    public void finish() {
        Utils.log(Utils.LOG_TAG, "finish actionMode");
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean isActive() {
        return (actionMode != null);

    }

    //update action mode title with selected regions count, correct for grammar
    private void updateTitle() {
        // A count of zero leaves the title untouched. For example, a count of 1 gives "1 " plus
        // the singular string, and 3 gives "3 " plus the plural string with rename hidden.
        if (actionMode != null && selectedCount > 0) {
            actionMode.setTitle(selectedCount + " " + (selectedCount == 1 ? Utils.getStringFromResource(R.string.item, offlineMapsFragment.getActivity()) : Utils.getStringFromResource(R.string.items, offlineMapsFragment.getActivity())));

            //if more than one item is selected no rename possible
            if (selectedCount > 1) {
                renameItem.setVisible(false);
            } else {
                renameItem.setVisible(true);
            }
        }
    }
}

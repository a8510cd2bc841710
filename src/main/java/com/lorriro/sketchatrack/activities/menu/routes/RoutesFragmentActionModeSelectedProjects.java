/*
 * Drives a contextual action bar for the projects selected in the routes list. The constructor
 * observes the selected project ids of the controller's UI view model, with the fragment as
 * lifecycle owner, and caches the count. While a mode is live, each change refreshes the title and
 * hides the single-project actions once more than one id is selected. Each menu click passes the
 * whole id list to a matching method on the fragment's UI controller. Ending the mode clears the
 * ids through the controller's menu view model.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.view.ActionMode;
import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;

/*
Action mode for the selected projects.
 */
public class RoutesFragmentActionModeSelectedProjects implements ActionMode.Callback {

    /**
     * Non-null only while the bar is shown; isActive and updateTitle both depend on it.
     */
    private ActionMode actionMode = null;
    private MenuItem renameItem;
    private MenuItem duplicateItem;
    private MenuItem exportGPX;
    private RoutesFragment routesFragment;
    /**
     * Kept from the observer so that updateTitle can run from onCreateActionMode using the
     * selection made before the mode started.
     */
    private int selectedCount = 0;

    public RoutesFragmentActionModeSelectedProjects(RoutesFragment routesFragment) {
        this.routesFragment = routesFragment;

        // The observer is bound to the fragment's lifecycle and needs the UI controller to exist
        // before this constructor runs. A null id list would throw on size.
        routesFragment.getUIController().getUIViewModel().getSelectedProjectIds().observe(routesFragment, new Observer<ArrayList<Integer>>() {
            @Override
            public void onChanged(@Nullable ArrayList<Integer> selectedProjects) {
                selectedCount = selectedProjects.size();
                //update action mode title with selected projects count
                if (isActive()) {
                    Utils.log(Utils.LOG_TAG, "update actionMode, selected count: " + selectedProjects.size());
                    updateTitle();
                }
            }
        });
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        routesFragment.getActivity().getMenuInflater().inflate(R.menu.selected_projects_cab, menu);
        renameItem = menu.findItem(R.id.action_rename);
        duplicateItem = menu.findItem(R.id.action_duplicate);
        // The three items are looked up in the same call that assigns actionMode, so updateTitle
        // never reaches them while they are null.
        exportGPX = menu.findItem(R.id.action_export);

        //premium users get the share GPX item without icon
        if (routesFragment.getManager().isPaidVersion()) {
            MenuItem shareGPX = menu.findItem(R.id.action_share_gpx);
            shareGPX.setIcon(null);
        }

        actionMode = mode;

        updateTitle();

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means nothing is changed at prepare time; visibility is adjusted
        // directly in updateTitle.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_rename:
                // Rename, duplicate and export receive the full list, but updateTitle shows them
                // only when exactly one id is selected.
                routesFragment.getUIController().renameProject(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue());
                break;
            case R.id.action_duplicate:
                routesFragment.getUIController().duplicateProject(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue());
                break;
            case R.id.action_discard:
                routesFragment.getUIController().deleteProjectWithDialog(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue());
                break;
            case R.id.action_export:
                routesFragment.getUIController().attemptToExportGPX(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue());
                break;
            case R.id.action_share_gpx:
                routesFragment.getUIController().attemptToShareAsGPX(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue());
                break;
            case R.id.action_share_link:
                routesFragment.getUIController().shareProjectsAsLinks(routesFragment.getUIController().getMenuUIViewModel().getSelectedProjectIds().getValue());
                break;

        }
        // Every click counts as handled, even an id that matches no case.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        Utils.log(Utils.LOG_TAG, "onDestroyActionMode");
        // Closing the bar by any route drops the selection, and nulling actionMode afterwards
        // makes isActive false.
        routesFragment.getUIController().getMenuUIViewModel().clearSelectedProjectIds();

        actionMode = null;
    }

    /**
     * Does nothing without a live mode. Otherwise the framework calls onDestroyActionMode, which
     * clears the ids.
     */
    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public boolean isActive() {
        return (actionMode != null);
    }

    //update action mode title with selected projects count, correct for grammar
    private void updateTitle() {
        // Zero leaves the title as it was. For example, 1 gives "1 " plus the singular string with
        // all three items visible, and 4 gives "4 " plus the plural string with rename, duplicate
        // and export hidden.
        if (actionMode != null && selectedCount > 0) {
            actionMode.setTitle(selectedCount + " " + (selectedCount == 1 ? Utils.getStringFromResource(R.string.item, routesFragment.getActivity()) : Utils.getStringFromResource(R.string.items, routesFragment.getActivity())));

            //if more than one item is selected no rename, duplicate or export is possible
            if (selectedCount > 1) {
                renameItem.setVisible(false);
                duplicateItem.setVisible(false);
                exportGPX.setVisible(false);
            } else {
                renameItem.setVisible(true);
                duplicateItem.setVisible(true);
                exportGPX.setVisible(true);
            }
        }
    }
}

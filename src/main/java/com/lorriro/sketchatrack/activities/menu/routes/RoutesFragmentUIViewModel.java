/*
 * Holds the routes screen's UI state: a LiveData list of selected project ids, which toggling adds
 * to or removes from, and a project id chosen for export. A back press is consumed only while the
 * selection is non-empty, and it then empties the selection.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.card.MaterialCardView;
import com.lorriro.sketchatrack.activities.BaseUIViewModel;
import com.lorriro.sketchatrack.database.entities.Project;

import java.util.ArrayList;

public class RoutesFragmentUIViewModel extends BaseUIViewModel {

    /**
     * Starts as an empty list and is set only to non-null lists in this class, which the unchecked
     * getValue() calls rely on.
     */
    private MutableLiveData<ArrayList<Integer>> selectedProjectIds = new MutableLiveData<ArrayList<Integer>>(new ArrayList<>());
    private int projectIdToExport = -1;

    public RoutesFragmentUIViewModel(@NonNull Application application) {
        super(application);
    }


    public void toggleSelection(Project p, MaterialCardView cv) {
        ArrayList<Integer> alSelectedIds = selectedProjectIds.getValue();
        if (alSelectedIds.contains(p.id)) {
            // Boxing the id selects remove(Object), which removes the matching id; remove(int)
            // would remove by position instead.
            alSelectedIds.remove(new Integer(p.id));
        } else {
            alSelectedIds.add(p.id);
        }
        // Setting the same mutated list again notifies observers of the change.
        selectedProjectIds.setValue(alSelectedIds);
    }

    public void clearSelectedProjectIds() {
        selectedProjectIds.setValue(new ArrayList<>());
    }

    public LiveData<ArrayList<Integer>> getSelectedProjectIds() {
        return selectedProjectIds;
    }

    /**
     * Returns true when it used the back press to clear a selection, and false when there was
     * nothing to clear.
     */
    public boolean onBackPressed() {
        if (getSelectedProjectIds().getValue().size() == 0)
            return false;

        clearSelectedProjectIds();
        return true;
    }

    public void setProjectIdToExport(int projectIdToExport) {
        this.projectIdToExport = projectIdToExport;
    }

    public int getProjectIdToExport() {
        return projectIdToExport;
    }
}

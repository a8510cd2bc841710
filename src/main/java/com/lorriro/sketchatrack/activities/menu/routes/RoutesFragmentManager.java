/*
 * Handles the non-UI side of the routes screen. The constructor only stores the activity;
 * init(Bundle) obtains the activity-scoped state view model, builds the preview shot manager from
 * saved state and records premium status. On resume it also asks the activity's special offer
 * manager to schedule an offer. startMainWithProject launches the main activity to open a stored
 * project by its id.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.activities.menu.routes.previewshot.PreviewShotManager;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.StateViewModel;

public class RoutesFragmentManager extends Manager {

    private RoutesFragmentStateViewModel stateViewModel;
    private MenuActivity activity;
    private PreviewShotManager previewShotManager;

    public RoutesFragmentManager(MenuActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void init(Bundle savedInstanceState) {
        // Until this runs, getStateViewModel and getPreviewShotManager both return null, so
        // callers must invoke init(Bundle) first.
        stateViewModel = (new ViewModelProvider(activity)).get(RoutesFragmentStateViewModel.class);
        previewShotManager = new PreviewShotManager(activity, savedInstanceState);
        // Premium status is copied into the state view model once at init and is not refreshed by
        // onResume here.
        stateViewModel.setPremium(isPaidVersion());
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.getManager().getSpecialOfferManager().maybeScheduleOffer();
    }

    @Override
    public StateViewModel getStateViewModel() {
        return stateViewModel;
    }

    @Override
    public void onDowngrade() {

    }

    public void startMainWithProject(Project projectToStart) {
        // Building on the activity's main-launch intent keeps whatever it already carries, then
        // adds the project id and the load-local action.
        Intent intent = activity.getStartMainIntent();
        intent.putExtra("projectId", projectToStart.id);
        intent.setAction("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL");
        activity.startMainActivity(intent);
    }

    public PreviewShotManager getPreviewShotManager() {
        return previewShotManager;
    }
}

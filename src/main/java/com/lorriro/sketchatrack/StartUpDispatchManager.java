/*
 * A small Manager for the startup activity that only provides the StateViewModel, which it fetches
 * from the activity's ViewModelProvider. onDowngrade does nothing, and isFirstRun returns false
 * whatever forceLoad is.
 */
package com.lorriro.sketchatrack;

import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.StateViewModel;

public class StartUpDispatchManager extends Manager {

    //region fields
    private StateViewModel stateViewModel;
    //endregion
    public StartUpDispatchManager(BaseActivity activity) {
        super(activity);
        // The view model is scoped to the given activity, so managers built on the same activity
        // share one instance.
        stateViewModel = new ViewModelProvider(activity).get(StateViewModel.class);
    }

    //region getter and setter
    @Override
    public StateViewModel getStateViewModel() {
        return stateViewModel;
    }

    @Override
    public void onDowngrade() {

    }
    //endregion

    @Override
    public boolean isFirstRun(boolean forceLoad) {
        return false;
    }

}

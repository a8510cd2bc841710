/*
 * Minimal Manager for the settings screen: it passes the activity to Manager, supplies no state
 * view model and does nothing on downgrade.
 */
package com.lorriro.sketchatrack.activities.menu.settings;

import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.StateViewModel;

public class SettingsFragmentManager extends Manager {


    public SettingsFragmentManager(BaseActivity activity) {
        super(activity);
    }

    @Override
    public StateViewModel getStateViewModel() {
        return null;
    }

    @Override
    public void onDowngrade() {
    }
}

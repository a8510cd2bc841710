/*
 * Connects the offline maps screen to the main map activity. Construction fetches a state view
 * model scoped to the menu activity. startMainToCreateOfflineMap launches MainActivityMapbox with
 * a create-offline-map action and the chosen region name.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import android.content.Intent;
import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.manager.StateViewModel;

public class OfflineMapsFragmentManager extends Manager {

    private OfflineMapsFragmentStateViewModel stateViewModel;
    private MenuActivity activity;

    public OfflineMapsFragmentManager(MenuActivity activity, Bundle savedInstanceState) {
        super(activity);
        this.activity = activity;
        // Because the view model is scoped to the activity rather than the fragment, it outlives
        // fragment recreation and is shared with anything else using this activity as owner.
        this.stateViewModel = (new ViewModelProvider(activity)).get(OfflineMapsFragmentStateViewModel.class);
    }

    @Override
    public StateViewModel getStateViewModel() {
        return stateViewModel;
    }

    @Override
    public void onDowngrade() {

    }

    public void startMainToCreateOfflineMap(String regionName) {
        Intent intent = new Intent(activity, MainActivityMapbox.class);
        // The extra key and the action string are plain literals, not shared constants, so a
        // change here has to be mirrored wherever they are read.
        intent.putExtra("regionName", regionName);
        intent.setAction("com.lorriro.sketchatrack.action.CREATE_OFFLINE_MAP");
        activity.startActivity(intent);
    }
}

/*
 * State holder for the routes screen; it only passes the Application through to StateViewModel.
 */
package com.lorriro.sketchatrack.activities.menu.routes;

import android.app.Application;

import androidx.annotation.NonNull;

import com.lorriro.sketchatrack.manager.StateViewModel;

public class RoutesFragmentStateViewModel extends StateViewModel {

    public RoutesFragmentStateViewModel(@NonNull Application application) {
        super(application);
    }
}

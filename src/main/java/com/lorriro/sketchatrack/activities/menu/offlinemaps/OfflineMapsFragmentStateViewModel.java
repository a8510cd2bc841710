/*
 * State holder for the offline maps screen; it adds nothing to StateViewModel beyond passing the
 * Application to its constructor.
 */
package com.lorriro.sketchatrack.activities.menu.offlinemaps;

import android.app.Application;

import androidx.annotation.NonNull;

import com.lorriro.sketchatrack.manager.StateViewModel;

public class OfflineMapsFragmentStateViewModel extends StateViewModel {

    public OfflineMapsFragmentStateViewModel(@NonNull Application application) {
        super(application);
    }
}

/*
 * Keeps the latest user location in an AndroidViewModel, so it outlives configuration changes of
 * its owner; it is null until first set.
 */
package com.lorriro.sketchatrack.waypoints;

import android.app.Application;
import android.location.Location;

import androidx.lifecycle.AndroidViewModel;

public class WaypointsStateViewModel extends AndroidViewModel {


    private Location lastLocation;

    public WaypointsStateViewModel(Application application) {
        super(application);
    }

    public void setUserLocation(Location userLocation) {
        this.lastLocation = userLocation;
    }

    public Location getUserLocation() {
        return this.lastLocation;
    }

}

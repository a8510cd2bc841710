/*
 * Thin wrapper over the fused location provider that starts and stops high-accuracy location
 * updates for a callback supplied by the caller. Removal matches by callback, so the same object
 * passed to start must be passed to stop.
 */
package com.lorriro.sketchatrack.locationservice;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;

public class LocationHelper {

  public LocationHelper() {

  }

  /**
   * The caller must already hold location permission, because the check is suppressed. Using the
   * refresh time for both the interval and the minimum interval caps updates at that rate. A null
   * Looper delivers callbacks on the calling thread's looper, so the calling thread must have one.
   */
  @SuppressLint("MissingPermission")
  public void startListeningUserLocation(final Context context, final LocationCallback listener, final long locationRefreshTime, final float locationRefreshDistance) {

    LocationRequest locationRequest = new LocationRequest.Builder(locationRefreshTime)
            .setMinUpdateIntervalMillis(locationRefreshTime)
            .setMinUpdateDistanceMeters(locationRefreshDistance)
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setWaitForAccurateLocation(true)
            .build();

    LocationServices.getFusedLocationProviderClient(context)
            .requestLocationUpdates(locationRequest, listener, null /* Looper */);
  }

  public void stopListeningUserLocation(Context context, LocationCallback listener) {
    LocationServices.getFusedLocationProviderClient(context).removeLocationUpdates(listener);
  }
}

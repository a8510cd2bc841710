/*
 * Feeds Mapbox's location component with positions from setLocation and bearings from the compass.
 * Both are kept in one-element arrays reused across updates. Each push sends the bearing and then
 * the location to every registered consumer, and nothing is sent until a first location exists.
 */
package com.lorriro.sketchatrack.locationservice;

import android.location.Location;

import androidx.annotation.NonNull;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.locationcomponent.LocationConsumer;
import com.mapbox.maps.plugin.locationcomponent.LocationProvider;

import java.util.ArrayList;
import java.util.List;

public class MapboxLocationProvider implements LocationProvider, CompassHelper.CompassListener {

  private final long HEADING_UPDATE_INTERVAL = 500;

  private List<LocationConsumer> locationConsumers = new ArrayList<>();
  /**
   * Compass headings and location bearings overwrite the same slot, so whichever arrived last is
   * sent.
   */
  private double[] bearings = new double[]{0.0};
  private Point[] points = new Point[1];

  private long lastHeadingUpdate;

  private boolean compassBearingEnabled = true;

  public MapboxLocationProvider(CompassHelper compassHelper) {
    compassHelper.addListener(this);
  }

  @Override
  public void registerLocationConsumer(@NonNull LocationConsumer locationConsumer) {
    // A duplicate registration is ignored, so no consumer is notified twice per update.
    if (!locationConsumers.contains(locationConsumer)) {
      locationConsumers.add(locationConsumer);
    }
  }

  @Override
  public void unRegisterLocationConsumer(@NonNull LocationConsumer locationConsumer) {
    locationConsumers.remove(locationConsumer);
  }

  public void setLocation(Location location) {
    points[0] = Point.fromLngLat(location.getLongitude(), location.getLatitude());
    if(location.hasBearing()) {
      bearings[0] = location.getBearing();
    }
    updateConsumers();
  }

  @Override
  public void onUpdateCompassHeading(float rotation) {
    if(!compassBearingEnabled){
      return;
    }
    if(Float.isNaN(rotation)){return;}

    bearings[0] = rotation;

    // Compass updates reach consumers at most once every 500 ms. The stored bearing is still
    // updated, so the next location push carries the latest value. lastHeadingUpdate starts at 0,
    // so the first heading passes through.
    if (System.currentTimeMillis() - lastHeadingUpdate > HEADING_UPDATE_INTERVAL) {
      updateConsumers();
      lastHeadingUpdate = System.currentTimeMillis();
    }
  }

  public void setCompassBearingEnabled(boolean enabled){
    this.compassBearingEnabled = enabled;
  }

  private void updateConsumers() {
    if (points[0] == null) {
      return;
    }

    locationConsumers.forEach(consumer -> {
      consumer.onBearingUpdated(bearings, null);
      consumer.onLocationUpdated(points, null /* options */);
    });
  }
}

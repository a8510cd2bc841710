/*
 * Holds a point and radius that Action embeds as columns. The values come either from a map LatLng
 * plus radius or from the cloud closest-point object.
 */
package com.lorriro.sketchatrack.database.entities;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectClosestPoint;

public class ActionClosestPoint {
  public double latitude;
  public double longitude;
  public float radius;

  public void init(LatLng latLng, float radius) {
    this.latitude = latLng.latitude;
    this.longitude = latLng.longitude;
    this.radius = radius;
  }

  public void init(ParseObjectClosestPoint parseObjectClosestPoint) {
    this.latitude = parseObjectClosestPoint.getLatitude();
    this.longitude = parseObjectClosestPoint.getLongitude();
    this.radius = parseObjectClosestPoint.getRadius();
  }

}

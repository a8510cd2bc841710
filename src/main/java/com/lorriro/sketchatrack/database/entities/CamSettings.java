/*
 * Camera position for a project's map view. toString prints latitude, longitude, zoom, bearing,
 * tilt. The copy constructor leaves every value at 0 when given null.
 */
package com.lorriro.sketchatrack.database.entities;

public class CamSettings {
  public float camLatitude;
  public float camLongitude;
  public float camBearing;
  public float camTilt;
  public float camZoom;

  public CamSettings() {
  }

  @Override
  public String toString() {
    return camLatitude + ", " + camLongitude + ", " +
        camZoom + ", " + camBearing + ", " + camTilt;
  }

  public CamSettings(CamSettings copyFrom) {
    if (copyFrom != null) {
      camLatitude = copyFrom.camLatitude;
      camLongitude = copyFrom.camLongitude;
      camBearing = copyFrom.camBearing;
      camTilt = copyFrom.camTilt;
      camZoom = copyFrom.camZoom;
    }
  }
}

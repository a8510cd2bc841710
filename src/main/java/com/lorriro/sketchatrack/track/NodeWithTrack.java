/*
 * A Node that also keeps a settable reference to its Track; its time is always null because the
 * constructor passes none.
 */
package com.lorriro.sketchatrack.track;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;

public class NodeWithTrack extends Node {

  private Track track;

  public NodeWithTrack(LatLng latLng, Point latLngMapbox, int elevation, boolean keyNode, Track track) {
    super(latLng, latLngMapbox, elevation, keyNode, null);
    setTrack(track);
  }

  public void setTrack(Track track) {
    this.track = track;
  }

  public Track getTrack() {
    return track;
  }
}

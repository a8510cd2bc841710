/*
 * Represents the straight piece between two track nodes as a rectangle for a quad tree. The
 * constructor computes the bounding box once from the nodes' coordinates, and the overridden
 * getLatLng, getWidth and getHeight hand that box to QuadTreeArea. Moving a node afterwards does
 * not update the box.
 */
package com.lorriro.sketchatrack.track;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.track.quadtree.QuadTreeArea;
import com.lorriro.sketchatrack.utils.LatLngUtils;

public class LineSegment extends QuadTreeArea {

  private Track track;
  private Node nodeA;
  private Node nodeB;
  private LatLng latLng;
  private double width;
  private double height;

  public LineSegment(Track track, Node nodeA, Node nodeB) {
    this.track = track;
    this.nodeA = nodeA;
    this.nodeB = nodeB;

    double latitude;
    double longitudeA;
    double longitudeB;

    // Google coordinates are used when node A has them, otherwise Mapbox ones. Node B must carry
    // the same kind, or this throws a NullPointerException.
    if (nodeA.getLatLng() != null){
      latitude = Math.min(nodeA.getLatLng().latitude, nodeB.getLatLng().latitude);
      longitudeA = nodeA.getLatLng().longitude;
      longitudeB = nodeB.getLatLng().longitude;
      height = Math.abs(nodeA.getLatLng().latitude - nodeB.getLatLng().latitude);
    } else {
      latitude = Math.min(nodeA.getLatLngMapbox().latitude(), nodeB.getLatLngMapbox().latitude());
      longitudeA = nodeA.getLatLngMapbox().longitude();
      longitudeB = nodeB.getLatLngMapbox().longitude();
      height = Math.abs(nodeA.getLatLngMapbox().latitude() - nodeB.getLatLngMapbox().latitude());
    }


    // B's longitude is adjusted against A's before the minimum and the width are taken. For
    // example, A at (10, 20) and B at (12, 18) give corner (10, 18), width 2 and height 2,
    // provided the adjustment keeps 18.
    double nodeBLongitudeAdjusted = LatLngUtils.getAntiMeridianCrossingAdjustedLongitude(longitudeB, longitudeA);
    double longitude = Math.min(longitudeA, nodeBLongitudeAdjusted);
    latLng = new LatLng(  latitude, longitude);
    width = Math.abs(longitudeA - nodeBLongitudeAdjusted);
  }

  public void setTrack(Track track) {
    this.track = track;
  }

  public Track getTrack() {
    return track;
  }


  @Override
  protected LatLng getLatLng() {
    return latLng;
  }

  @Override
  public double getWidth() {
    return width;
  }

  @Override
  public double getHeight() {
    return height;
  }

  public Node getNodeA() {
    return nodeA;
  }

  public Node getNodeB() {
    return nodeB;
  }
}

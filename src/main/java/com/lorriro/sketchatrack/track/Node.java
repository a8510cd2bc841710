/*
 * Holds one track point: a position kept as a Google LatLng, a Mapbox Point or both, plus
 * elevation, distance, climb counts, a key-node flag and links to the line segments on either
 * side. The latitude and longitude getters prefer the LatLng and fall back to the Point. Two
 * static helpers turn a node list into the key-node positions published through LiveData. They can
 * split those positions into the part behind and the part ahead of a given distance.
 */
package com.lorriro.sketchatrack.track;

import android.location.Location;

import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

public class Node {

  private int elevation;
  private LatLng latLng;
  private Point latLngMapbox;
  private boolean keyNode;
  /**
   * Compared against the distance argument of the static helpers to place a key node behind or
   * ahead.
   */
  private float distance;
  private boolean mapMatched;
  private int ups;
  private int downs;
  private LineSegment lineSegmentBefore = null;
  private LineSegment lineSegmentAfter = null;
  private boolean elevationRequestInProgress=false;
  /**
   * May be null; NodeWithTrack always passes null.
   */
  private String time;

  public Node(LatLng latLng, Point latLngMapbox, int elevation, boolean keyNode, String time){
    this.latLng = latLng;
    this.latLngMapbox = latLngMapbox;
    this.elevation = elevation;
    this.keyNode = keyNode;
    this.mapMatched = false;
    this.time = time;
  }

  public void setElevation(int elevation) {
    this.elevation = elevation;
  }

  public int getElevation() {
    return elevation;
  }

  public void setDistance(float distance) {
    this.distance = distance;
  }

  public float getDistance() {
    return distance;
  }

  public void setKeyNode(boolean keyNode) {
    this.keyNode = keyNode;
  }

  public boolean isKeyNode() {
    return keyNode;
  }

  public boolean isMapMatched() {
    return mapMatched;
  }

  public void setLatLng(LatLng latLng, Point latLngMapbox) {
    this.latLng = latLng;
    this.latLngMapbox = latLngMapbox;
  }

  public LatLng getLatLng() {
    return latLng;
  }

  public Point getLatLngMapbox() {
    return latLngMapbox;
  }

  /**
   * Throws a NullPointerException if both positions are null.
   */
  public double getLatitude(){
    if (latLng != null)
      return latLng.latitude;
    else
      return latLngMapbox.latitude();
  }

  public double getLongitude() {
    if (latLng != null)
      return latLng.longitude;
    else
      return latLngMapbox.longitude();
  }

  public String getTime(){
    return time;
  }

  /**
   * Nodes are scanned in list order and non-key nodes are skipped. For example, distance 50 and
   * key nodes at 0, 30, 80 and 120 give behind [0, 30, location] and ahead [location, 80, 120].
   * With distance 0 nothing is behind and no location is added.
   */
  public static void getLatLngList(List<Node> nodeList, MutableLiveData<ArrayList<LatLng>> latLngListAheadLiveData, MutableLiveData<ArrayList<LatLng>> latLngListBehindLiveData, float distance, Location location){

    // Without a behind list, every key node's LatLng goes into the ahead list, and neither
    // distance nor location is read.
    if (latLngListBehindLiveData == null){
      ArrayList<LatLng> latLngsAhead = latLngListAheadLiveData.getValue();

      // The list held by the LiveData is cleared and refilled in place under its own lock, so it
      // must be non-null. The same list object is then posted.
      synchronized (latLngsAhead) {

        latLngsAhead.clear();
        for(Node n: nodeList){
          if (n.isKeyNode())
            latLngsAhead.add(n.getLatLng());
        }
      }
      latLngListAheadLiveData.postValue(latLngsAhead);

    } else {

      ArrayList<LatLng> latLngsAhead = latLngListAheadLiveData.getValue();
      ArrayList<LatLng> latLngsBehind = latLngListBehindLiveData.getValue();

      // Locks are taken ahead first, then behind; other code that locks both lists should keep
      // that order.
      synchronized (latLngsAhead) {
        synchronized (latLngsBehind) {

          latLngsAhead.clear();
          latLngsBehind.clear();

          for (Node n : nodeList) {
            if (n.isKeyNode()) {
              if (n.getDistance() < distance) {
                latLngsBehind.add(n.getLatLng());
              } else {
                // True only at the first key node at or past distance when some key node is
                // already behind. The current location is then appended to both lists once, so the
                // two lines meet there.
                if (latLngsAhead.size() == 0 && latLngsBehind.size() > 0) {
                  latLngsAhead.add(new LatLng(location.getLatitude(), location.getLongitude()));
                  latLngsBehind.add(new LatLng(location.getLatitude(), location.getLongitude()));
                }
                latLngsAhead.add(n.getLatLng());
              }
            }
          }
        }
      }
      latLngListAheadLiveData.postValue(latLngsAhead);
      latLngListBehindLiveData.postValue(latLngsBehind);
    }
  }

  /**
   * Same as getLatLngList but with Mapbox Points, which take longitude first. Here postValue runs
   * while the locks are still held.
   */
  public static void getLatLngListMapbox(List<Node> nodeList, MutableLiveData<List<Point>> latLngListAheadLiveData, MutableLiveData<List<Point>> latLngListBehindLiveData, float distance, Location location){

    if (latLngListBehindLiveData == null){
      List<Point> latLngsAhead = latLngListAheadLiveData.getValue();

      synchronized (latLngsAhead) {

        latLngsAhead.clear();
        for(Node n: nodeList){
          if (n.isKeyNode())
            latLngsAhead.add(n.getLatLngMapbox());
        }

        latLngListAheadLiveData.postValue(latLngsAhead);
      }

    } else {

      List<Point> latLngsAhead = latLngListAheadLiveData.getValue();
      List<Point> latLngsBehind = latLngListBehindLiveData.getValue();

      synchronized (latLngsAhead) {
        synchronized (latLngsBehind) {

          latLngsAhead.clear();
          latLngsBehind.clear();

          for (Node n : nodeList) {
            if (n.isKeyNode()) {
              if (n.getDistance() < distance) {
                latLngsBehind.add(n.getLatLngMapbox());
              } else {
                if (latLngsAhead.size() == 0 && latLngsBehind.size() > 0) {
                  latLngsAhead.add(Point.fromLngLat(location.getLongitude(), location.getLatitude()));
                  latLngsBehind.add(Point.fromLngLat(location.getLongitude(), location.getLatitude()));
                }
                latLngsAhead.add(n.getLatLngMapbox());
              }
            }
          }

          latLngListAheadLiveData.postValue(latLngsAhead);
          latLngListBehindLiveData.postValue(latLngsBehind);
        }
      }
    }
  }

  public void setUps(int ups) {
    this.ups = ups;
  }

  public int getUps(){
    return ups;
  }

  public void setDowns(int downs) {
    this.downs = downs;
  }

  public int getDowns() {
    return downs;
  }

  public void setLineSegmentBefore(LineSegment lineSegmentBefore) {
    this.lineSegmentBefore = lineSegmentBefore;
  }

  public LineSegment getLineSegmentBefore() {
    return lineSegmentBefore;
  }

  public void setLineSegmentAfter(LineSegment lineSegmentAfter) {
    this.lineSegmentAfter = lineSegmentAfter;
  }

  public LineSegment getLineSegmentAfter() {
    return lineSegmentAfter;
  }

  public void setElevationRequestInProgress(boolean elevationRequestInProgress){
    this.elevationRequestInProgress = elevationRequestInProgress;
  }

  public boolean isElevationRequestInProgress(){
    return elevationRequestInProgress;
  }


}

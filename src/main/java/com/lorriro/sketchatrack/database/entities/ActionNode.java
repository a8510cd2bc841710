package com.lorriro.sketchatrack.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.google.android.gms.maps.model.LatLng;

/**
 * One position of an action, e.g. a drawn point or a waypoint location. actionId is set by
 * ActionAndActionsNodesDao.insertSync once the action has its row id; sort keeps the node order.
 */
@Entity
public class ActionNode {
  @PrimaryKey(autoGenerate = true)
  public int id;
  public int actionId;
  public int sort;
  public double latitude;
  public double longitude;
  public String time;

  public void init(int sort, double latitude, double longitude, String time) {
    this.sort = sort;
    this.latitude = latitude;
    this.longitude = longitude;
    this.time = time;
  }

  public LatLng getLatLng() {
    return new LatLng(latitude, longitude);
  }
}

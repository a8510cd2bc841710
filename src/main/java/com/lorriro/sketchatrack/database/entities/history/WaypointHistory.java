package com.lorriro.sketchatrack.database.entities.history;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIcon;

/**
 A WaypointHistory represents single entry/icon in the waypoint history table.
 Additionally to the waypoint usage score, it contains data from the last use
 like the color.
 */
@Entity
public class WaypointHistory {
    /**
     The key is a unique identifier for the waypoint symbol.
     */
    @PrimaryKey @NonNull public String key;

    /**
     The usage score of the waypoint symbol as an integer.
     */
    public int usageScore;

    /**
     The color that has been used for the last waypoint creation.
     */
    public String lastUsedColor;

    /**
     The (long) timestamp (epoch time) at the time of the last waypoint
     creation.
     */
    public long lastUsedTimeStamp;

    /**
     Marks symbols which are only provided for premium users.
     */
    public boolean premium;

    /**
     * Used when rows are read back; the fields are then assigned one by one.
     */
    public WaypointHistory() {

    }
    /**
     * Copies the symbol's current state. The symbol's key becomes the primary key, so it must not
     * be null.
     */
    public WaypointHistory(WaypointMarkerSymIcon waypoint) {
        key = waypoint.getKey();
        usageScore = waypoint.getUsageScore();
        lastUsedColor = waypoint.getColor();
        lastUsedTimeStamp = waypoint.getLastUsedTimeStamp();
        premium = waypoint.isPremium();
    }
}

/*
 * Describes one row of snap-to-road debug logging: an auto-assigned id, a logging id and
 * timestamp, flags for the matching attempt, a candidate count, and raw and transformed
 * coordinates that start at -1.
 */
package com.lorriro.sketchatrack.database.entities.debuglogging;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class SnapToRoadLog {
    @PrimaryKey(autoGenerate = true)
    public int id;

    public String loggingId;
    public long timestamp;
    public boolean timeOut = false;
    public boolean doMapMatching = true;
    public boolean mapViewIsNull = false;
    public boolean busy = false;
    public boolean reusedFeatures = false;
    public int candidatesCount = -1;
    public double rawLatitude = -1;
    public double rawLongitude = -1;

    public double transformedLatitude = -1;
    public double transformedLongitude = -1;
}

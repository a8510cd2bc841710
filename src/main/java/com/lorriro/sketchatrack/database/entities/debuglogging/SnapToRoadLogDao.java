/*
 * Declares one insert for SnapToRoadLog rows that aborts on a constraint conflict and returns the
 * row id.
 */
package com.lorriro.sketchatrack.database.entities.debuglogging;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;

@Dao
public interface SnapToRoadLogDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    long insert(SnapToRoadLog snapToRoadLog);
}

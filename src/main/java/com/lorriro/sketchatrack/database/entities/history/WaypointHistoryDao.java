/*
 * Declares storage for waypoint symbol history: an insert that overwrites the row with the same
 * key, a lookup by key, and queries for the most recently used symbol with or without premium
 * ones.
 */
package com.lorriro.sketchatrack.database.entities.history;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

@Dao
public interface WaypointHistoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(WaypointHistory waypointHistory);

    @Query("SELECT * FROM WaypointHistory WHERE `key` = :key")
    WaypointHistory get(String key);

    @Query("SELECT * FROM WaypointHistory ORDER BY lastUsedTimeStamp DESC LIMIT 1")
    WaypointHistory getLatestUsed();

    @Query("SELECT * FROM WaypointHistory WHERE premium = 0 ORDER BY lastUsedTimeStamp DESC LIMIT 1")
    WaypointHistory getLatestUsedExcludePremium();
}

/*
 * Reads and writes OfflineRegion rows keyed by regionId. upsert combines get, insert and update,
 * so a name can be recorded whether or not the row exists. Each set/is pair raises or tests one
 * flag in a single statement without loading the row.
 */
package com.lorriro.sketchatrack.database.entities.offlineregions;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public abstract class OfflineRegionDao {
    @Insert
    abstract long insert(OfflineRegion offlineRegion);

    @Update
    abstract int update(OfflineRegion offlineRegion);

    @Delete
    public abstract void delete(OfflineRegion offlineRegion);

    @Query("SELECT * FROM OfflineRegion WHERE regionId = :regionId")
    public abstract OfflineRegion get(String regionId);

    /**
     * On an existing row only regionName changes; the flags that get read are written back as they
     * were, so upsert keeps a set flag set.
     */
    public void upsert(String regionId, String regionName) {
        OfflineRegion existing = get(regionId);
        if (existing == null) {
            insert(new OfflineRegion(regionId, regionName));
        } else {
            existing.regionName = regionName;
            update(existing);
        }
    }

    /**
     * Returns rows changed: 1 when the region exists, 0 when it does not.
     */
    @Query("UPDATE OfflineRegion SET consumedTiles = 1 WHERE regionId = :regionId")
    public abstract int setConsumedTiles(String regionId);

    /**
     * EXISTS yields 1 or 0, so a missing region reads as false, the same as an unset flag.
     */
    @Query("SELECT CASE WHEN EXISTS (SELECT * FROM OfflineRegion WHERE regionId = :regionId AND consumedTiles = 1) THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END")
    public abstract boolean isConsumedTiles(String regionId);

    @Query("UPDATE OfflineRegion SET handledError = 1 WHERE regionId = :regionId")
    public abstract int setHandledError(String regionId);

    @Query("SELECT CASE WHEN EXISTS (SELECT * FROM OfflineRegion WHERE regionId = :regionId AND handledError = 1) THEN CAST(1 AS BIT) ELSE CAST(0 AS BIT) END")
    public abstract boolean isHandledError(String regionId);
}

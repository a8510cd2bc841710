/*
 * Records one offline region keyed by a non-null string id, with a name and two flags that start
 * false when built through the constructor.
 */
package com.lorriro.sketchatrack.database.entities.offlineregions;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class OfflineRegion {
    @PrimaryKey
    @NonNull
    public String regionId;
    public String regionName;
    public boolean consumedTiles;
    public boolean handledError;

    public OfflineRegion(@NonNull String regionId, String regionName) {
        this.regionId = regionId;
        this.regionName = regionName;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): a region kept in the tile store, with its resource counts.
package com.mapbox.common;

public final class TileRegion {
    private final String id;
    private final long requiredResourceCount;
    private final long completedResourceCount;

    TileRegion(String id, long requiredResourceCount, long completedResourceCount) {
        this.id = id;
        this.requiredResourceCount = requiredResourceCount;
        this.completedResourceCount = completedResourceCount;
    }

    public String getId() {
        return id;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }
}

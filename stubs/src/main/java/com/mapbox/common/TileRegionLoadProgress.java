// Stand-in for the Mapbox Maps SDK v10 (not served here): how far a tile region load has come.
package com.mapbox.common;

public final class TileRegionLoadProgress {
    private final long completedResourceCount;
    private final long requiredResourceCount;

    TileRegionLoadProgress(long completedResourceCount, long requiredResourceCount) {
        this.completedResourceCount = completedResourceCount;
        this.requiredResourceCount = requiredResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }
}

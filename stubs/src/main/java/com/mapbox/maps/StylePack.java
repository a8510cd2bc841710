// Stand-in for the Mapbox Maps SDK v10 (not served here): a style kept for offline use, with its resource counts.
package com.mapbox.maps;

public final class StylePack {
    private final long requiredResourceCount;
    private final long completedResourceCount;

    StylePack(long requiredResourceCount, long completedResourceCount) {
        this.requiredResourceCount = requiredResourceCount;
        this.completedResourceCount = completedResourceCount;
    }

    public long getRequiredResourceCount() {
        return requiredResourceCount;
    }

    public long getCompletedResourceCount() {
        return completedResourceCount;
    }
}

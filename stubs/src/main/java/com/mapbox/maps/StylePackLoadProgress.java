// Stand-in for the Mapbox Maps SDK v10 (not served here): how far a style pack load has come.
package com.mapbox.maps;

public final class StylePackLoadProgress {
    private final long completedResourceCount;
    private final long requiredResourceCount;

    StylePackLoadProgress(long completedResourceCount, long requiredResourceCount) {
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

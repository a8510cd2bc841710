// Stand-in for the Mapbox Maps SDK v10 (not served here): a style kept for offline use, with its metadata and resource counts.
package com.mapbox.maps;

import com.mapbox.bindgen.Value;

public final class StylePack {
    final String styleURI;
    final Value metadata;
    private final long requiredResourceCount;
    private final long completedResourceCount;

    StylePack(String styleURI, Value metadata, long requiredResourceCount, long completedResourceCount) {
        this.styleURI = styleURI;
        this.metadata = metadata;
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

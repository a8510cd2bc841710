// Stand-in for the Mapbox Maps SDK v10 (not served here): the tilesets and zoom range a region covers.
package com.mapbox.common;

public final class TilesetDescriptor {
    final int minZoom;
    final int maxZoom;

    public TilesetDescriptor(int minZoom, int maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }
}

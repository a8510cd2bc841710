// Stand-in for the Mapbox Maps SDK v10 (not served here): why a tile region operation failed.
package com.mapbox.common;

public enum TileRegionErrorType {
    CANCELED,
    DOES_NOT_EXIST,
    TILE_COUNT_EXCEEDED
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): a failed tile region operation.
package com.mapbox.common;

public final class TileRegionError {
    private final TileRegionErrorType type;
    private final String message;

    TileRegionError(TileRegionErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public TileRegionErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}

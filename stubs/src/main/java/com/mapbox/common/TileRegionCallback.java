// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the region a tile store operation ended with.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;

public interface TileRegionCallback {
    void run(Expected<TileRegionError, TileRegion> region);
}

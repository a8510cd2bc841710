// Stand-in for the Mapbox Maps SDK v10 (not served here): receives every region the tile store holds.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;

import java.util.List;

public interface TileRegionsCallback {
    void run(Expected<TileRegionError, List<TileRegion>> regions);
}

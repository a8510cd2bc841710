// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the metadata stored with a region.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.Value;

public interface TileRegionMetadataCallback {
    void run(Expected<TileRegionError, Value> metadata);
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the progress of a tile region load.
package com.mapbox.common;

public interface TileRegionLoadProgressCallback {
    void run(TileRegionLoadProgress progress);
}

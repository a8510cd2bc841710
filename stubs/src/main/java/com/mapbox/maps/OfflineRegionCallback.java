// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the legacy offline regions.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

import java.util.List;

public interface OfflineRegionCallback {
    void run(Expected<String, List<OfflineRegion>> regions);
}

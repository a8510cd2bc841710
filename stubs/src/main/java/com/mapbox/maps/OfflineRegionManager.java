// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of legacy offline regions, those the pre-v10 SDK stored in
// its own database. That database does not exist here, so the list holds no region to start with.
package com.mapbox.maps;

import com.mapbox.bindgen.ExpectedFactory;

import java.util.ArrayList;
import java.util.List;

public final class OfflineRegionManager {
    static final List<OfflineRegion> regions = new ArrayList<>();

    public OfflineRegionManager(ResourceOptions resourceOptions) {
    }

    public void getOfflineRegions(OfflineRegionCallback callback) {
        List<OfflineRegion> list;
        synchronized (regions) {
            list = new ArrayList<>(regions);
        }
        callback.run(ExpectedFactory.createValue(list));
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): receives the features a rendered-feature query found.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;

import java.util.List;

public interface QueryFeaturesCallback {
    void run(Expected<String, List<QueriedFeature>> features);
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the start-up step of the maps library. There is no native renderer to
// load here, so the maps are ready once this step has run.
package com.mapbox.maps.loader;

import android.content.Context;

import androidx.startup.Initializer;

import java.util.Collections;
import java.util.List;

public final class MapboxMapsInitializer implements Initializer<MapboxMapsInitializer> {
    @Override
    public MapboxMapsInitializer create(Context context) {
        return this;
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}

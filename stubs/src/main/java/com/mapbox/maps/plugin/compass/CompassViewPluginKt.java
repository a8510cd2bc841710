// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the compass plugin of a map view.
package com.mapbox.maps.plugin.compass;

import com.mapbox.maps.MapView;

public final class CompassViewPluginKt {

    public static CompassPlugin getCompass(MapView mapView) {
        return mapView.getPlugin(CompassPlugin.class, CompassPlugin::new);
    }
}

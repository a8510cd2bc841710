// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the attribution plugin of a map view.
package com.mapbox.maps.plugin.attribution;

import com.mapbox.maps.MapView;

public final class AttributionPluginImplKt {

    public static AttributionPlugin getAttribution(MapView mapView) {
        return mapView.getPlugin(AttributionPlugin.class, AttributionPlugin::new);
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the scale bar plugin of a map view.
package com.mapbox.maps.plugin.scalebar;

import com.mapbox.maps.MapView;

public final class ScaleBarUtils {

    public static ScaleBarPlugin getScaleBar(MapView mapView) {
        return mapView.getPlugin(ScaleBarPlugin.class, ScaleBarPlugin::new);
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the gestures plugin of a map view.
package com.mapbox.maps.plugin.gestures;

import com.mapbox.maps.MapView;

public final class GesturesUtils {

    public static GesturesPlugin getGestures(MapView mapView) {
        return mapView.getPlugin(GesturesPlugin.class, GesturesPlugin::new);
    }
}

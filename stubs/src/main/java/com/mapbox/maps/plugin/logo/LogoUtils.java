// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the logo plugin of a map view.
package com.mapbox.maps.plugin.logo;

import com.mapbox.maps.MapView;

public final class LogoUtils {

    public static LogoPlugin getLogo(MapView mapView) {
        return mapView.getPlugin(LogoPlugin.class, LogoPlugin::new);
    }
}

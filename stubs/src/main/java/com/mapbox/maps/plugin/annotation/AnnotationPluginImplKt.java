// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the annotations plugin of a map view.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.MapView;

public final class AnnotationPluginImplKt {

    public static AnnotationPlugin getAnnotations(MapView mapView) {
        return mapView.getPlugin(AnnotationPlugin.class, () -> new AnnotationPlugin(mapView.getMapboxMap()));
    }
}

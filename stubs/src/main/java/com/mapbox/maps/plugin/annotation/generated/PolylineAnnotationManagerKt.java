// Stand-in for the Mapbox Maps SDK v10 (not served here): makes a polyline annotation manager from a map view's annotations plugin.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;

public final class PolylineAnnotationManagerKt {

    public static PolylineAnnotationManager createPolylineAnnotationManager(AnnotationPlugin plugin, AnnotationConfig annotationConfig) {
        return new PolylineAnnotationManager(plugin.getDelegateProvider(), annotationConfig);
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): makes a point annotation manager from a map view's annotations plugin.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;

public final class PointAnnotationManagerKt {

    public static PointAnnotationManager createPointAnnotationManager(AnnotationPlugin plugin, AnnotationConfig annotationConfig) {
        return new PointAnnotationManager(plugin.getDelegateProvider(), annotationConfig);
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): makes a circle annotation manager from a map view's annotations plugin.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationPlugin;

public final class CircleAnnotationManagerKt {

    public static CircleAnnotationManager createCircleAnnotationManager(AnnotationPlugin plugin, AnnotationConfig annotationConfig) {
        return new CircleAnnotationManager(plugin.getDelegateProvider(), annotationConfig);
    }
}

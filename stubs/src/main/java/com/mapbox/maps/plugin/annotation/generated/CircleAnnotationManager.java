// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of circle annotations.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;

public class CircleAnnotationManager extends AnnotationManagerImpl<CircleAnnotation, CircleAnnotationOptions> {
    protected CircleAnnotationManager(MapDelegateProvider delegateProvider, AnnotationConfig annotationConfig) {
        super(delegateProvider, annotationConfig);
    }

    @Override
    protected CircleAnnotation build(long id, CircleAnnotationOptions options) {
        return new CircleAnnotation(id, options);
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of line annotations.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;

public class PolylineAnnotationManager extends AnnotationManagerImpl<PolylineAnnotation, PolylineAnnotationOptions> {
    protected PolylineAnnotationManager(MapDelegateProvider delegateProvider, AnnotationConfig annotationConfig) {
        super(delegateProvider, annotationConfig);
    }

    @Override
    protected PolylineAnnotation build(long id, PolylineAnnotationOptions options) {
        return new PolylineAnnotation(id, options);
    }
}

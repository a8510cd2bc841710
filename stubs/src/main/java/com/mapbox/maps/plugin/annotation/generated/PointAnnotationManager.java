// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of point annotations, with the placement switches of their
// symbol layer (nothing is placed here, so they change nothing).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;

public class PointAnnotationManager extends AnnotationManagerImpl<PointAnnotation, PointAnnotationOptions> {
    protected PointAnnotationManager(MapDelegateProvider delegateProvider, AnnotationConfig annotationConfig) {
        super(delegateProvider, annotationConfig);
    }

    @Override
    protected PointAnnotation build(long id, PointAnnotationOptions options) {
        return new PointAnnotation(id, options);
    }

    public void setIconAllowOverlap(Boolean iconAllowOverlap) {
    }

    public void setIconIgnorePlacement(Boolean iconIgnorePlacement) {
    }

    public void setTextIgnorePlacement(Boolean textIgnorePlacement) {
    }
}

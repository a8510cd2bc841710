// Stand-in for the Mapbox Maps SDK v10 (not served here): the manager of point annotations, with their symbol layer and its
// placement switches (nothing is placed here, so they change nothing).
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.extension.style.layers.generated.SymbolLayer;
import com.mapbox.maps.plugin.annotation.AnnotationConfig;
import com.mapbox.maps.plugin.annotation.AnnotationManagerImpl;
import com.mapbox.maps.plugin.delegates.MapDelegateProvider;

public class PointAnnotationManager extends AnnotationManagerImpl<PointAnnotation, PointAnnotationOptions> {
    private static int layerCount = 0;

    /**
     * The symbol layer that shows this manager's icons.
     */
    private final SymbolLayer layer;

    protected PointAnnotationManager(MapDelegateProvider delegateProvider, AnnotationConfig annotationConfig) {
        super(delegateProvider, annotationConfig);
        layer = new SymbolLayer("point-annotation-layer-" + layerCount, "point-annotation-source-" + layerCount++);
    }

    public SymbolLayer getLayer() {
        return layer;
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

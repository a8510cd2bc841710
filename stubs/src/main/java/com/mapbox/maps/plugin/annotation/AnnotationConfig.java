// Stand-in for the Mapbox Maps SDK v10 (not served here): where an annotation manager's layer sits among the style's layers. No
// layer is drawn here, so the place has no effect.
package com.mapbox.maps.plugin.annotation;

public final class AnnotationConfig {
    public AnnotationConfig() {
    }

    public AnnotationConfig(String belowLayerId) {
    }

    public AnnotationConfig(String belowLayerId, String layerId) {
    }
}

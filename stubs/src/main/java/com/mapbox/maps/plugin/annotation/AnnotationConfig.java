// Stand-in for the Mapbox Maps SDK v10 (not served here): where an annotation manager's layer sits among the style's layers. No
// layer is drawn here, so the place is kept but has no effect.
package com.mapbox.maps.plugin.annotation;

public final class AnnotationConfig {
    private final String belowLayerId;
    private final String layerId;

    public AnnotationConfig() {
        this(null, null);
    }

    public AnnotationConfig(String belowLayerId) {
        this(belowLayerId, null);
    }

    public AnnotationConfig(String belowLayerId, String layerId) {
        this.belowLayerId = belowLayerId;
        this.layerId = layerId;
    }
}

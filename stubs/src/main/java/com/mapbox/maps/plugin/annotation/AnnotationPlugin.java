// Stand-in for the Mapbox Maps SDK v10 (not served here): the annotations plugin of a map view, from which annotation managers are made.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.plugin.delegates.MapDelegateProvider;

public final class AnnotationPlugin {
    private final MapDelegateProvider delegateProvider;

    AnnotationPlugin(MapDelegateProvider delegateProvider) {
        this.delegateProvider = delegateProvider;
    }

    public MapDelegateProvider getDelegateProvider() {
        return delegateProvider;
    }
}

package com.lorriro.sketchatrack.mapbox

import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.delegates.MapDelegateProvider

/**
 * Polyline annotation manager made straight from a map's delegate provider, so several managers
 * can share one map without its annotations plugin.
 */
class CustomPolylineAnnotationManager(delegateProvider: MapDelegateProvider, annotationConfig: AnnotationConfig?) :
    PolylineAnnotationManager(delegateProvider, annotationConfig)

fun createPolylineAnnotationManager(delegateProvider: MapDelegateProvider, annotationConfig: AnnotationConfig?): CustomPolylineAnnotationManager {
    return CustomPolylineAnnotationManager(delegateProvider, annotationConfig)
}

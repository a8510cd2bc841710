package com.lorriro.sketchatrack.mapbox

import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.delegates.MapDelegateProvider

/**
 * Point annotation manager made straight from a map's delegate provider, so several managers can
 * share one map without its annotations plugin. The manager's own symbol layer (layer) is open to
 * the caller, whose visibility shows or hides all of the manager's icons at once.
 */
class CustomPointAnnotationManager(delegateProvider: MapDelegateProvider, annotationConfig: AnnotationConfig?) :
    PointAnnotationManager(delegateProvider, annotationConfig)

fun createPointAnnotationManager(delegateProvider: MapDelegateProvider, annotationConfig: AnnotationConfig?): CustomPointAnnotationManager {
    return CustomPointAnnotationManager(delegateProvider, annotationConfig)
}

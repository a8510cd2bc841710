package com.lorriro.sketchatrack.mapbox

import com.mapbox.maps.extension.style.layers.generated.SymbolLayer
import com.mapbox.maps.plugin.annotation.AnnotationConfig
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.delegates.MapDelegateProvider

private var customPointLayerCount = 0

/**
 * Point annotation manager made straight from a map's delegate provider, so several managers can
 * share one map without its annotations plugin. Its symbol layer is open to the caller, whose
 * visibility shows or hides all of the manager's icons at once.
 */
class CustomPointAnnotationManager(delegateProvider: MapDelegateProvider, annotationConfig: AnnotationConfig?) :
    PointAnnotationManager(delegateProvider, annotationConfig) {

    private val layerNumber = customPointLayerCount++

    val layer = SymbolLayer("custom-point-annotation-layer-$layerNumber", "custom-point-annotation-source-$layerNumber")
}

fun createPointAnnotationManager(delegateProvider: MapDelegateProvider, annotationConfig: AnnotationConfig?): CustomPointAnnotationManager {
    return CustomPointAnnotationManager(delegateProvider, annotationConfig)
}

package com.lorriro.sketchatrack.mapbox

import com.mapbox.maps.extension.style.layers.generated.SymbolLayerDsl

// Layer setup block that leaves every symbol layer property at its default.
object SymbolLayerInitializer : (SymbolLayerDsl) -> Unit {
    /**
     * Sets nothing, so any styling must be applied by the caller.
     */
    override fun invoke(value: SymbolLayerDsl) {
    }
}

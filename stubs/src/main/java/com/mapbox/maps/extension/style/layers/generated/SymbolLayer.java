// Stand-in for the Mapbox Maps SDK v10 (not served here): a layer of icons and labels drawn from a source. Nothing is drawn here,
// so its settings have no effect.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;

public class SymbolLayer implements SymbolLayerDsl {

    public SymbolLayer(String layerId, String sourceId) {
    }

    @Override
    public SymbolLayer visibility(Visibility visibility) {
        return this;
    }
}

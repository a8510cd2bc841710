// Stand-in for the Mapbox Maps SDK v10 (not served here): a layer of icons and labels drawn from a source. Nothing is drawn here;
// the layer keeps its settings.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;

public class SymbolLayer implements SymbolLayerDsl {
    private final String layerId;
    private final String sourceId;
    private Visibility visibility = Visibility.VISIBLE;

    public SymbolLayer(String layerId, String sourceId) {
        this.layerId = layerId;
        this.sourceId = sourceId;
    }

    @Override
    public SymbolLayer visibility(Visibility visibility) {
        this.visibility = visibility;
        return this;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of a symbol layer.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.properties.generated.Visibility;

public interface SymbolLayerDsl {
    SymbolLayer visibility(Visibility visibility);
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): whether a layer is shown.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum Visibility {
    VISIBLE,
    NONE
}

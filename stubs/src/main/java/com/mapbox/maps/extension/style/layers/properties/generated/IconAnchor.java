// Stand-in for the Mapbox Maps SDK v10 (not served here): which part of an icon sits on its point.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum IconAnchor {
    TOP_LEFT
}

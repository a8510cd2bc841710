// Stand-in for the Mapbox Maps SDK v10 (not served here): the kind of tile data an option applies to.
package com.mapbox.common;

public enum TileDataDomain {
    MAPS
}

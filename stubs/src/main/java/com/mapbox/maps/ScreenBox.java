// Stand-in for the Mapbox Maps SDK v10 (not served here): a rectangle on the map view.
package com.mapbox.maps;

public final class ScreenBox {
    final ScreenCoordinate min;
    final ScreenCoordinate max;

    public ScreenBox(ScreenCoordinate min, ScreenCoordinate max) {
        this.min = min;
        this.max = max;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the size of the map view, in pixels.
package com.mapbox.maps;

public final class Size {
    private final float width;
    private final float height;

    Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getHeight() {
        return height;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the padding of the camera, in pixels; the camera centre sits in the middle of the padded area.
package com.mapbox.maps;

public final class EdgeInsets {
    final double top;
    final double left;
    final double bottom;
    final double right;

    public EdgeInsets(double top, double left, double bottom, double right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the part of the view a rendered-feature query looks at.
package com.mapbox.maps;

public final class RenderedQueryGeometry {
    final ScreenBox screenBox;

    public RenderedQueryGeometry(ScreenBox screenBox) {
        this.screenBox = screenBox;
    }
}

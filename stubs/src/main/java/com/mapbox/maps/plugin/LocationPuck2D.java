// Stand-in for the Mapbox Maps SDK v10 (not served here): the images that mark the user's location on the map. Nothing is drawn
// here; the puck keeps its images.
package com.mapbox.maps.plugin;

import android.graphics.drawable.Drawable;

public final class LocationPuck2D {
    private final Drawable topImage;
    private final Drawable bearingImage;

    public LocationPuck2D(Drawable topImage, Drawable bearingImage) {
        this.topImage = topImage;
        this.bearingImage = bearingImage;
    }
}

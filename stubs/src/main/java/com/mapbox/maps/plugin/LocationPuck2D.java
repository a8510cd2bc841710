// Stand-in for the Mapbox Maps SDK v10 (not served here): the images that mark the user's location on the map. Nothing is drawn
// here, so the images are not kept.
package com.mapbox.maps.plugin;

import android.graphics.drawable.Drawable;

public final class LocationPuck2D {

    public LocationPuck2D(Drawable topImage, Drawable bearingImage) {
    }
}

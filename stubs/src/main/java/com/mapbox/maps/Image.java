// Stand-in for the Mapbox Maps SDK v10 (not served here): an image held by a style.
package com.mapbox.maps;

import android.graphics.Bitmap;

public final class Image {
    final Bitmap bitmap;

    Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

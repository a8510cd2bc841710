// Stand-in for the Mapbox Maps SDK v10 (not served here): a loaded map style. No style document is fetched; the style keeps the images added to it and
// counts as loaded while it is the map's current style.
package com.mapbox.maps;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

public final class Style {
    private final String styleUri;
    private final Map<String, Image> images = new HashMap<>();
    boolean loaded = false;

    Style(String styleUri) {
        this.styleUri = styleUri;
    }

    public String getStyleURI() {
        return styleUri;
    }

    public boolean isStyleLoaded() {
        return loaded;
    }

    public void addImage(String imageId, Bitmap bitmap) {
        images.put(imageId, new Image(bitmap));
    }

    /**
     * An SDF image is tinted when drawn; nothing is drawn here, so it is kept like any other.
     */
    public void addImage(String imageId, Bitmap bitmap, boolean sdf) {
        addImage(imageId, bitmap);
    }

    /**
     * Null when the style holds no image with this id.
     */
    public Image getStyleImage(String imageId) {
        return images.get(imageId);
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }
}

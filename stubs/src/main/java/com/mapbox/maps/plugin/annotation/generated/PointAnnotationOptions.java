// Stand-in for the Mapbox Maps SDK v10 (not served here): the properties a new point annotation starts with.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;

import java.util.List;

public final class PointAnnotationOptions {
    Point point;
    Double symbolSortKey;
    String iconImage;
    Bitmap iconImageBitmap;
    Double iconOpacity;
    IconAnchor iconAnchor;
    Double iconSize;
    List<Double> iconOffset;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withSymbolSortKey(double symbolSortKey) {
        this.symbolSortKey = symbolSortKey;
        return this;
    }

    /**
     * The id of an image the style holds.
     */
    public PointAnnotationOptions withIconImage(String iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    /**
     * An image of the annotation's own, not held by the style.
     */
    public PointAnnotationOptions withIconImage(Bitmap iconImage) {
        this.iconImageBitmap = iconImage;
        return this;
    }

    public PointAnnotationOptions withIconOpacity(double iconOpacity) {
        this.iconOpacity = iconOpacity;
        return this;
    }

    public PointAnnotationOptions withIconAnchor(IconAnchor iconAnchor) {
        this.iconAnchor = iconAnchor;
        return this;
    }

    public PointAnnotationOptions withIconSize(double iconSize) {
        this.iconSize = iconSize;
        return this;
    }

    /**
     * Offset of the icon from its point, x and y, in pixels at density 1.
     */
    public PointAnnotationOptions withIconOffset(List<Double> iconOffset) {
        this.iconOffset = iconOffset;
        return this;
    }
}

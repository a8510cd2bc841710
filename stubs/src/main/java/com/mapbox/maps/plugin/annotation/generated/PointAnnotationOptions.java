// Stand-in for the Mapbox Maps SDK v10 (not served here): the properties a new point annotation starts with. Nothing is drawn
// here, so only the point and the opacity are kept.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;

import java.util.List;

public final class PointAnnotationOptions {
    Point point;
    Double iconOpacity;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withSymbolSortKey(double symbolSortKey) {
        return this;
    }

    public PointAnnotationOptions withIconImage(String iconImage) {
        return this;
    }

    public PointAnnotationOptions withIconImage(Bitmap iconImage) {
        return this;
    }

    public PointAnnotationOptions withIconOpacity(double iconOpacity) {
        this.iconOpacity = iconOpacity;
        return this;
    }

    public PointAnnotationOptions withIconAnchor(IconAnchor iconAnchor) {
        return this;
    }

    public PointAnnotationOptions withIconSize(double iconSize) {
        return this;
    }

    public PointAnnotationOptions withIconOffset(List<Double> iconOffset) {
        return this;
    }
}

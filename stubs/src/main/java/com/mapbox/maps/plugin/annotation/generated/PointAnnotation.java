// Stand-in for the Mapbox Maps SDK v10 (not served here): an icon on the map. Its properties change in place; the manager's update
// makes a change count.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.properties.generated.IconAnchor;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

public final class PointAnnotation extends Annotation {
    private Point point;
    private final Double symbolSortKey;
    private String iconImage;
    private final Bitmap iconImageBitmap;
    private Double iconOpacity;
    private final IconAnchor iconAnchor;
    private final Double iconSize;
    private List<Double> iconOffset;
    private Integer iconColor;
    private Double iconRotate;

    PointAnnotation(long id, PointAnnotationOptions options) {
        super(id);
        point = options.point;
        symbolSortKey = options.symbolSortKey;
        iconImage = options.iconImage;
        iconImageBitmap = options.iconImageBitmap;
        iconOpacity = options.iconOpacity;
        iconAnchor = options.iconAnchor;
        iconSize = options.iconSize;
        iconOffset = options.iconOffset;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public Double getIconOpacity() {
        return iconOpacity;
    }

    public void setIconOpacity(Double iconOpacity) {
        this.iconOpacity = iconOpacity;
    }

    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    public void setIconOffset(List<Double> iconOffset) {
        this.iconOffset = iconOffset;
    }

    /**
     * Tints an SDF icon.
     */
    public void setIconColorInt(Integer iconColor) {
        this.iconColor = iconColor;
    }

    /**
     * Degrees clockwise.
     */
    public void setIconRotate(Double iconRotate) {
        this.iconRotate = iconRotate;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): an icon on the map. Its point and opacity change in place; the manager's
// update makes a change count. Nothing is drawn here, so the other looks (image, offset, colour, rotation) are not kept.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

public final class PointAnnotation extends Annotation {
    private Point point;
    private Double iconOpacity;

    PointAnnotation(long id, PointAnnotationOptions options) {
        super(id);
        point = options.point;
        iconOpacity = options.iconOpacity;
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
    }

    public void setIconOffset(List<Double> iconOffset) {
    }

    public void setIconColorInt(Integer iconColor) {
    }

    public void setIconRotate(Double iconRotate) {
    }
}

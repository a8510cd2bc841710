// Stand-in for the Mapbox Maps SDK v10 (not served here): a circle on the map. Its point changes in place; the manager's update
// makes a change count. Nothing is drawn here, so the looks (radius, colours, opacities) are not kept.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

public final class CircleAnnotation extends Annotation {
    private Point point;

    CircleAnnotation(long id, CircleAnnotationOptions options) {
        super(id);
        point = options.point;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setCircleStrokeOpacity(Double circleStrokeOpacity) {
    }
}

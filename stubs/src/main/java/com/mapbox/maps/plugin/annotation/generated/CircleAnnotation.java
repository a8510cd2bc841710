// Stand-in for the Mapbox Maps SDK v10 (not served here): a circle on the map. Its properties change in place; the manager's update
// makes a change count.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.annotation.Annotation;

public final class CircleAnnotation extends Annotation {
    private Point point;
    private final Double circleRadius;
    private final String circleColor;
    private final Double circleOpacity;
    private final Double circleStrokeWidth;
    private final String circleStrokeColor;
    private Double circleStrokeOpacity;

    CircleAnnotation(long id, CircleAnnotationOptions options) {
        super(id);
        point = options.point;
        circleRadius = options.circleRadius;
        circleColor = options.circleColor;
        circleOpacity = options.circleOpacity;
        circleStrokeWidth = options.circleStrokeWidth;
        circleStrokeColor = options.circleStrokeColor;
        circleStrokeOpacity = options.circleStrokeOpacity;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public void setCircleStrokeOpacity(Double circleStrokeOpacity) {
        this.circleStrokeOpacity = circleStrokeOpacity;
    }
}

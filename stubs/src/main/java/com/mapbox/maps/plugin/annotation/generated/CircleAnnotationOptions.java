// Stand-in for the Mapbox Maps SDK v10 (not served here): the properties a new circle annotation starts with. Nothing is drawn
// here, so only the point is kept.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

public final class CircleAnnotationOptions {
    Point point;

    public CircleAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public CircleAnnotationOptions withCircleRadius(double circleRadius) {
        return this;
    }

    public CircleAnnotationOptions withCircleColor(String circleColor) {
        return this;
    }

    public CircleAnnotationOptions withCircleOpacity(double circleOpacity) {
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeWidth(double circleStrokeWidth) {
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeColor(String circleStrokeColor) {
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeOpacity(double circleStrokeOpacity) {
        return this;
    }
}

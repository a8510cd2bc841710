// Stand-in for the Mapbox Maps SDK v10 (not served here): the properties a new circle annotation starts with.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;

public final class CircleAnnotationOptions {
    Point point;
    Double circleRadius;
    String circleColor;
    Double circleOpacity;
    Double circleStrokeWidth;
    String circleStrokeColor;
    Double circleStrokeOpacity;

    public CircleAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public CircleAnnotationOptions withCircleRadius(double circleRadius) {
        this.circleRadius = circleRadius;
        return this;
    }

    public CircleAnnotationOptions withCircleColor(String circleColor) {
        this.circleColor = circleColor;
        return this;
    }

    public CircleAnnotationOptions withCircleOpacity(double circleOpacity) {
        this.circleOpacity = circleOpacity;
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeWidth(double circleStrokeWidth) {
        this.circleStrokeWidth = circleStrokeWidth;
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeColor(String circleStrokeColor) {
        this.circleStrokeColor = circleStrokeColor;
        return this;
    }

    public CircleAnnotationOptions withCircleStrokeOpacity(double circleStrokeOpacity) {
        this.circleStrokeOpacity = circleStrokeOpacity;
        return this;
    }
}

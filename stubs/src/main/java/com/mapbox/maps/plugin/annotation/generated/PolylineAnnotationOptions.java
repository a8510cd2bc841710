// Stand-in for the Mapbox Maps SDK v10 (not served here): the properties a new line annotation starts with.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.utils.ColorUtils;

import java.util.List;

public final class PolylineAnnotationOptions {
    List<Point> points;
    Double lineWidth;
    String lineColor;
    Double lineOpacity;

    /**
     * The list itself is kept, not a copy.
     */
    public PolylineAnnotationOptions withPoints(List<Point> points) {
        this.points = points;
        return this;
    }

    public PolylineAnnotationOptions withLineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    /**
     * A style colour string, such as "#33b5e5" or "rgba(255, 0, 0, 1.000)".
     */
    public PolylineAnnotationOptions withLineColor(String lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public PolylineAnnotationOptions withLineColor(int lineColor) {
        return withLineColor(ColorUtils.INSTANCE.colorToRgbaString(lineColor));
    }

    public PolylineAnnotationOptions withLineOpacity(double lineOpacity) {
        this.lineOpacity = lineOpacity;
        return this;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): a line on the map. Its properties change in place; the manager's update
// makes a change count.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.utils.ColorUtils;
import com.mapbox.maps.plugin.annotation.Annotation;

import java.util.List;

public final class PolylineAnnotation extends Annotation {
    private List<Point> points;
    private Double lineWidth;
    private String lineColor;
    private Double lineOpacity;

    PolylineAnnotation(long id, PolylineAnnotationOptions options) {
        super(id);
        points = options.points;
        lineWidth = options.lineWidth;
        lineColor = options.lineColor;
        lineOpacity = options.lineOpacity;
    }

    /**
     * The list last given, not a copy.
     */
    public List<Point> getPoints() {
        return points;
    }

    public void setPoints(List<Point> points) {
        this.points = points;
    }

    public Double getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(Double lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Null when no colour is set, or when it was set as a string other than "rgba(...)".
     */
    public Integer getLineColorInt() {
        return lineColor != null ? ColorUtils.INSTANCE.rgbaToColor(lineColor) : null;
    }

    public void setLineColorInt(Integer lineColor) {
        this.lineColor = lineColor != null ? ColorUtils.INSTANCE.colorToRgbaString(lineColor) : null;
    }

    public Double getLineOpacity() {
        return lineOpacity;
    }

    public void setLineOpacity(Double lineOpacity) {
        this.lineOpacity = lineOpacity;
    }
}

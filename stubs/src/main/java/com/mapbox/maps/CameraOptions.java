// Stand-in for the Mapbox Maps SDK v10 (not served here): a camera change; unset parts keep their current value.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

/**
 * Immutable camera change: the builder sets center, padding, zoom, bearing and pitch, null when
 * unset, and toBuilder copies them back for editing.
 */
public final class CameraOptions {
    final Point center;
    final EdgeInsets padding;
    final Double zoom;
    final Double bearing;
    final Double pitch;

    private CameraOptions(Builder builder) {
        center = builder.center;
        padding = builder.padding;
        zoom = builder.zoom;
        bearing = builder.bearing;
        pitch = builder.pitch;
    }

    public Builder toBuilder() {
        return new Builder().center(center).padding(padding).zoom(zoom).bearing(bearing).pitch(pitch);
    }

    public static final class Builder {
        private Point center;
        private EdgeInsets padding;
        private Double zoom;
        private Double bearing;
        private Double pitch;

        public Builder center(Point center) {
            this.center = center;
            return this;
        }

        public Builder padding(EdgeInsets padding) {
            this.padding = padding;
            return this;
        }

        public Builder zoom(Double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(Double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder pitch(Double pitch) {
            this.pitch = pitch;
            return this;
        }

        public CameraOptions build() {
            return new CameraOptions(this);
        }
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): a box of longitudes and latitudes.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public final class CoordinateBounds {
    private final Point southwest;
    private final Point northeast;

    public CoordinateBounds(Point southwest, Point northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * The smallest box holding both points, in either order.
     */
    public static CoordinateBounds hull(Point a, Point b) {
        return new CoordinateBounds(
                Point.fromLngLat(Math.min(a.longitude(), b.longitude()), Math.min(a.latitude(), b.latitude())),
                Point.fromLngLat(Math.max(a.longitude(), b.longitude()), Math.max(a.latitude(), b.latitude())));
    }

    public CoordinateBounds extend(Point point) {
        return hull(hull(southwest, point).southwest, hull(northeast, point).northeast);
    }

    /**
     * With wrappedCoordinates, a longitude one world away (360 degrees) also counts as inside.
     */
    public boolean contains(Point point, boolean wrappedCoordinates) {
        if (point.latitude() < southwest.latitude() || point.latitude() > northeast.latitude()) {
            return false;
        }
        double longitude = point.longitude();
        if (longitude >= southwest.longitude() && longitude <= northeast.longitude()) {
            return true;
        }
        return wrappedCoordinates
                && (contains(Point.fromLngLat(longitude - 360, point.latitude()), false)
                || contains(Point.fromLngLat(longitude + 360, point.latitude()), false));
    }

    public Point getSouthwest() {
        return southwest;
    }

    public Point getNortheast() {
        return northeast;
    }
}

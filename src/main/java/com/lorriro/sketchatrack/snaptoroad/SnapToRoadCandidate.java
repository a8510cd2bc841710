/*
 * Wraps one result of Turf's nearestPointOnLine together with the line string it was computed on;
 * the distance is read from the result's "dist" property and the snapped position from its point
 * geometry.
 */
package com.lorriro.sketchatrack.snaptoroad;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

public class SnapToRoadCandidate {
    private LineString lineString;
    private Feature candidate;

    SnapToRoadCandidate(LineString lineString, Feature candidate) {
        this.lineString = lineString;
        this.candidate = candidate;
    }

    public double getDistance() {
        return candidate.properties().get("dist").getAsDouble();
    }

    public LatLng getLatLng() {
        Point point = Point.fromJson(candidate.geometry().toJson());
        return new LatLng(point.latitude(), point.longitude());
    }
}

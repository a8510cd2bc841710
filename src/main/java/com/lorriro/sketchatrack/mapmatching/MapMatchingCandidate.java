/*
 * Wraps one GeoJSON feature returned as a map matching candidate, reading its "dist" property as a
 * double and turning its point geometry into a Google Maps LatLng.
 */
package com.lorriro.sketchatrack.mapmatching;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;

public class MapMatchingCandidate {

    private LineString lineString;
    private Feature candidate;

    MapMatchingCandidate(LineString lineString, Feature candidate) {
        this.lineString = lineString;
        this.candidate = candidate;
    }

    public double getDistance() {
        return candidate.properties().get("dist").getAsDouble();
    }

    public LatLng getLatLng() {
        // The geometry is re-parsed from its JSON as a Point; GeoJSON stores longitude first while
        // LatLng takes latitude first.
        Point point = Point.fromJson(candidate.geometry().toJson());
        return new LatLng(point.latitude(), point.longitude());
    }
}

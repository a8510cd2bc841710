/*
 * Turns a circle, given as a centre and a radius, into the latitude and longitude bounding box
 * that QuadTree stores and searches.
 */
package com.lorriro.sketchatrack.track.quadtree;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.SphericalUtil;

public class QuadTreeRect extends QuadTreeArea {
    private LatLng latLng;
    private double width;
    private double height;

    public QuadTreeRect(double centerLat, double centerLng, float radius) {
        LatLng center = new LatLng(centerLat, centerLng);

        // SphericalUtil takes the radius in meters and headings in degrees clockwise from north,
        // so these are the west, east, south and north extremes.
        LatLng leftPoint = SphericalUtil.computeOffset(center, radius, -90);
        LatLng rightPoint = SphericalUtil.computeOffset(center, radius, 90);
        LatLng bottomPoint = SphericalUtil.computeOffset(center, radius, 180);
        LatLng upPoint = SphericalUtil.computeOffset(center, radius, 0);

        // The corner is south-west, matching QuadTree; width and height are in degrees, and a 100
        // m radius gives a height of about 0.0018 degrees of latitude.
        latLng = new LatLng(bottomPoint.latitude, leftPoint.longitude);
        width = rightPoint.longitude - leftPoint.longitude;
        height = upPoint.latitude - bottomPoint.latitude;
    }

    @Override
    protected LatLng getLatLng() {
        return latLng;
    }

    @Override
    public double getWidth() {
        return width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return latLng.latitude + ", " + latLng.longitude + ", width = " + getWidth() + ", height = " + getHeight();
    }
}

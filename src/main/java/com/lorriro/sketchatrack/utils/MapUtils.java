/*
 * Converts a LatLng to a screen pixel on whichever map is non-null, checking the Mapbox map first;
 * if both maps are null, the result is null.
 */
package com.lorriro.sketchatrack.utils;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

public class MapUtils {

    public static Point getScreenCoordinatesForLatLng(LatLng latLng, MapboxMap map, GoogleMap googleMap) {
        Point targetPoint = null;
        if(map != null) {
            // Mapbox takes longitude before latitude; the int casts truncate the pixel values, so
            // 12.9 becomes 12.
            ScreenCoordinate screenPoint = (map.pixelForCoordinate(com.mapbox.geojson.Point.fromLngLat(latLng.longitude, latLng.latitude)));
            targetPoint = new Point((int)screenPoint.getX(), (int)screenPoint.getY());
        } else if(googleMap != null) {
            targetPoint = googleMap.getProjection().toScreenLocation(latLng);
        }
        return targetPoint;
    }
}

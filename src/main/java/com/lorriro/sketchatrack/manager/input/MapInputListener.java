/*
 * Callback for map touch input in frame, Mapbox and geographic coordinates, plus input end.
 */
package com.lorriro.sketchatrack.manager.input;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.maps.ScreenCoordinate;

public interface MapInputListener {

    boolean onInput(Point screenPointMapFrame, ScreenCoordinate screenPointMapboxL0, LatLng latLng, com.mapbox.geojson.Point point); // true if consumed

    boolean onFinishInput();
}

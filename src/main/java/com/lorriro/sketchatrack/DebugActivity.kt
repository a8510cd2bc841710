/*
 * Keeps one nullable, mutable top-level MapView reference visible package-wide.
 */
package com.lorriro.sketchatrack

import com.mapbox.maps.MapView

/**
 * Starts null, so every reader must null-check it.
 */
var mapView:MapView? = null

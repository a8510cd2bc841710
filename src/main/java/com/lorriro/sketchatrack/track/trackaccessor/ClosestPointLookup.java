package com.lorriro.sketchatrack.track.trackaccessor;

import com.google.android.gms.maps.model.LatLng;

/**
 * The query a ClosestPoint answers: the lookup position and the search radius in meters.
 */
public class ClosestPointLookup {
    private final LatLng position;
    private final float radius;

    public ClosestPointLookup(LatLng position, float radius) {
        this.position = position;
        this.radius = radius;
    }
}

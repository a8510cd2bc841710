// Stand-in for the Mapbox Maps SDK v10 (not served here): finds the location component of a map view and makes its default puck.
package com.mapbox.maps.plugin.locationcomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.LocationPuck2D;

public final class LocationComponentUtils {

    public static LocationComponentPlugin getLocationComponent(MapView mapView) {
        return getLocationComponent2(mapView);
    }

    public static LocationComponentPlugin2 getLocationComponent2(MapView mapView) {
        return mapView.getPlugin(LocationComponentPlugin2.class, LocationComponentPlugin2::new);
    }

    /**
     * A blue dot, with a second one for the bearing when withBearing is set.
     */
    public static LocationPuck2D createDefault2DPuck(LocationComponentPlugin plugin, Context context, boolean withBearing) {
        return new LocationPuck2D(dot(), withBearing ? dot() : null);
    }

    private static GradientDrawable dot() {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.rgb(0x1d, 0x8c, 0xf0));
        return dot;
    }
}

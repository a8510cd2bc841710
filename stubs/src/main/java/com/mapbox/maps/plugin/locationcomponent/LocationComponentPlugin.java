// Stand-in for the Mapbox Maps SDK v10 (not served here): the user's location on the map. The component takes the updates of its
// provider and keeps the last location and bearing with its puck; nothing is drawn here.
package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.LocationPuck2D;

public class LocationComponentPlugin {
    private boolean enabled = false;
    private LocationProvider locationProvider;
    private LocationPuck2D locationPuck;
    private Point location;
    private double bearing;
    private final LocationConsumer consumer = new LocationConsumer() {
        @Override
        public void onLocationUpdated(Point[] points, Object options) {
            location = points[points.length - 1];
        }

        @Override
        public void onBearingUpdated(double[] bearings, Object options) {
            bearing = bearings[bearings.length - 1];
        }
    };

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Replaces the previous provider, which stops sending to this component.
     */
    public void setLocationProvider(LocationProvider provider) {
        if (locationProvider != null) {
            locationProvider.unRegisterLocationConsumer(consumer);
        }
        locationProvider = provider;
        provider.registerLocationConsumer(consumer);
    }

    public LocationPuck2D getLocationPuck() {
        return locationPuck;
    }

    public void setLocationPuck(LocationPuck2D locationPuck) {
        this.locationPuck = locationPuck;
    }
}

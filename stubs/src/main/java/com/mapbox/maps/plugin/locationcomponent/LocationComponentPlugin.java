// Stand-in for the Mapbox Maps SDK v10 (not served here): the user's location on the map. The component takes the updates of its
// provider and keeps its puck; nothing is drawn here, so the updates are not kept.
package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.geojson.Point;
import com.mapbox.maps.plugin.LocationPuck2D;

public class LocationComponentPlugin {
    private boolean enabled = false;
    private LocationProvider locationProvider;
    private LocationPuck2D locationPuck;
    private final LocationConsumer consumer = new LocationConsumer() {
        @Override
        public void onLocationUpdated(Point[] points, Object options) {
        }

        @Override
        public void onBearingUpdated(double[] bearings, Object options) {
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

// Stand-in for the Mapbox Maps SDK v10 (not served here): a source of location updates for the location component.
package com.mapbox.maps.plugin.locationcomponent;

public interface LocationProvider {
    void registerLocationConsumer(LocationConsumer locationConsumer);

    void unRegisterLocationConsumer(LocationConsumer locationConsumer);
}

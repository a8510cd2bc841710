// Stand-in for the Mapbox Maps SDK v10 (not served here): told when the map comes to rest after a change.
package com.mapbox.maps.plugin.delegates.listeners;

import com.mapbox.maps.extension.observable.eventdata.MapIdleEventData;

public interface OnMapIdleListener {
    void onMapIdle(MapIdleEventData eventData);
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the event of the map coming to rest.
package com.mapbox.maps.extension.observable.eventdata;

public final class MapIdleEventData {
}

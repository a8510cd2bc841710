// Stand-in for the Mapbox Maps SDK v10 (not served here): the event of a camera change.
package com.mapbox.maps.extension.observable.eventdata;

public final class CameraChangedEventData {
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the newer face of the location component; the same object as
// LocationComponentPlugin for a map view.
package com.mapbox.maps.plugin.locationcomponent;

public final class LocationComponentPlugin2 extends LocationComponentPlugin {
}

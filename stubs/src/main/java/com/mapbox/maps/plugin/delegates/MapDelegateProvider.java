// Stand-in for the Mapbox Maps SDK v10 (not served here): what a map offers its plugins. The annotation managers here keep their
// annotations themselves and need nothing from it; it ties a manager to its map.
package com.mapbox.maps.plugin.delegates;

public interface MapDelegateProvider {
}

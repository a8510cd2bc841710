// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of the scale bar shown on the map. Nothing is drawn here,
// so switching it has no effect.
package com.mapbox.maps.plugin.scalebar;

public final class ScaleBarPlugin {

    public void setEnabled(boolean enabled) {
    }
}

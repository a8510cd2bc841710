// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of the scale bar shown on the map. Nothing is drawn here;
// the plugin keeps whether it is on.
package com.mapbox.maps.plugin.scalebar;

public final class ScaleBarPlugin {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of the logo shown on the map. Nothing is drawn here,
// so the margins have no effect; the top margin is never set, so it stays 0.
package com.mapbox.maps.plugin.logo;

public final class LogoPlugin {

    public float getMarginTop() {
        return 0;
    }

    public void setMarginBottom(float marginBottom) {
    }
}

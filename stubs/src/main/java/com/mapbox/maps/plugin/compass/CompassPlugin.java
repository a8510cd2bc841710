// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of the compass shown on the map. Nothing is drawn here, so
// its position and margins have no effect.
package com.mapbox.maps.plugin.compass;

public final class CompassPlugin {

    public void setPosition(int position) {
    }

    public void setMarginTop(float marginTop) {
    }

    public void setMarginBottom(float marginBottom) {
    }

    public void setMarginLeft(float marginLeft) {
    }

    public void setMarginRight(float marginRight) {
    }
}

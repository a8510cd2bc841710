// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of the attribution button shown on the map. Nothing is drawn here; the
// plugin keeps its margins.
package com.mapbox.maps.plugin.attribution;

public final class AttributionPlugin {
    private float marginTop = 0;
    private float marginBottom = 0;

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }
}

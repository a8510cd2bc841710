// Stand-in for the Mapbox Maps SDK v10 (not served here): the settings of the compass shown on the map. Nothing is drawn here; the
// plugin keeps its position and margins.
package com.mapbox.maps.plugin.compass;

public final class CompassPlugin {
    private int position;
    private float marginTop;
    private float marginBottom;
    private float marginLeft;
    private float marginRight;

    public void setPosition(int position) {
        this.position = position;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }
}

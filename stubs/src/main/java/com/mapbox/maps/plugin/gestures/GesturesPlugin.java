// Stand-in for the Mapbox Maps SDK v10 (not served here): the switches of the map's touch gestures. The map view here recognises
// scrolling (the fingers pan the map) and pinch-to-zoom; the other gestures are not recognised, so
// their switches change nothing.
package com.mapbox.maps.plugin.gestures;

public final class GesturesPlugin {
    private boolean scrollEnabled = true;
    private boolean pinchToZoomEnabled = true;

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    public boolean isPinchToZoomEnabled() {
        return pinchToZoomEnabled;
    }

    public void setPinchToZoomEnabled(boolean enabled) {
        this.pinchToZoomEnabled = enabled;
    }

    public void setRotateEnabled(boolean enabled) {
    }

    public void setSimultaneousRotateAndPinchToZoomEnabled(boolean enabled) {
    }

    public void setPitchEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomInEnabled(boolean enabled) {
    }

    public void setDoubleTouchToZoomOutEnabled(boolean enabled) {
    }

    public void setQuickZoomEnabled(boolean enabled) {
    }

    public void setPinchToZoomDecelerationEnabled(boolean enabled) {
    }

    public void setRotateDecelerationEnabled(boolean enabled) {
    }

    public void setScrollDecelerationEnabled(boolean enabled) {
    }

    public void setIncreasePinchToZoomThresholdWhenRotating(boolean enabled) {
    }

    public void setPinchScrollEnabled(boolean enabled) {
    }
}

package com.lorriro.sketchatrack.manager.mapoverlays;

import com.mapbox.maps.Style;

/**
 * Listener for Mapbox style changes.
 */
public interface MapStyleChangeListener {
    /**
     * Called before the map style is replaced; onMapStyleChanged then receives the new Style.
     */
    void onPrepareMapStyleChange();
    void onMapStyleChanged(Style style);
}

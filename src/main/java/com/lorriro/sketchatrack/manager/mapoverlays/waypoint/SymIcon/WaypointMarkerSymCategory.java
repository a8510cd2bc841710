/*
 * Holds one group of waypoint marker symbols under a key, with the drawable resource id of the
 * group's icon resolved from its name once, at construction.
 */
package com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon;

import android.content.Context;

import java.util.List;

public class WaypointMarkerSymCategory {
    private String key;
    private int resId;
    private List<WaypointMarkerSymIcon> symbols;

    public WaypointMarkerSymCategory(Context context, String key, String icon, List<WaypointMarkerSymIcon> symbols) {
        this.key = key;
        this.symbols = symbols;
        // getIdentifier yields 0 when no drawable has this name, so callers get 0 rather than an
        // exception.
        this.resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
    }

    public String getKey() {
        return this.key;
    }

    public int getResId() {
        return this.resId;
    }

    public List<WaypointMarkerSymIcon> getSymbols() {
        return symbols;
    }
}

package com.lorriro.sketchatrack;

import android.graphics.Color;

public class Configuration {

    public static final float MAP_PADDING = 80;
    /**
     * These are non-final statics, so a write anywhere changes the value every later reader sees.
     */
    public static int TRACK_LINE_COLOR = Color.RED;
    public static double TRACK_LINE_WIDTH = 3.0;
    public static double TRACK_LINE_WIDTH_NAVIGATION = 10.0;

    public static String OSM_SERVER_KEY = "YOUR_OSM_SERVER_KEY";

    public static String GOOGLE_MAP_SERVICES_API_KEY = "YOUR_GOOGLE_MAP_SERVICES_API_KEY";

    // minimum distance between two points, snap to lines
    public static float MIN_DRAW_DISTANCE_SNAP = 5.0f;

    // minimum distance not snapping to lines
    public static float MIN_DRAW_DISTANCE_NO_SNAP = 0.5f;

    /**
     * Symbol name used for a waypoint when no other symbol applies.
     */
    public static final String WAYPOINT_FALLBACK_SYMBOL = "Red Pin";
}

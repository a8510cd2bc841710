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

    // base URLs of the web services; runs and tests point them at local servers
    public static String ELEVATION_API_URL = "https://elevation-api.example";
    public static String PHOTON_API_URL = "https://photon.komoot.io";
    public static String MAPBOX_API_URL = "https://api.mapbox.com";
    public static String SUBSCRIPTION_STATE_API_URL = "https://purchase-state-api.example";

    // folder of the store behind shared route links (linkstorage.LinkStorage), on this machine
    public static String SHARE_LINK_STORAGE_DIR = System.getProperty("java.io.tmpdir") + "/sketchatrack-shared-links";

    // minimum distance between two points, snap to lines
    public static float MIN_DRAW_DISTANCE_SNAP = 5.0f;

    // minimum distance not snapping to lines
    public static float MIN_DRAW_DISTANCE_NO_SNAP = 0.5f;

    /**
     * Symbol name used for a waypoint when no other symbol applies.
     */
    public static final String WAYPOINT_FALLBACK_SYMBOL = "Red Pin";
}

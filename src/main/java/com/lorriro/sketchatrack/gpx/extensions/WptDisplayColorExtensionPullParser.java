package com.lorriro.sketchatrack.gpx.extensions;

/**
 * A waypoint's colour name (as Colors names them, e.g. Red) as {@code <sat:wptdisplaycolor>}.
 */
public class WptDisplayColorExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = "WptDisplayColor";

    public WptDisplayColorExtensionPullParser() {
        super(ID, PREFIX + ":wptdisplaycolor", false);
    }
}

package com.lorriro.sketchatrack.gpx.extensions;

/**
 * A waypoint's UUID as {@code <sat:wptuuid>}.
 */
public class WptUUIDExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = "WptUUID";

    public WptUUIDExtensionPullParser() {
        super(ID, PREFIX + ":wptuuid", false);
    }
}

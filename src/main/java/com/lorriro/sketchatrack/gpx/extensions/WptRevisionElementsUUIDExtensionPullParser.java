package com.lorriro.sketchatrack.gpx.extensions;

/**
 * A waypoint's revision element UUIDs (name, description, location, ...) as
 * {@code <sat:wptrevisionelements>}.
 */
public class WptRevisionElementsUUIDExtensionPullParser extends RevisionElementsExtensionPullParser {

    public static final String ID = "WptRevisionElementsUUID";

    public WptRevisionElementsUUIDExtensionPullParser() {
        super(ID, PREFIX + ":wptrevisionelements", false);
    }
}

package com.lorriro.sketchatrack.gpx.extensions;

/**
 * A track's revision element UUIDs (start, end) as {@code <sat:trkrevisionelements>}.
 */
public class TrkRevisionElementsUUIDExtensionPullParser extends RevisionElementsExtensionPullParser {

    public static final String ID = TrkRevisionElementsUUIDExtensionParser.ID;

    public TrkRevisionElementsUUIDExtensionPullParser() {
        super(ID, PREFIX + ":trkrevisionelements", true);
    }
}

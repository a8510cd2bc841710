package com.lorriro.sketchatrack.gpx.extensions;

/**
 * Names the ID under which a GPXTrack keeps its revision element UUIDs (a Map of element name to UUID). TrkRevisionElementsUUIDExtensionPullParser reads
 * and writes it under the same ID.
 */
public class TrkRevisionElementsUUIDExtensionParser {

    public static final String ID = "TrkRevisionElementsUUID";
}

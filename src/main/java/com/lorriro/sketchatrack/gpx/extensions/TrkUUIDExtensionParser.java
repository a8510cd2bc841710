package com.lorriro.sketchatrack.gpx.extensions;

/**
 * Names the ID under which a GPXTrack keeps its UUID. TrkUUIDExtensionPullParser reads
 * and writes it under the same ID.
 */
public class TrkUUIDExtensionParser {

    public static final String ID = "TrkUUID";
}

package com.lorriro.sketchatrack.gpx.extensions;

/**
 * Names the ID under which a GPXTrack keeps its colour name (e.g. Red, as Colors names them). TrkDisplayColorExtensionPullParser reads
 * and writes it under the same ID.
 */
public class TrkDisplayColorExtensionParser {

    public static final String ID = "TrkDisplayColor";
}

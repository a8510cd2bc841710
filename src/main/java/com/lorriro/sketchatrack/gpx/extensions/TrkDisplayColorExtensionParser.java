package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.extensions.IExtensionParser;

/**
 * Names the ID under which a GPXTrack keeps its colour name (e.g. Red, as Colors names them). TrkDisplayColorExtensionPullParser reads
 * and writes it under the same ID.
 */
public class TrkDisplayColorExtensionParser implements IExtensionParser {

    public static final String ID = "TrkDisplayColor";

    @Override
    public String getId() {
        return ID;
    }
}

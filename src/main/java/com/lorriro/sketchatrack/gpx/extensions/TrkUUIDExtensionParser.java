package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.extensions.IExtensionParser;

/**
 * Names the ID under which a GPXTrack keeps its UUID. TrkUUIDExtensionPullParser reads
 * and writes it under the same ID.
 */
public class TrkUUIDExtensionParser implements IExtensionParser {

    public static final String ID = "TrkUUID";

    @Override
    public String getId() {
        return ID;
    }
}

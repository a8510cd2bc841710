package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.extensions.IExtensionParser;

/**
 * Names the ID under which a GPXTrack keeps its revision element UUIDs (a Map of element name to UUID). TrkRevisionElementsUUIDExtensionPullParser reads
 * and writes it under the same ID.
 */
public class TrkRevisionElementsUUIDExtensionParser implements IExtensionParser {

    public static final String ID = "TrkRevisionElementsUUID";

    @Override
    public String getId() {
        return ID;
    }
}

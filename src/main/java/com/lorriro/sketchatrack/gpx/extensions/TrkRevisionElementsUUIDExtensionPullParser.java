package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.beans.GPXTrack;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A track's revision element UUIDs (start, end) as {@code <sat:trkrevisionelements>}.
 */
public class TrkRevisionElementsUUIDExtensionPullParser extends RevisionElementsExtensionPullParser {

    public static final String ID = TrkRevisionElementsUUIDExtensionParser.ID;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getNodeName() {
        return PREFIX + ":trkrevisionelements";
    }

    @Override
    public void writeTrackExtensionData(GPXTrack track, XmlSerializer serializer) throws IOException {
        write(track.getExtensionData(ID), serializer);
    }
}

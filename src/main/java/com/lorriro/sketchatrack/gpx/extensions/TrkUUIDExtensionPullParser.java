package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.beans.GPXTrack;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A track's UUID as {@code <sat:trkuuid>}. It also declares the app's "sat" namespace for all
 * the app's extension elements.
 */
public class TrkUUIDExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = TrkUUIDExtensionParser.ID;

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getNodeName() {
        return PREFIX + ":trkuuid";
    }

    @Override
    public void writeGPXExtensionNamespace(XmlSerializer serializer) throws IOException {
        serializer.attribute(null, "xmlns:" + PREFIX, NAMESPACE);
    }

    @Override
    public void writeTrackExtensionData(GPXTrack track, XmlSerializer serializer) throws IOException {
        write(track.getExtensionData(ID), serializer);
    }
}

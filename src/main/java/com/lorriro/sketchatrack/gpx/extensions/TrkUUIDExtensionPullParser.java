package com.lorriro.sketchatrack.gpx.extensions;

import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A track's UUID as {@code <sat:trkuuid>}. It also declares the app's "sat" namespace for all
 * the app's extension elements.
 */
public class TrkUUIDExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = TrkUUIDExtensionParser.ID;

    public TrkUUIDExtensionPullParser() {
        super(ID, PREFIX + ":trkuuid", true);
    }

    @Override
    public void writeGPXExtensionNamespace(XmlSerializer serializer) throws IOException {
        serializer.attribute(null, "xmlns:" + PREFIX, NAMESPACE);
    }
}

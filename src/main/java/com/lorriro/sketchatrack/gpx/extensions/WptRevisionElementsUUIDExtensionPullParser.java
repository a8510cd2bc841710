package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.beans.GPXWaypoint;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A waypoint's revision element UUIDs (name, description, location, ...) as
 * {@code <sat:wptrevisionelements>}.
 */
public class WptRevisionElementsUUIDExtensionPullParser extends RevisionElementsExtensionPullParser {

    public static final String ID = "WptRevisionElementsUUID";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getNodeName() {
        return PREFIX + ":wptrevisionelements";
    }

    @Override
    public void writeWaypointExtensionData(GPXWaypoint waypoint, XmlSerializer serializer) throws IOException {
        write(waypoint.getExtensionData(ID), serializer);
    }
}

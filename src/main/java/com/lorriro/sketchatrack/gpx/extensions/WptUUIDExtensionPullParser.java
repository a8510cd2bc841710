package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.beans.GPXWaypoint;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A waypoint's UUID as {@code <sat:wptuuid>}.
 */
public class WptUUIDExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = "WptUUID";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getNodeName() {
        return PREFIX + ":wptuuid";
    }

    @Override
    public void writeWaypointExtensionData(GPXWaypoint waypoint, XmlSerializer serializer) throws IOException {
        write(waypoint.getExtensionData(ID), serializer);
    }
}

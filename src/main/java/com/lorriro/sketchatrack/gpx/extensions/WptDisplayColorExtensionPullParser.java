package com.lorriro.sketchatrack.gpx.extensions;

import org.eltalio.gpx.beans.GPXWaypoint;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A waypoint's colour name (as Colors names them, e.g. Red) as {@code <sat:wptdisplaycolor>}.
 */
public class WptDisplayColorExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = "WptDisplayColor";

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getNodeName() {
        return PREFIX + ":wptdisplaycolor";
    }

    @Override
    public void writeWaypointExtensionData(GPXWaypoint waypoint, XmlSerializer serializer) throws IOException {
        write(waypoint.getExtensionData(ID), serializer);
    }
}

package com.lorriro.sketchatrack.gpx.extensions;

import com.lorriro.sketchatrack.gpx.PullParserHelper;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;
import org.eltalio.gpx.beans.Route;
import org.eltalio.gpx.extensions.IExtensionPullParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Common part of the app's extension pull parsers. Each reads its element wherever it is found and
 * writes it only for the part it serves, a track or a waypoint. The elements live in the app's
 * namespace under the prefix "sat", which TrkUUIDExtensionPullParser declares.
 */
abstract class AppExtensionPullParser implements IExtensionPullParser {

    static final String PREFIX = "sat";
    static final String NAMESPACE = "http://www.lorriro.com/xmlschemas/GpxExtensions/v1";

    private final String id;
    private final String nodeName;
    private final boolean forTrack;

    /**
     * @param forTrack true to write the data of tracks, false to write the data of waypoints
     */
    AppExtensionPullParser(String id, String nodeName, boolean forTrack) {
        this.id = id;
        this.nodeName = nodeName;
        this.forTrack = forTrack;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getNodeName() {
        return nodeName;
    }

    /**
     * Reads the element's text. Parsers that keep more than one value override this.
     */
    Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        return PullParserHelper.getNodeValueAsString(parser);
    }

    /**
     * Writes the element with the data as its text; null data writes nothing.
     */
    void write(Object data, XmlSerializer serializer) throws IOException {
        if (data != null) {
            PullParserHelper.addTagWithText(getNodeName(), data.toString(), serializer);
        }
    }

    @Override
    public Object parseGPXExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
        return read(parser);
    }

    @Override
    public Object parseTrackExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
        return read(parser);
    }

    @Override
    public Object parseRouteExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
        return read(parser);
    }

    @Override
    public Object parseWaypointExtension(XmlPullParser parser) throws XmlPullParserException, IOException {
        return read(parser);
    }

    @Override
    public void writeGPXExtensionNamespace(XmlSerializer serializer) throws IOException {
    }

    @Override
    public void writeGPXExtensionData(GPX gpx, XmlSerializer serializer) throws IOException {
    }

    @Override
    public void writeTrackExtensionData(GPXTrack track, XmlSerializer serializer) throws IOException {
        if (forTrack) {
            write(track.getExtensionData(id), serializer);
        }
    }

    @Override
    public void writeRouteExtensionData(Route route, XmlSerializer serializer) throws IOException {
    }

    @Override
    public void writeWaypointExtensionData(GPXWaypoint waypoint, XmlSerializer serializer) throws IOException {
        if (!forTrack) {
            write(waypoint.getExtensionData(id), serializer);
        }
    }
}

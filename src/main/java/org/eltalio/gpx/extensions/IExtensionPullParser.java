package org.eltalio.gpx.extensions;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;
import org.eltalio.gpx.beans.Route;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * An extension parser for GPXPullParser and GPXPullParserTrackset. Those hand it each child of an
 * extensions element named getNodeName() (prefix included, as they parse without namespaces). A
 * parse method starts on that START_TAG and must stop on its END_TAG. The write methods write the
 * data the bean holds under getId(), if any.
 */
public interface IExtensionPullParser extends IExtensionParser {

    String getNodeName();

    Object parseGPXExtension(XmlPullParser parser) throws XmlPullParserException, IOException;

    Object parseTrackExtension(XmlPullParser parser) throws XmlPullParserException, IOException;

    Object parseRouteExtension(XmlPullParser parser) throws XmlPullParserException, IOException;

    Object parseWaypointExtension(XmlPullParser parser) throws XmlPullParserException, IOException;

    /**
     * Called while the gpx start tag is open, to declare the namespace of the parser's elements.
     */
    void writeGPXExtensionNamespace(XmlSerializer serializer) throws IOException;

    void writeGPXExtensionData(GPX gpx, XmlSerializer serializer) throws IOException;

    void writeTrackExtensionData(GPXTrack track, XmlSerializer serializer) throws IOException;

    void writeRouteExtensionData(Route route, XmlSerializer serializer) throws IOException;

    void writeWaypointExtensionData(GPXWaypoint waypoint, XmlSerializer serializer) throws IOException;
}

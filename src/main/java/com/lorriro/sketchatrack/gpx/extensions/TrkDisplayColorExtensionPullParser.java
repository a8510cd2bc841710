/*
 * Reads and writes a track's colour name inside Garmin's TrackExtension wrapper, and declares the
 * gpxx prefix on the document root. Reading takes the DisplayColor child from the wrapper. Writing
 * happens only for tracks and puts the colour into a new wrapper.
 */
package com.lorriro.sketchatrack.gpx.extensions;

import com.lorriro.sketchatrack.gpx.PullParserHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A track's colour name in Garmin's track extension, which other GPX programs read too:
 * {@code <gpxx:TrackExtension><gpxx:DisplayColor>Red</gpxx:DisplayColor></gpxx:TrackExtension>}.
 */
public class TrkDisplayColorExtensionPullParser extends AppExtensionPullParser {

    public static final String ID = TrkDisplayColorExtensionParser.ID;

    private static final String GARMIN_PREFIX = "gpxx";
    private static final String GARMIN_NAMESPACE = "http://www.garmin.com/xmlschemas/GpxExtensions/v3";
    private static final String DISPLAY_COLOR = GARMIN_PREFIX + ":DisplayColor";

    public TrkDisplayColorExtensionPullParser() {
        super(ID, GARMIN_PREFIX + ":TrackExtension", true);
    }

    /**
     * The DisplayColor text, or null when the track extension has none.
     */
    @Override
    Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        String color = null;
        int depth = parser.getDepth();
        int eventType = parser.next();
        // Stops at the wrapper's END_TAG, which is reported at the depth of its START_TAG. Other
        // children are passed over, and if several DisplayColor children appear, the last one
        // wins.
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (eventType == XmlPullParser.START_TAG && DISPLAY_COLOR.equals(parser.getName())) {
                color = PullParserHelper.getNodeValueAsString(parser);
            }
            eventType = parser.next();
        }
        return color;
    }

    @Override
    void write(Object data, XmlSerializer serializer) throws IOException {
        if (data == null) {
            return;
        }
        // The wrapper is written only for non-null data, so a track without a colour gets no
        // TrackExtension element at all.
        serializer.startTag(null, getNodeName());
        PullParserHelper.addTagWithText(DISPLAY_COLOR, data.toString(), serializer);
        serializer.endTag(null, getNodeName());
    }

    @Override
    public void writeGPXExtensionNamespace(XmlSerializer serializer) throws IOException {
        // XmlSerializer accepts attributes only right after a startTag, so this must run while the
        // root's start tag is still open.
        serializer.attribute(null, "xmlns:" + GARMIN_PREFIX, GARMIN_NAMESPACE);
    }
}

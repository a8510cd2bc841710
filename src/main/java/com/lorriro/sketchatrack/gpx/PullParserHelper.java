package com.lorriro.sketchatrack.gpx;

import org.eltalio.gpx.beans.FixType;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * Reading and writing of simple text elements for the GPX pull parsers. Each getNodeValue method
 * is called on a START_TAG and leaves the parser on the matching END_TAG, so the caller's next()
 * moves past the element.
 */
public class PullParserHelper {

    /**
     * The element's text, or null when it has none. Text of nested elements is included.
     */
    public static String getNodeValueAsString(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = parser.getDepth();
        StringBuilder text = null;
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (eventType == XmlPullParser.TEXT) {
                if (text == null) {
                    text = new StringBuilder();
                }
                text.append(parser.getText());
            }
            eventType = parser.next();
        }
        return text != null ? text.toString() : null;
    }

    /**
     * Null when the element has no text or the text is not a number.
     */
    public static Double getNodeValueAsDouble(XmlPullParser parser) throws XmlPullParserException, IOException {
        String value = getNodeValueAsString(parser);
        if (value == null) {
            return null;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static Integer getNodeValueAsInteger(XmlPullParser parser) throws XmlPullParserException, IOException {
        String value = getNodeValueAsString(parser);
        if (value == null) {
            return null;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Null for a value that is not one of none, 2d, 3d, dgps, pps.
     */
    public static FixType getNodeValueAsFixType(XmlPullParser parser) throws XmlPullParserException, IOException {
        String value = getNodeValueAsString(parser);
        if (value == null) {
            return null;
        }
        for (FixType fixType : FixType.values()) {
            if (fixType.toString().equals(value.trim())) {
                return fixType;
            }
        }
        return null;
    }

    public static void addTagWithText(String tagName, String text, XmlSerializer serializer) throws IOException {
        serializer.startTag(null, tagName);
        serializer.text(text);
        serializer.endTag(null, tagName);
    }
}

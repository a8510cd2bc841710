/*
 * Reads and writes a name-to-UUID map as child elements inside the parser's own element, for the
 * track and waypoint revision parsers. read collects the children into a HashMap, and write turns
 * the map back into children in the map's iteration order.
 */
package com.lorriro.sketchatrack.gpx.extensions;

import com.lorriro.sketchatrack.gpx.PullParserHelper;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a map of revision element name to UUID, written as
 * {@code <sat:revisionelement name="start">uuid</sat:revisionelement>} children of the parser's
 * element.
 */
abstract class RevisionElementsExtensionPullParser extends AppExtensionPullParser {

    private static final String ELEMENT = PREFIX + ":revisionelement";

    RevisionElementsExtensionPullParser(String id, String nodeName, boolean forTrack) {
        super(id, nodeName, forTrack);
    }

    @Override
    Object read(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, String> result = new HashMap<>();
        // The element's END_TAG is reported at the same depth as its START_TAG, so the loop stops
        // at this element's own end; END_DOCUMENT ends it on truncated input.
        int depth = parser.getDepth();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT
                && !(eventType == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            if (eventType == XmlPullParser.START_TAG && ELEMENT.equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                String uuid = PullParserHelper.getNodeValueAsString(parser);
                // A child without a name attribute is dropped, and a repeated name keeps the last
                // UUID read. No children gives an empty map, not null.
                if (name != null) {
                    result.put(name, uuid);
                }
            }
            eventType = parser.next();
        }
        return result;
    }

    @Override
    void write(Object data, XmlSerializer serializer) throws IOException {
        if (data == null) {
            return;
        }
        serializer.startTag(null, getNodeName());
        // data must be a Map. An empty map writes the bare parent element, and a null value writes
        // a child with only its name attribute.
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) data).entrySet()) {
            serializer.startTag(null, ELEMENT);
            serializer.attribute(null, "name", String.valueOf(entry.getKey()));
            if (entry.getValue() != null) {
                serializer.text(entry.getValue().toString());
            }
            serializer.endTag(null, ELEMENT);
        }
        serializer.endTag(null, getNodeName());
    }
}

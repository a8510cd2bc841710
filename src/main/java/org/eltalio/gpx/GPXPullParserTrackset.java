/*
 * Reads GPX XML into GPX bean objects with a pull parser, and writes such beans or the app's track
 * set back out as GPX 1.1 XML. Parsing is a chain of loops over one shared parser. Each element
 * method advances the parser until its own closing tag, hands nested elements to deeper methods,
 * and resumes where they stopped, so every method must leave the parser on the end tag it
 * consumed. Extension elements on the document, tracks, routes and points go to the registered
 * extension parsers, which also write extension data and namespace declarations on output. Writing
 * drives an XmlSerializer top-down, adding attributes first and then child elements in a fixed
 * order.
 */
package org.eltalio.gpx;

import android.os.Looper;
import android.util.Xml;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.gpx.PullParserHelper;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkRevisionElementsUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptDisplayColorExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptRevisionElementsUUIDExtensionPullParser;
import com.lorriro.sketchatrack.gpx.extensions.WptUUIDExtensionPullParser;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.TrackSet;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;
import org.eltalio.gpx.beans.Route;
import org.eltalio.gpx.extensions.IExtensionParser;
import org.eltalio.gpx.extensions.IExtensionPullParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the registered extension parsers, which reading and writing both use. Register them before
 * parsing or writing: an extension tag that no parser claims is walked over and dropped on input,
 * and only registered parsers write extension data on output.
 */
public class GPXPullParserTrackset {

    /**
     * Registration order matters. When two parsers report the same node name, the first one in
     * this list handles the element and the later one never sees it.
     */
    private ArrayList<IExtensionPullParser> extensionParsers = new ArrayList<>();

    /**
     * Adds a extension parser to the list of extension parsers
     *
     * @param extensionParser - the extension parser
     */
    public void addExtensionParser(IExtensionPullParser extensionParser) {
        // Duplicates are not checked. A parser added twice still reads each element once, because
        // the lookup stops at the first match, but it is asked twice to write its data.
        extensionParsers.add(extensionParser);
    }

    /**
     * Removes a extension parser from the list of defined parsers
     *
     * @param extensionParser - the extension parser
     */
    public void removeExtensionParser(IExtensionParser extensionParser) {
        // List.remove drops only the first element equal to the argument and leaves the list
        // unchanged when none matches.
        extensionParsers.remove(extensionParser);
    }

    /**
     * Parses GPX data from the given input stream
     *
     * @param in - the input for the GPX file
     * @return a GPX object, or null if no gpx element was found
     */
    public GPX parseGPX(InputStream in) throws XmlPullParserException, IOException, InterruptedException {
        XmlPullParserFactory pullParserFactory;
        // A fresh factory and parser are built on every call, so nothing carries over from a
        // previous parse. Namespace awareness is off, so tags are matched by their literal names
        // such as gpx or trk, and a prefixed tag would not match.
        pullParserFactory = XmlPullParserFactory.newInstance();
        pullParserFactory.setNamespaceAware(false);
        XmlPullParser parser = pullParserFactory.newPullParser();

        // A null encoding lets the parser work out the input encoding from the XML declaration or
        // the bytes themselves.
        parser.setInput(in, null);
        int eventType = parser.getEventType();

        // Skips everything before the first gpx start tag. Once it is found, parseGpx takes over
        // the same parser and its result is returned at once, so content after that element is
        // never read. An input with no gpx element runs to the end and yields null.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String name;
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    if ("gpx".equals(name)) {
                        return parseGpx(parser);
                    }
                    break;
            }
            eventType = parser.next();
        }
        return null;
    }

    /**
     * Reads the gpx element from its start tag to its closing tag. The caller must leave the
     * parser on the start tag so the header attributes can still be read.
     */
    private GPX parseGpx(XmlPullParser parser) throws XmlPullParserException, IOException, InterruptedException {
        GPX result = new GPX();

        // A missing version or creator attribute leaves that value null.
        result.setVersion(parser.getAttributeValue(null, "version"));
        result.setCreator(parser.getAttributeValue(null, "creator"));

        // Boolean.parseBoolean yields true only for the text true in any letter case. Any other
        // text, such as yes or 1, sets false, while an absent attribute leaves the value unset.
        String tracksVisible = parser.getAttributeValue(null, "tracksvisible");
        if (tracksVisible != null) {
            Boolean nodeValue = null;
            try {
                nodeValue = Boolean.parseBoolean(tracksVisible);
            } catch (NumberFormatException ignored) {
            }
            result.setTracksVisible(nodeValue);
        }

        String waypointsVisible = parser.getAttributeValue(null, "waypointsvisible");
        if (waypointsVisible != null) {
            Boolean nodeValue = null;
            try {
                nodeValue = Boolean.parseBoolean(waypointsVisible);
            } catch (NumberFormatException ignored) {
            }
            result.setWaypointsVisible(nodeValue);
        }

        // Advances past the gpx start tag before looping, otherwise the loop would see that tag
        // again. Each child method returns with the parser on its own closing tag, and the next()
        // at the bottom of the loop then moves beyond it.
        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Elements not listed here are not skipped; the loop walks into their
                    // children. So a wpt, trk, rte or extensions tag nested inside any other
                    // element is handled as if it were a direct child of gpx.
                    if ("wpt".equals(name)) {
                        GPXWaypoint tempWpt = parseWaypoint(parser);
                        if (tempWpt != null) {
                            result.addWaypoint(tempWpt);
                        }
                    } else if ("trk".equals(name)) {
                        GPXTrack tempTrk = parseTrack(parser);
                        if (tempTrk != null) {
                            result.addTrack(tempTrk);
                        }
                    } else if ("extensions".equals(name)) {
                        // Document-level extension data is stored on the result itself, keyed by
                        // each parser's id.
                        parseGpxExtensions(parser, result);
                    } else if ("rte".equals(name)) {
                        Route tempRoute = parseRoute(parser);
                        if (tempRoute != null) {
                            result.addRoute(tempRoute);
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Only the gpx end tag ends the loop. End tags of other elements, including
                    // unknown ones, are passed over.
                    if ("gpx".equals(name)) {
                        return result;
                    }
                    break;
            }
            eventType = parser.next();
        }
        // Reached when the loop sees END_DOCUMENT before a closing gpx tag; the partly filled
        // result is returned.
        return result;
    }

    /**
     * Reads one point element, which may be a wpt, rtept or trkpt, from its start tag through its
     * matching end tag. The caller must leave the parser on the start tag so the attributes can be
     * read. A new object is returned on every path, with unparsable or absent fields left null or
     * unset.
     */
    private GPXWaypoint parseWaypoint(XmlPullParser parser) throws XmlPullParserException, IOException, InterruptedException {
        GPXWaypoint wpt = new GPXWaypoint();

        // Checked once per point, so interrupting the importing thread stops a long file at the
        // next point. Thread.interrupted also clears the thread's interrupt flag. The thrown
        // InterruptedException travels up through every parse method to the caller of parseGPX.
        if (Thread.interrupted()) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "interrupt gpx parsing");
            throw new InterruptedException("import interrupted");
        }

        {
            String visible = parser.getAttributeValue(null, "visible");
            if (visible != null) {
                Boolean nodeValue = null;
                try {
                    nodeValue = Boolean.parseBoolean(visible);
                } catch (NumberFormatException ignored) {
                }
                wpt.setVisible(nodeValue);
            }
        }

        // An unparsable number, such as an empty lat attribute, is caught and stored as null
        // rather than aborting the import. A point can therefore end up with no latitude or
        // longitude.
        String lat = parser.getAttributeValue(null, "lat");
        if (lat != null) {
            Double nodeValue = null;
            try {
                nodeValue = Double.parseDouble(lat);
            } catch (NumberFormatException ignored) {
            }
            wpt.setLatitude(nodeValue);
        }

        String lon = parser.getAttributeValue(null, "lon");
        if (lon != null) {
            Double nodeValue = null;
            try {
                nodeValue = Double.parseDouble(lon);
            } catch (NumberFormatException ignored) {
            }
            wpt.setLongitude(nodeValue);
        }

        // The key attribute uses the same flag rule as visible: only true, in any letter case,
        // sets it to true.
        String key = parser.getAttributeValue(null, "key");
        if (key != null) {
            Boolean nodeValue = null;
            try {
                nodeValue = Boolean.parseBoolean(key);
            } catch (NumberFormatException ignored) {
            }
            wpt.setKeyNode(nodeValue);
        }

        // Moves off the point's start tag before scanning its children.
        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Each PullParserHelper call reads the text of the current child element. A
                    // tag not listed here is walked through without being stored.
                    switch (name) {
                        case "geoidheight":
                            wpt.setGeoidHeight(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                        // Point extensions are consumed up to their closing extensions tag, so
                        // their inner tags never reach this switch.
                        case "extensions":
                            parseWaypointExtensions(parser, wpt);
                            break;
                        case "dgpsid":
                            wpt.setDgpsid(PullParserHelper.getNodeValueAsInteger(parser));
                            break;
                        case "magvar":
                            wpt.setMagneticDeclination(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                        case "ageofdgpsdata":
                            wpt.setAgeOfGPSData(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                        case "cmt":
                            wpt.setComment(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "ele":
                            wpt.setElevation(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                        case "fix":
                            wpt.setFix(PullParserHelper.getNodeValueAsFixType(parser));
                            break;
                        case "sat":
                            wpt.setSat(PullParserHelper.getNodeValueAsInteger(parser));
                            break;
                        case "src":
                            wpt.setSrc(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "sym":
                            wpt.setSym(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "desc":
                            wpt.setDescription(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "hdop":
                            wpt.setHdop(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                        case "name":
                            wpt.setName(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "pdop":
                            wpt.setPdop(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                        case "time":
                            wpt.setTime(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "type":
                            wpt.setType(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "vdop":
                            wpt.setVdop(PullParserHelper.getNodeValueAsDouble(parser));
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Accepting all three point end tags lets top-level waypoints, route points
                    // and track points share this method. Points hold no nested point elements, so
                    // the first such end tag closes the current point.
                    if ("wpt".equals(name) ||
                            "rtept".equals(name) ||
                            "trkpt".equals(name)) {
                        return wpt;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return wpt;
    }

    /**
     * Reads one trk element from its start tag to its closing trk tag, filling attributes,
     * descriptive children, extensions and points. The parser must be on the trk start tag when
     * this is called.
     */
    private GPXTrack parseTrack(XmlPullParser parser) throws XmlPullParserException, IOException, InterruptedException {
        GPXTrack result = new GPXTrack();

        // These three flags are written only when writeTrackSet runs in internal mode, so files
        // exported otherwise leave them unset here.
        String visibility = parser.getAttributeValue(null, "visible");
        if (visibility != null) {
            Boolean nodeValue = null;
            try {
                nodeValue = Boolean.parseBoolean(visibility);
            } catch (NumberFormatException ignored) {
            }
            result.setVisible(nodeValue);
        }

        String locked = parser.getAttributeValue(null, "locked");
        if (locked != null) {
            Boolean nodeValue = null;
            try {
                nodeValue = Boolean.parseBoolean(locked);
            } catch (NumberFormatException ignored) {
            }
            result.setLocked(nodeValue);
        }

        String recordingActive = parser.getAttributeValue(null, "recordingactive");
        if (recordingActive != null) {
            Boolean nodeValue = null;
            try {
                nodeValue = Boolean.parseBoolean(recordingActive);
            } catch (NumberFormatException ignored) {
            }
            result.setRecordingActive(nodeValue);
        }

        int eventType = parser.next();
        String name;

        // Guards the legacy path below so it runs at most once per track.
        boolean trkptParsed = false;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    switch (name) {
                        case "number":
                            result.setNumber(PullParserHelper.getNodeValueAsInteger(parser));
                            break;
                        case "trkseg":
                            // Each trkseg is read by parseTrackSeg up to its closing tag, and its
                            // points are passed to setTrackPoints.
                            result.setTrackPoints(parseTrackSeg(parser));
                            break;
                        case "trkpt":
                            // Example: for a trk holding trkpt A and trkpt B with no trkseg,
                            // parseWaypoint reads A. parseTrackSeg then reads B and stops on the
                            // closing trk tag. A is inserted at index 0, giving the list A, B.
                            if (!trkptParsed) { // old style with only one trackseg and direct adding of trackpoints
                                GPXWaypoint firstTrkpt = parseWaypoint(parser);
                                ArrayList<GPXWaypoint> trackPoints = parseTrackSeg(parser);
                                if (firstTrkpt != null) {
                                    trackPoints.add(0, firstTrkpt);
                                }
                                result.setTrackPoints(trackPoints);
                                trkptParsed = true;
                                // evaluate the current parser position again without advancing
                                eventType = parser.getEventType();
                                // Skips the next() at the bottom of the loop. parseTrackSeg has
                                // stopped on the closing trk tag, and advancing past it would miss
                                // that tag, so this loop would run on into the following content
                                // instead of returning.
                                continue;
                            }
                            break;
                        case "cmt":
                            result.setComment(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "desc":
                            result.setDescription(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "src":
                            result.setSrc(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "name":
                            result.setName(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "type":
                            result.setType(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "extensions":
                            parseTrackExtensions(parser, result);
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    // Returns on the track's own closing tag; parseGpx then advances beyond it.
                    if ("trk".equals(name)) {
                        return result;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Reads one rte element up to its closing rte tag. Attributes on rte are not read. Each rtept
     * is read by parseWaypoint, which stops on the rtept end tag, and is appended in document
     * order.
     */
    private Route parseRoute(XmlPullParser parser) throws XmlPullParserException, IOException, InterruptedException {
        Route result = new Route();

        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    switch (name) {
                        case "number":
                            result.setNumber(PullParserHelper.getNodeValueAsInteger(parser));
                            break;
                        case "rtept":
                            GPXWaypoint rtept = parseWaypoint(parser);
                            if (rtept != null) {
                                result.addRoutePoint(rtept);
                            }
                            break;
                        case "cmt":
                            result.setComment(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "desc":
                            result.setDescription(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "src":
                            result.setSrc(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "name":
                            result.setName(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "type":
                            result.setType(PullParserHelper.getNodeValueAsString(parser));
                            break;
                        case "extensions":
                            parseRouteExtensions(parser, result);
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("rte".equals(name)) {
                        return result;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Collects trkpt elements in document order until the closing trkseg tag. When called from the
     * legacy path in parseTrack, where no trkseg element exists, it stops at the closing trk tag
     * instead. The returned list is never null and is empty for a segment without points.
     */
    private ArrayList<GPXWaypoint> parseTrackSeg(XmlPullParser parser) throws XmlPullParserException, IOException, InterruptedException {
        ArrayList<GPXWaypoint> result = new ArrayList<>();

        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    switch (name) {
                        case "trkpt":
                            GPXWaypoint tempWpt = parseWaypoint(parser);
                            if (tempWpt != null) {
                                result.add(tempWpt);
                            }
                            break;
                        // Only the segment's own extensions reach this case, because a point's
                        // extensions are consumed inside parseWaypoint. The tags under it are then
                        // walked by this loop and ignored.
                        case "extensions":
                            // TODO parse trkpt extensions
                            break;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("trkseg".equals(name) || "trk".equals(name)) {
                        return result;
                    }
                    break;
            }
            eventType = parser.next();
        }
        return result;
    }

    /**
     * Hands each tag inside a document-level extensions element to the first registered parser
     * with that node name. The returned object is stored on the GPX under that parser's id. Tags
     * that no parser claims are walked through and dropped. Ends on the first closing extensions
     * tag, leaving the parser there for the caller's loop to advance past.
     */
    private void parseGpxExtensions(XmlPullParser parser, GPX gpx) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // The matching parser receives the parser positioned on the extension's start
                    // tag, and this loop continues from wherever that parser leaves it.
                    for (IExtensionPullParser extParser : extensionParsers) {
                        if (extParser.getNodeName().equals(name)) {
                            Object extensionData = extParser.parseGPXExtension(parser);
                            gpx.addExtensionData(extParser.getId(), extensionData);
                            break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("extensions".equals(name)) {
                        return;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Same dispatch as parseGpxExtensions, but calls each parser's track hook and stores the
     * results on the given track.
     */
    private void parseTrackExtensions(XmlPullParser parser, GPXTrack trk) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    for (IExtensionPullParser extParser : extensionParsers) {
                        if (extParser.getNodeName().equals(name)) {
                            Object extensionData = extParser.parseTrackExtension(parser);
                            trk.addExtensionData(extParser.getId(), extensionData);
                            break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("extensions".equals(name)) {
                        return;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Same dispatch as parseGpxExtensions, but calls each parser's route hook and stores the
     * results on the given route.
     */
    private void parseRouteExtensions(XmlPullParser parser, Route rte) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    for (IExtensionPullParser extParser : extensionParsers) {
                        if (extParser.getNodeName().equals(name)) {
                            Object extensionData = extParser.parseRouteExtension(parser);
                            rte.addExtensionData(extParser.getId(), extensionData);
                            break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("extensions".equals(name)) {
                        return;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Same dispatch as parseGpxExtensions, but calls each parser's waypoint hook and stores the
     * results on the given point. It is used for wpt, rtept and trkpt alike, since all three go
     * through parseWaypoint.
     */
    private void parseWaypointExtensions(XmlPullParser parser, GPXWaypoint wp) throws XmlPullParserException, IOException {
        int eventType = parser.next();
        String name;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    for (IExtensionPullParser extParser : extensionParsers) {
                        if (extParser.getNodeName().equals(name)) {
                            Object extensionData = extParser.parseWaypointExtension(parser);
                            wp.addExtensionData(extParser.getId(), extensionData);
                            break;
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if ("extensions".equals(name)) {
                        return;
                    }
                    break;
            }
            eventType = parser.next();
        }
    }

    /**
     * Writes all waypoints and every track (filter -1) and keeps all nodes (keyNodesOnly false).
     */
    public void writeTrackSet(TrackSet trackSet, boolean internal, OutputStream out) throws ParserConfigurationException, TransformerException, IOException {
        writeTrackSet(trackSet, internal, -1, false, out);
    }

    /**
     * writes the given track set to gpx file
     * @param trackSet track set
     * @param internal if true, extended format is used to store additional info, track uuids, revision element ids, visibility, lock and recording state, key nodes.<br>
     *                 if false, standard gpx compatible format is used.
     * @param filterTrackId if filterTrackId is not -1, only this track will be saved to the gpx file, without waypoints
     * @param keyNodesOnly if true and internal is true, only key nodes of tracks will be saved to the gpx file
     * @param out target output stream
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws IOException
     */
    public void writeTrackSet(TrackSet trackSet, boolean internal, int filterTrackId, boolean keyNodesOnly, OutputStream out) throws ParserConfigurationException, TransformerException, IOException {
        // Writing on the main thread is reported in the log but not prevented.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Utils.warn(Utils.LOG_TAG, "!!! WARNING: writeGPX on main thread !!!");
        }

        XmlSerializer serializer = Xml.newSerializer();
        // The serializer writes UTF-8 straight to out. endDocument at the end flushes it, but the
        // stream stays open for the caller to close.
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8",null);
        serializer.startTag(null,"gpx");

        // This GPX object carries only header values for addBasicGPXInfoToNode. Waypoints and
        // tracks are never added to it; they are serialized one by one below.
        GPX gpx = new GPX();
        gpx.setCreator("TouchTrails - Android App");
        gpx.setVersion("1.1");
        // The two visibility attributes appear only in internal exports. Standard exports carry
        // only version, creator and the namespace declarations on the gpx element.
        if (internal) {
            gpx.setTracksVisible(trackSet.isAllVisible().getValue());
            gpx.setWaypointsVisible(trackSet.getWaypointSet().isAllVisible().getValue());
        }

        addBasicGPXInfoToNode(gpx, serializer);

        // Waypoints are left out when a track filter is given, so a filtered export holds only
        // matching tracks.
        if (filterTrackId == -1) {
            List<Waypoint> waypoints = trackSet.getWaypointSet().getWaypoints();

            for (int i = 0; i < waypoints.size(); i++) {
                Waypoint waypoint = waypoints.get(i);

                GPXWaypoint gpxWaypoint = new GPXWaypoint();
                gpxWaypoint.setLatitude(waypoint.getPosition().latitude);
                gpxWaypoint.setLongitude(waypoint.getPosition().longitude);
                gpxWaypoint.setName(waypoint.getName());
                gpxWaypoint.setDescription(waypoint.getDescription());
                // The waypoint appearance is a pair. Its first value becomes the sym element, and
                // its second becomes the display colour extension, which is included in both
                // standard and internal exports.
                gpxWaypoint.setSym(waypoint.getAppearance().getValue().first);
                gpxWaypoint.addExtensionData(WptDisplayColorExtensionPullParser.ID, waypoint.getAppearance().getValue().second);
                // UUID, revision element ids and visibility are attached only in internal mode.
                if (internal) {
                    gpxWaypoint.addExtensionData(WptUUIDExtensionPullParser.ID, waypoint.getUUID());
                    gpxWaypoint.addExtensionData(WptRevisionElementsUUIDExtensionPullParser.ID, waypoint.getRevisionElementUUIDs());
                    gpxWaypoint.setVisible(waypoint.isVisible().getValue());
                }
                addWaypointToGPXNode(gpxWaypoint, serializer);
            }
        }

        List<Track> tracks = trackSet.getTracks();
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);

            // With filterTrackId -1 every track passes; otherwise only tracks whose id equals it.
            // For example, filterTrackId 7 writes just the track with id 7.
            if (filterTrackId == -1 || track.getId() == filterTrackId) {
                List<Node> nodes = track.getNodes();

                // Example: a just-started recording with zero nodes is still written, with an
                // empty trkseg. A non-recording track with zero nodes is dropped entirely,
                // including its name and colour.
                if (nodes.size() > 0 || track.isRecordingActive().getValue()) { // ignore empty tracks that are not recording
                    GPXTrack gpxTrack = new GPXTrack();
                    int trackColor = Configuration.TRACK_LINE_COLOR;
                    // Uses the track's colour value when one is set and otherwise its deprecated
                    // colour field. Colors converts it to the string stored in the display colour
                    // extension.
                    trackColor = track.getColor() != null ? track.getColor().getValue() : track.getDeprecatedTrackColor();
                    gpxTrack.addExtensionData(TrkDisplayColorExtensionPullParser.ID, Colors.getInstance().getStringFromColor(trackColor));

                    // Nodes are not converted here. addTrackToGPXNode turns them into trkpt
                    // elements and applies the internal and keyNodesOnly choices.
                    gpxTrack.setNodes(nodes);
                    gpxTrack.setName(track.getName().getValue());
                    if (internal) {
                        gpxTrack.addExtensionData(TrkUUIDExtensionPullParser.ID, track.getUUID());
                        gpxTrack.addExtensionData(TrkRevisionElementsUUIDExtensionPullParser.ID, track.getRevisionElementUUIDs());
                        gpxTrack.setVisible(track.isVisible().getValue());
                        gpxTrack.setLocked(track.isLocked().getValue());
                        gpxTrack.setRecordingActive(track.isRecordingActive().getValue());
                    }
                    addTrackToGPXNode(gpxTrack, internal, keyNodesOnly, serializer);
                }
            }
        }

        // endDocument closes any tag still open and flushes the output.
        serializer.endTag(null,"gpx");
        serializer.endDocument();
    }

    /**
     * Writes the GPX object to the given output stream
     *
     * @param gpx - a GPX object
     * @param out - an OutputStream to write to
     * @throws ParserConfigurationException
     * @throws TransformerException
     * @throws IOException
     */
    public void writeGPX(GPX gpx, OutputStream out) throws ParserConfigurationException, TransformerException, IOException {
        // Writing on the main thread is logged but still performed.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Utils.warn(Utils.LOG_TAG, "!!! WARNING: writeGPX on main thread !!!");
        }

        XmlSerializer serializer = Xml.newSerializer();
        serializer.setOutput(out, "UTF-8");
        serializer.startDocument("UTF-8",null);
        serializer.startTag(null,"gpx");

        // Header attributes must be written straight after startTag, before any child element.
        addBasicGPXInfoToNode(gpx, serializer);

        // Null collections are skipped. A GPX with no waypoints, routes or tracks still produces a
        // gpx element carrying only its header.
        if (gpx.getWaypoints() != null) {
            for (GPXWaypoint waypoint : gpx.getWaypoints()) {
                addWaypointToGPXNode(waypoint, serializer);
            }
        }

        // GPX 1.1 orders the children as waypoints, routes, tracks, then extensions.
        if (gpx.getRoutes() != null) {
            for (Route route : gpx.getRoutes()) {
                addRouteToGPXNode(route, serializer);
            }
        }

        if (gpx.getTracks() != null) {
            for (GPXTrack track : gpx.getTracks()) {
                // Written as a standard export. Track nodes, if any, get strictly increasing times
                // and no key attribute, and no node is filtered out.
                addTrackToGPXNode(track, false, false, serializer);
            }
        }

        // The extensions block is opened only when getExtensionsParsed is above zero. Each
        // registered parser then writes its own part, in registration order.
        if (gpx.getExtensionsParsed() > 0) {
            serializer.startTag(null,"extensions");
            for (IExtensionPullParser extParser : extensionParsers) {
                extParser.writeGPXExtensionData(gpx, serializer);
            }
            serializer.endTag(null, "extensions");
        }

        serializer.endTag(null,"gpx");
        serializer.endDocument();
    }

    private void addWaypointToGPXNode(GPXWaypoint wpt, XmlSerializer xmlSerializer) throws IOException{
        // Top-level waypoints use the shared point writer with the wpt tag.
        addGenericWaypointToGPXNode("wpt", wpt, xmlSerializer);
    }

    /**
     * Writes one point under the given tag name, wpt, rtept or trkpt, so all three share one
     * layout. Null fields are left out entirely rather than written empty.
     */
    private void addGenericWaypointToGPXNode(String nodeName, GPXWaypoint wpt, XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, nodeName);
        // XmlSerializer accepts attributes only directly after startTag, so all four attributes
        // must come before the first child element.
        if (wpt.getVisible() != null) {
            xmlSerializer.attribute(null, "visible", wpt.getVisible().toString());
        }
        if (wpt.getLatitude() != null) {
            xmlSerializer.attribute(null, "lat", wpt.getLatitude().toString());
        }
        if (wpt.getLongitude() != null) {
            xmlSerializer.attribute(null, "lon", wpt.getLongitude().toString());
        }
        if (wpt.getKeyNode() != null) {
            xmlSerializer.attribute(null, "key", wpt.getKeyNode().toString());
        }

        // Numbers use their Java toString form. For example, an elevation of 512.0 is written as
        // 512.0, and a value such as 0.0001 comes out in exponent form as 1.0E-4.
        if (wpt.getElevation() != null) {
            PullParserHelper.addTagWithText("ele", wpt.getElevation().toString(), xmlSerializer);
        }
        // Child elements follow a fixed sequence from ele through dgpsid, then extensions. Keep
        // this order when adding fields, as it is the element sequence GPX 1.1 defines for points.
        if (wpt.getTime() != null) {
            PullParserHelper.addTagWithText("time", wpt.getTime(), xmlSerializer);
        }
        if (wpt.getMagneticDeclination() != null) {
            PullParserHelper.addTagWithText("magvar", wpt.getMagneticDeclination().toString(), xmlSerializer);
        }
        if (wpt.getGeoidHeight() != null) {
            PullParserHelper.addTagWithText("geoidheight", wpt.getGeoidHeight().toString(), xmlSerializer);
        }
        if (wpt.getName() != null) {
            PullParserHelper.addTagWithText("name", wpt.getName(), xmlSerializer);
        }
        if (wpt.getComment() != null) {
            PullParserHelper.addTagWithText("cmt", wpt.getComment(), xmlSerializer);
        }
        if (wpt.getDescription() != null) {
            PullParserHelper.addTagWithText("desc", wpt.getDescription(), xmlSerializer);
        }
        if (wpt.getSrc() != null) {
            PullParserHelper.addTagWithText("src", wpt.getSrc(), xmlSerializer);
        }
        if (wpt.getSym() != null) {
            PullParserHelper.addTagWithText("sym", wpt.getSym(), xmlSerializer);
        }
        if (wpt.getType() != null) {
            PullParserHelper.addTagWithText("type", wpt.getType(), xmlSerializer);
        }
        if (wpt.getFix() != null) {
            PullParserHelper.addTagWithText("fix", wpt.getFix().toString(), xmlSerializer);
        }
        if (wpt.getSat() != null) {
            PullParserHelper.addTagWithText("sat", wpt.getSat().toString(), xmlSerializer);
        }
        if (wpt.getHdop() != null) {
            PullParserHelper.addTagWithText("hdop", wpt.getHdop().toString(), xmlSerializer);
        }
        if (wpt.getVdop() != null) {
            PullParserHelper.addTagWithText("vdop", wpt.getVdop().toString(), xmlSerializer);
        }
        if (wpt.getPdop() != null) {
            PullParserHelper.addTagWithText("pdop", wpt.getPdop().toString(), xmlSerializer);
        }
        if (wpt.getAgeOfGPSData() != null) {
            PullParserHelper.addTagWithText("ageofdgpsdata", wpt.getAgeOfGPSData().toString(), xmlSerializer);
        }
        if (wpt.getDgpsid() != null) {
            PullParserHelper.addTagWithText("dgpsid", wpt.getDgpsid().toString(), xmlSerializer);
        }

        // Extensions are written last inside the point, after every standard child.
        if (wpt.getExtensionsParsed() > 0) {
            xmlSerializer.startTag(null,"extensions");
            for (IExtensionPullParser extParser : extensionParsers) {
                extParser.writeWaypointExtensionData(wpt, xmlSerializer);
            }
            xmlSerializer.endTag(null, "extensions");
        }

        xmlSerializer.endTag(null, nodeName);
    }

    /**
     * Writes one trk element in this order: attributes, descriptive children and extensions, then
     * any stored segments, then the app's nodes as one further segment. When both stored segments
     * and nodes are set, both are written, segments first.
     */
    private void addTrackToGPXNode(GPXTrack trk, boolean internal, boolean keyNodesOnly, XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, "trk");

        if (trk.getVisible() != null) {
            xmlSerializer.attribute(null, "visible", trk.getVisible().toString());
        }
        if (trk.getLocked() != null) {
            xmlSerializer.attribute(null, "locked", trk.getLocked().toString());
        }
        if (trk.getRecordingActive() != null) {
            xmlSerializer.attribute(null, "recordingactive", trk.getRecordingActive().toString());
        }

        if (trk.getName() != null) {
            PullParserHelper.addTagWithText("name", trk.getName(), xmlSerializer);
        }
        if (trk.getComment() != null) {
            PullParserHelper.addTagWithText("cmt", trk.getComment(), xmlSerializer);
        }
        if (trk.getDescription() != null) {
            PullParserHelper.addTagWithText("desc", trk.getDescription(), xmlSerializer);
        }
        if (trk.getSrc() != null) {
            PullParserHelper.addTagWithText("src", trk.getSrc(), xmlSerializer);
        }
        if (trk.getNumber() != null) {
            PullParserHelper.addTagWithText("number", trk.getNumber().toString(), xmlSerializer);
        }
        if (trk.getType() != null) {
            PullParserHelper.addTagWithText("type", trk.getType(), xmlSerializer);
        }

        if (trk.getExtensionsParsed() > 0) {
            xmlSerializer.startTag(null,"extensions");
            for (IExtensionPullParser extParser : extensionParsers) {
                extParser.writeTrackExtensionData(trk, xmlSerializer);
            }
            xmlSerializer.endTag(null, "extensions");
        }

        // Each stored segment becomes its own trkseg, with its points written as held.
        if (trk.getTrackSegments() != null) {
            for (ArrayList<GPXWaypoint> trackSeg : trk.getTrackSegments()) {
                xmlSerializer.startTag(null, "trkseg");
                for (int i = 0; i < trackSeg.size(); i++) {
                    addGenericWaypointToGPXNode("trkpt", trackSeg.get(i), xmlSerializer);
                }
                xmlSerializer.endTag(null, "trkseg");
            }
        }

        // Holds the last time written in standard mode, so each following point can be forced
        // later than it.
        LocalDateTime prevTrackPointTime = null;
        if (trk.getNodes() != null) {
            xmlSerializer.startTag(null, "trkseg");

            List<Node> nodes = trk.getNodes();
            for (int i = 0; i < nodes.size(); i++) {
                Node node = nodes.get(i);
                // The Google LatLng is used when present. Otherwise the Mapbox Point is read
                // without a null check, so one of the two must be set.
                LatLng latLng = node.getLatLng();

                GPXWaypoint trackPoint = new GPXWaypoint();
                if (latLng != null) {
                    trackPoint.setLatitude(latLng.latitude);
                    trackPoint.setLongitude(latLng.longitude);
                }
                else {
                    Point latLngMapbox = node.getLatLngMapbox();
                    trackPoint.setLatitude(latLngMapbox.latitude());
                    trackPoint.setLongitude(latLngMapbox.longitude());
                }
                // The elevation is always set, as a double, so every exported track point gets an
                // ele element.
                trackPoint.setElevation((double)node.getElevation());

                // Internal mode keeps each node's stored time text and key flag. With
                // keyNodesOnly, a node whose flag is false is dropped after its fields are filled,
                // so the output holds only key nodes.
                if (internal) {
                    trackPoint.setTime(node.getTime());
                    trackPoint.setKeyNode(node.isKeyNode());

                    if (!trackPoint.getKeyNode() && keyNodesOnly) {
                        continue;
                    }
                }
                else {
                    // Standard mode rewrites times so they strictly increase. Each node's time is
                    // parsed, with the previous time handed to getLocalDateTimeFromString. It is
                    // kept if later than the last written time; otherwise the last time plus one
                    // second is used.
                    LocalDateTime oldTime = GPXManager.getLocalDateTimeFromString(node.getTime(), prevTrackPointTime);

                    // Example: node times 10:00:00, 10:00:00 and 09:59:59 are written as 10:00:00,
                    // 10:00:01 and 10:00:02.
                    if (prevTrackPointTime == null || oldTime.isAfter(prevTrackPointTime)) {
                        prevTrackPointTime = oldTime;
                    } else {
                        prevTrackPointTime = prevTrackPointTime.plusSeconds(1); // be sure trackpoints are a time after another!
                    }

                    // The key flag is never set in this branch, so standard output has no key
                    // attribute.
                    trackPoint.setTime(GPXManager.formatTime(prevTrackPointTime));
                }

                addGenericWaypointToGPXNode("trkpt", trackPoint, xmlSerializer);
            }
            // Closed even when no node was written, so an empty node list yields an empty trkseg.
            xmlSerializer.endTag(null, "trkseg");
        }

        xmlSerializer.endTag(null, "trk");
    }

    /**
     * Writes one rte element: descriptive children, then extensions, then each route point as an
     * rtept. Route attributes are neither read nor written.
     */
    private void addRouteToGPXNode(Route rte, XmlSerializer xmlSerializer) throws IOException {
        xmlSerializer.startTag(null, "rte");

        if (rte.getName() != null) {
            PullParserHelper.addTagWithText("name", rte.getName(), xmlSerializer);
        }
        if (rte.getComment() != null) {
            PullParserHelper.addTagWithText("cmt", rte.getComment(), xmlSerializer);
        }
        if (rte.getDescription() != null) {
            PullParserHelper.addTagWithText("desc", rte.getDescription(), xmlSerializer);
        }
        if (rte.getSrc() != null) {
            PullParserHelper.addTagWithText("src", rte.getSrc(), xmlSerializer);
        }
        if (rte.getNumber() != null) {
            PullParserHelper.addTagWithText("number", rte.getNumber().toString(), xmlSerializer);
        }
        if (rte.getType() != null) {
            PullParserHelper.addTagWithText("type", rte.getType(), xmlSerializer);
        }

        if (rte.getExtensionsParsed() > 0) {
            xmlSerializer.startTag(null,"extensions");
            for (IExtensionPullParser extParser : extensionParsers) {
                extParser.writeRouteExtensionData(rte, xmlSerializer);
            }
            xmlSerializer.endTag(null, "extensions");
        }

        // Route points are written in list order through the shared point writer.
        if (rte.getRoutePoints() != null) {
            for (GPXWaypoint routePoint : rte.getRoutePoints()) {
                addGenericWaypointToGPXNode("rtept", routePoint, xmlSerializer);
            }
        }

        xmlSerializer.endTag(null, "rte");
    }

    /**
     * Adds only attributes to the gpx element, so it must run right after that startTag and before
     * any waypoint, route or track is written.
     */
    private void addBasicGPXInfoToNode(GPX gpx, XmlSerializer xmlSerializer) throws IOException{
        // The GPX 1.1 namespace is written as a plain xmlns attribute, because tags are started
        // with a null namespace. Each extension parser then declares its own namespace the same
        // way.
        xmlSerializer.attribute(null,"xmlns","http://www.topografix.com/GPX/1/1");

        for (IExtensionPullParser extParser : extensionParsers) {
            extParser.writeGPXExtensionNamespace(xmlSerializer);
        }

        // writeTrackSet always sets version and creator, while writeGPX writes whatever the given
        // object holds and omits either one when it is null.
        if (gpx.getVersion() != null) {
            xmlSerializer.attribute(null,"version", gpx.getVersion());
        }
        if (gpx.getCreator() != null) {
            xmlSerializer.attribute(null,"creator", gpx.getCreator());
        }

        // attributes must be written before any child element
        if (gpx.getTracksVisible() != null) {
            xmlSerializer.attribute(null,"tracksvisible", gpx.getTracksVisible().toString());
        }
        if (gpx.getWaypointsVisible() != null) {
            xmlSerializer.attribute(null,"waypointsvisible", gpx.getWaypointsVisible().toString());
        }
    }
}

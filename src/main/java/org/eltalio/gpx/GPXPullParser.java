/*
 * Reads GPX XML into GPX, GPXTrack, Route and GPXWaypoint beans with an XmlPullParser, and writes
 * those beans back as GPX 1.1 XML with an XmlSerializer. Parsing is recursive descent over one
 * shared pull parser: parseGPX finds the gpx element, parseGpx hands each child to a per-element
 * method, and each method advances the parser up to its own end tag, so its caller resumes right
 * after that element. The registered extension parsers are the only shared state. On read, the
 * first one whose node name matches an element inside an extensions block consumes it; on write,
 * every one is asked to emit its data and namespaces.
 */
package org.eltalio.gpx;

import android.os.Looper;
import android.util.Xml;

import com.lorriro.sketchatrack.gpx.PullParserHelper;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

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
 * Holds no parse state between calls, since its only field is the extension parser list, so one
 * instance can serve both reading and writing. The set registered at write time decides which
 * extension namespaces and data are emitted.
 */
public class GPXPullParser {

	/**
	 * Order matters here. On read, the earliest registered parser with a matching node name wins,
	 * and on write the parsers emit namespaces and extension data in this order. Duplicates are
	 * possible because ArrayList.add does not check membership.
	 */
	private ArrayList<IExtensionPullParser> extensionParsers = new ArrayList<IExtensionPullParser>();

	public void addExtensionParser(IExtensionPullParser parser) {
		extensionParsers.add(parser);
	}

	/**
	 * Removes the first element equal to the argument by its equals method; the list is unchanged
	 * when nothing matches.
	 */
	public void removeExtensionParser(IExtensionParser parser) {
		extensionParsers.remove(parser);

	}


	/**
	 * Returns null when the stream ends without any gpx start tag. Only the first gpx element is
	 * parsed, and nothing after its end tag is read. Malformed XML and stream errors propagate to
	 * the caller, and the stream is not closed here.
	 */
	public GPX parseGPX(InputStream input) throws XmlPullParserException, IOException {
		
		// A new factory and parser on every call keep parse position local, so nothing but the
		// extension parser list carries over between calls.
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // With namespace processing off, getName returns the raw tag name including any prefix, so
        // every string comparison in this class matches only unprefixed element names.
        factory.setNamespaceAware(false);
        XmlPullParser xpp = factory.newPullParser();
        
        // A null encoding lets the parser determine it from the XML declaration or byte order
        // mark.
        xpp.setInput(input,null);

        int eventType = xpp.getEventType();

        GPX result = null;
        
        // Events before the root, such as the declaration, comments or whitespace, are stepped
        // over until the first gpx start tag.
        while (eventType != XmlPullParser.END_DOCUMENT) {
                 switch (eventType){
                     case XmlPullParser.START_TAG:
                    	 String name = xpp.getName();
                         if ("gpx".equals(name)){
                             // parseGpx must start while the parser still sits on the gpx start
                             // tag, because it reads version and creator from the current event's
                             // attributes.
                             result = parseGpx(xpp);
                             return result;
                         }                            
                         break;
                 }
                 
                 eventType = xpp.next();
             }


		
		return result;
	}	
	
	/**
	 * Reads the root's attributes, then walks its content and dispatches wpt, trk, rte and
	 * extensions start tags. Each of those methods returns while positioned on its own end tag, so
	 * the next() at the loop bottom moves just past that element. Start tags with other names are
	 * ignored, but their descendants are still visited because the loop tests only tag names, not
	 * depth. It returns at the gpx end tag, or at document end for truncated input.
	 */
	private GPX parseGpx(XmlPullParser xpp) throws XmlPullParserException, IOException {
		GPX result = new GPX();
		
		// A missing attribute yields null here, and writeGPX then omits that attribute.
		result.setVersion(xpp.getAttributeValue(null, "version"));
		result.setCreator(xpp.getAttributeValue(null, "creator"));
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
                
                if ("wpt".equals(name)) {
                	GPXWaypoint wpt = parseWaypoint(xpp);
                	if (wpt != null) {
                		result.addWaypoint(wpt);
                	}
                } else if ("trk".equals(name)){
                	GPXTrack track = parseTrack(xpp);
                	if (track != null) {
                		result.addTrack(track);
                	}
                } else if ("extensions".equals(name)) {
                	parseGpxExtensions(xpp,result);
                	
                } else if ("rte".equals(name)) {
                	Route rte = parseRoute(xpp);
                	if (rte != null) {
                		result.addRoute(rte);
                	}
                }
                
                break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();

           	 	if ("gpx".equals(name)) {
           	 		return result;
           	 	}
           	 	
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}
		
		return result;
	}
	
	
	
	/**
	 * Shared by wpt, rtept and trkpt elements, so it stops at the end tag of any of the three and
	 * leaves the choice of destination list to the caller. It never returns null: an element with
	 * no attributes or children still produces a point whose fields were simply never set.
	 */
	private GPXWaypoint parseWaypoint(XmlPullParser xpp) throws XmlPullParserException, IOException {
		GPXWaypoint result = new GPXWaypoint();
		
		String lati = xpp.getAttributeValue(null, "lat");

		if (lati != null) {
			Double lat = null;
			try {
				// Text that is not a number, such as lat="abc", is stored as null instead of
				// aborting the whole document, while "47.25" becomes 47.25.
				lat = Double.parseDouble(lati);
			} catch (NumberFormatException e) {
				lat = null;
			}
			result.setLatitude(lat);
		}
		
		String loni = xpp.getAttributeValue(null, "lon");
		
		if (loni != null) {
			Double lon = null;
			try {
				lon = Double.parseDouble(loni);
			} catch (NumberFormatException e) {
				lon = null;
			}
			result.setLongitude(lon);
		}
		
		
		// Boolean.parseBoolean gives true only for the text true in any letter case. For example,
		// key="yes" or key="1" is stored as false, while a missing attribute leaves the flag
		// unset.
		String keynodes = xpp.getAttributeValue(null, "key");

		if (keynodes != null) {
			Boolean keynode = null;
			try {
				keynode = Boolean.parseBoolean(keynodes);
			} catch (NumberFormatException e) {
			}
			result.setKeyNode(keynode);
		}
		
		
		
		int eventType = xpp.next();
		

		// Children are matched by their tag name alone. Unknown ones such as link are passed over,
		// but their own child start tags still reach the switch below.
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
                
           	 // PullParserHelper reads each child's text and converts it. The measurement fields go
           	 // through the double reader, dgpsid and sat through the integer reader, and fix
           	 // through its own converter.
           	 switch (name) {
           	 case "name":
           		 result.setName(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	case "cmt":
           		result.setComment(PullParserHelper.getNodeValueAsString(xpp));
				break;
			case "desc":
				result.setDescription(PullParserHelper.getNodeValueAsString(xpp));
				break;
			case "ele":
				result.setElevation(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "time":
				result.setTime(PullParserHelper.getNodeValueAsString(xpp));
				break;
			case "src":
				result.setSrc(PullParserHelper.getNodeValueAsString(xpp));
				break;
			case "sym":
				result.setSym(PullParserHelper.getNodeValueAsString(xpp));
				break;
			case "vdop":
				result.setVdop(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "hdop":
				result.setHdop(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "type":
				result.setType(PullParserHelper.getNodeValueAsString(xpp));
				break;
			case "pdop":
				result.setPdop(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "geoidheight":
				result.setGeoidHeight(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "ageofdgpsdata":
				result.setAgeOfGPSData(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "dgpsid":
				result.setDgpsid(PullParserHelper.getNodeValueAsInteger(xpp));
				break;
			case "sat":
				result.setSat(PullParserHelper.getNodeValueAsInteger(xpp));
				break;
			case "fix":
				result.setFix(PullParserHelper.getNodeValueAsFixType(xpp));
				break;
			case "magvar":
				result.setMagneticDeclination(PullParserHelper.getNodeValueAsDouble(xpp));
				break;
			case "extensions":
				parseWaypointExtensions(xpp,result);
				break;
          }
                
                break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	
           	 	// Accepting all three point tag names lets parseRoute and parseTrackSeg reuse this
           	 	// method. It returns while the parser still sits on that end tag, which the
           	 	// caller's next() then moves past.
           	 	if ("wpt".equals(name) || "rtept".equals(name) || "trkpt".equals(name)) {
           	 		return result;
           	 	}
           	 	
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}
		
		return result;
	}

	/**
	 * Reads the trk attributes, then the descriptive children, segments and extensions, and
	 * returns at the trk end tag. Each trkseg is collected into a fresh list by parseTrackSeg and
	 * passed to setTrackPoints. Points placed directly under trk, with no trkseg around them, are
	 * also accepted through the trkpt case.
	 */
	private GPXTrack parseTrack(XmlPullParser xpp) throws XmlPullParserException, IOException {
		
		GPXTrack result = new GPXTrack();
		
		// Same rule as the waypoint key flag: only the text true, in any case, gives true, and any
		// other present value gives false.
		String visible = xpp.getAttributeValue(null, "visible");

		if (visible != null) {
			Boolean vis = null;
			try {
				vis = Boolean.parseBoolean(visible);
			} catch (NumberFormatException e) {
				vis = null;
			}
			result.setVisible(vis);
		}
		
		String lockeds = xpp.getAttributeValue(null, "locked");
		
		if (lockeds != null) {
			Boolean locked = null;
			try {
				locked = Boolean.parseBoolean(lockeds);
			} catch (NumberFormatException e) {
				locked = null;
			}
			result.setLocked(locked);
		}
		
		
		String recactive = xpp.getAttributeValue(null, "recordingactive");

		if (recactive != null) {
			Boolean recordActive = null;
			try {
				recordActive = Boolean.parseBoolean(recactive);
			} catch (NumberFormatException e) {
			}
			result.setRecordingActive(recordActive);
		}
		
		
		
		int eventType = xpp.next();
		
		
		// Set the first time the bare-point path runs, so parseTrackSeg is entered from the trkpt
		// case at most once per track.
		boolean extensionsParsed = false;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
                
           	 switch (name) {
           	 case "name":
           		 result.setName(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "cmt":
           		 result.setComment(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "desc":
           		 result.setDescription(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "type":
           		 result.setType(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "src":
           		 result.setSrc(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "number":
           		 result.setNumber(PullParserHelper.getNodeValueAsInteger(xpp));
           		 break;
           	 case "trkseg":
           		 result.setTrackPoints(parseTrackSeg(xpp));
           		 break;
           	 // A trkpt seen here means the points sit directly under trk. parseTrackSeg then
           	 // collects them up to the trk end tag, because it stops at either a trkseg or a trk
           	 // end tag.
           	 case "trkpt":
           		 if (!extensionsParsed) {
           			 extensionsParsed = true;
           			 result.setTrackPoints(parseTrackSeg(xpp));
           			 // look again at the event the segment parser stopped at instead of advancing
           			 eventType = xpp.getEventType();
           			 // Skipping the loop-bottom next() matters because the event now being
           			 // re-examined is the trk end tag. The END_TAG branch returns the track;
           			 // advancing instead would carry this loop on into the sibling elements after
           			 // trk.
           			 continue;
           		 }
           		 break;
           	 case "extensions":
           		 parseTrackExtensions(xpp,result);
           		 break;
           	 }
                
                break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	
           	 	if ("trk".equals(name)) {
           	 		return result;
           	 	}
           	 	
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}
		
		return result;
	}
	
	/**
	 * Routes carry no attributes here, so the parser moves straight into the children. Each rtept
	 * goes through parseWaypoint, which returns on the rtept end tag, and points are appended in
	 * document order until the rte end tag.
	 */
	private Route parseRoute(XmlPullParser xpp) throws XmlPullParserException, IOException {

		Route result = new Route();
		
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
                
           	 switch (name) {
           	 case "name":
           		 result.setName(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "cmt":
           		 result.setComment(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "desc":
           		 result.setDescription(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "type":
           		 result.setType(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "src":
           		 result.setSrc(PullParserHelper.getNodeValueAsString(xpp));
           		 break;
           	 case "number":
           		 result.setNumber(PullParserHelper.getNodeValueAsInteger(xpp));
           		 break;
           	 case "extensions":
           		 parseRouteExtensions(xpp,result);
           		 break;
           	 case "rtept":
           		 GPXWaypoint wp = parseWaypoint(xpp);
           		 if (wp != null) {
           			 result.addRoutePoint(wp);
           		 }
           	 }
                
                break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	
           	 	if ("rte".equals(name)) {
           	 		return result;
           	 	}
           	 	
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}
		
		return result;
	}
	
	
	
	/**
	 * Collects trkpt children into a new list in document order, so an empty trkseg yields an
	 * empty list, not null. Stopping at a trk end tag as well as at trkseg is what lets parseTrack
	 * use this method for points with no enclosing segment.
	 */
	private ArrayList<GPXWaypoint> parseTrackSeg(XmlPullParser xpp) throws XmlPullParserException, IOException {

		ArrayList<GPXWaypoint> result = new ArrayList<GPXWaypoint>();
		
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
                
           	 switch (name) {
           	 case "trkpt":
           		 GPXWaypoint wp = parseWaypoint(xpp);
           		 if (wp != null) {
           			 result.add(wp);
           		 }
           		 break;
           		 
           	 case "extensions":
           		 // segment extensions are skipped
           		 break;
           	 }
                
                break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	
           	 	if ("trkseg".equals(name) || "trk".equals(name)) {
           	 		return result;
           	 	}
           	 	
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}
		
		return result;
	}


	/**
	 * Runs with the parser on the extensions start tag and returns on its end tag. For each start
	 * tag inside, the first registered parser whose getNodeName equals the tag name parses it, and
	 * the result is stored on the GPX under that parser's getId. Tags that no parser claims are
	 * passed over, so with no parsers registered the whole block is skipped.
	 */
	private void parseGpxExtensions(XmlPullParser xpp, GPX gpx) throws XmlPullParserException,IOException {
		int eventType = xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_TAG:
				String name = xpp.getName();
				// only the first extension parser matching the node name is used
				for (IExtensionPullParser parser : extensionParsers) {
					if (parser.getNodeName().equals(xpp.getName())) {
						Object extData = parser.parseGPXExtension(xpp);
						gpx.addExtensionData(parser.getId(), extData);
						break;
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = xpp.getName();
				if ("extensions".equals(name)) {
					return;
				}
				break;
			default:
				break;
			}
			eventType = xpp.next();
		}
	}
	
	
	/**
	 * Same walk as parseGpxExtensions, but the matching parser's parseTrackExtension result is
	 * stored on the track under its id.
	 */
	private void parseTrackExtensions(XmlPullParser xpp, GPXTrack trk) throws XmlPullParserException, IOException {
		
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
           	 //only the first extension parser matching the node name is used
           	 for (IExtensionPullParser parser : extensionParsers) {
 				if (parser.getNodeName().equals(xpp.getName())) {
 					Object extData = parser.parseTrackExtension(xpp);
 					trk.addExtensionData(parser.getId(), extData);
 					break;
 				}
           	 }
           	 break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	if ("extensions".equals(name)) {
           	 		return;
           	 	}
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}
	}

	
	/**
	 * Same walk as parseGpxExtensions, storing parseRouteExtension results on the route under each
	 * parser's id.
	 */
	private void parseRouteExtensions(XmlPullParser xpp, Route rte)  throws XmlPullParserException, IOException {
		
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
           	 //only the first extension parser matching the node name is used
           	 for (IExtensionPullParser parser : extensionParsers) {
 				if (parser.getNodeName().equals(xpp.getName())) {
 					Object extData = parser.parseRouteExtension(xpp);
 					rte.addExtensionData(parser.getId(), extData);
 					break;
 				}
           	 }
           	 break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	if ("extensions".equals(name)) {
           	 		return;
           	 	}
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}

	}
	
	
	/**
	 * Same walk as parseGpxExtensions, storing parseWaypointExtension results on the point. It is
	 * reached from wpt, rtept and trkpt alike.
	 */
	private void parseWaypointExtensions(XmlPullParser xpp, GPXWaypoint wp) throws XmlPullParserException, IOException {
		
		int eventType = xpp.next();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType){
            case XmlPullParser.START_TAG:
           	 String name = xpp.getName();
           	 //only the first extension parser matching the node name is used
           	 for (IExtensionPullParser parser : extensionParsers) {
 				if (parser.getNodeName().equals(xpp.getName())) {
 					Object extData = parser.parseWaypointExtension(xpp);
 					wp.addExtensionData(parser.getId(), extData);
 					break;
 				}
           	 }
           	 break;
            case XmlPullParser.END_TAG:
           	 	name = xpp.getName();
           	 	if ("extensions".equals(name)) {
           	 		return;
           	 	}
                break;
            default:
            	break;
			}
			eventType = xpp.next();
		}

	}
	
	
	
	
	
	/**
	 * Emits the root attributes, then waypoints, routes, tracks and GPX-level extensions, skipping
	 * any collection that is null. Running on the main thread only logs a warning, and the write
	 * still happens. The caller owns the stream: endDocument flushes it, but it is never closed
	 * here.
	 */
	public void writeGPX(GPX data, OutputStream output) throws ParserConfigurationException, TransformerException, IOException {
		
		// Comparing the current thread's Looper with the main one detects the UI thread. A worker
		// thread without a Looper gets null here and passes the check.
		if(Looper.myLooper() == Looper.getMainLooper()){
			Utils.warn(Utils.LOG_TAG,"!!! WARNING: writeGPX on main thread !!!");
		}
		
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(output, "UTF-8");
		// A null standalone flag leaves the standalone attribute out of the XML declaration.
		serializer.startDocument("UTF-8", null);

		serializer.startTag(null, "gpx");

		addBasicGPXInfoToNode(data, serializer);

		if (data.getWaypoints() != null) {
			for (GPXWaypoint waypoint : data.getWaypoints()) {
				addWaypointToGPXNode(waypoint, serializer);
			}
		}

		// GPX 1.1 orders the children as waypoints, routes, tracks, then extensions.
		if (data.getRoutes() != null) {
			for (Route route : data.getRoutes()) {
				addRouteToGPXNode(route, serializer);
			}
		}

		if (data.getTracks() != null) {
			for (GPXTrack track : data.getTracks()) {
				addTrackToGPXNode(track, serializer);
			}
		}

		// The block appears only when getExtensionsParsed() is above zero. Every registered parser
		// is then called in list order, so a parser with nothing for this GPX must write nothing,
		// or it adds stray elements.
		if (data.getExtensionsParsed() > 0) {
			serializer.startTag(null,"extensions");
			for (IExtensionPullParser parser : extensionParsers) {
				parser.writeGPXExtensionData(data, serializer);
			}
			serializer.endTag(null, "extensions");
		}

		serializer.endTag(null, "gpx");


		serializer.endDocument();
		
	}
	
	/**
	 * Top-level points use the wpt element name; routes and tracks call the same generic writer
	 * with rtept and trkpt.
	 */
	private void addWaypointToGPXNode(GPXWaypoint wpt,XmlSerializer xmlSerializer) throws IOException {
		
		addGenericWaypointToGPXNode("wpt", wpt,xmlSerializer);
	}
	
	/**
	 * Writes one point element named by nodeName, so wpt, rtept and trkpt get the same field set
	 * and parseWaypoint can read any of them back. Every field is optional, and a null value
	 * leaves out its attribute or child element.
	 */
	private void addGenericWaypointToGPXNode(String nodeName,GPXWaypoint wpt,XmlSerializer xmlSerializer) throws IOException{
		
		xmlSerializer.startTag(null, nodeName);

		// Attributes must precede the first child element, so lat, lon and key are written before
		// ele. Double.toString gives 47.25 for 47.25 but 5.0E-4 for 0.0005, and Double.parseDouble
		// in parseWaypoint reads both forms back.
		if (wpt.getLatitude() != null) {
			xmlSerializer.attribute(null, "lat", wpt.getLatitude().toString());
		}
		
		if (wpt.getLongitude() != null) {
			xmlSerializer.attribute(null, "lon", wpt.getLongitude().toString());
		}
		
		if (wpt.getKeyNode() != null) {
			xmlSerializer.attribute(null, "key", wpt.getKeyNode().toString());
		}
		
		// The children follow the GPX 1.1 waypoint element order, from ele through dgpsid and then
		// extensions. A new field must be slotted into that sequence, not appended.
		if (wpt.getElevation() != null) {
			PullParserHelper.addTagWithText("ele", wpt.getElevation().toString(), xmlSerializer);
		}
		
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
		
		// Extensions close the point, after every other child. As at the root, every registered
		// parser is called here and should write only its own data.
		if (wpt.getExtensionsParsed() > 0) {
			xmlSerializer.startTag(null,"extensions");
			for (IExtensionPullParser parser : extensionParsers) {
				parser.writeWaypointExtensionData(wpt, xmlSerializer);
			}
			xmlSerializer.endTag(null,"extensions");
		}
	
		
		xmlSerializer.endTag(null, nodeName);
	}
	
	
	
	/**
	 * Writes attributes first, then name, cmt, desc, src, number and type, then extensions, and
	 * last one trkseg per inner list of getTrackSegments with each point as trkpt. This matches
	 * the GPX 1.1 track order, and an empty inner list still produces an empty trkseg element.
	 */
	private void addTrackToGPXNode(GPXTrack trk,XmlSerializer xmlSerializer) throws IOException {
		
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
			for (IExtensionPullParser parser : extensionParsers) {
				parser.writeTrackExtensionData(trk, xmlSerializer);
			}
			xmlSerializer.endTag(null, "extensions");
		}
		
		if (trk.getTrackSegments() != null) {
			for (ArrayList<GPXWaypoint> wpts : trk.getTrackSegments()) {
				xmlSerializer.startTag(null, "trkseg");
				for (int i = 0; i < wpts.size(); i++) {
					addGenericWaypointToGPXNode("trkpt", wpts.get(i), xmlSerializer);
				}
				xmlSerializer.endTag(null, "trkseg");
			}
		}
		
		xmlSerializer.endTag(null, "trk");
		
		
	}
	
	/**
	 * Child order name, cmt, desc, src, number, type, extensions and then rtept follows the GPX
	 * 1.1 route type. Points are written in list order through the generic point writer.
	 */
	private void addRouteToGPXNode(Route rte,XmlSerializer xmlSerializer) throws IOException {
		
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
			for (IExtensionPullParser parser : extensionParsers) {
				parser.writeRouteExtensionData(rte, xmlSerializer);
			}
			xmlSerializer.endTag(null, "extensions");
		}
		
		if (rte.getRoutePoints() != null) {
			for (GPXWaypoint wp : rte.getRoutePoints()) {
				addGenericWaypointToGPXNode("rtept", wp, xmlSerializer);
			}
		}
		
		xmlSerializer.endTag(null,"rte");
		
	}
	
	

	
	/**
	 * Runs while the serializer is still on the gpx start tag. It writes the default namespace as
	 * an ordinary xmlns attribute, because gpx was started with a null namespace. Each extension
	 * parser's namespace declarations follow in list order, then version and creator when they are
	 * set.
	 */
	private void addBasicGPXInfoToNode(GPX data, XmlSerializer xmlSerializer) throws IOException  {
		// XmlSerializer accepts attributes only before the first child tag. The namespace
		// declarations from extension parsers, version and creator must therefore precede every
		// child element.
		xmlSerializer.attribute(null, "xmlns","http://www.topografix.com/GPX/1/1");
		
		for (IExtensionPullParser parser : extensionParsers) {
			parser.writeGPXExtensionNamespace(xmlSerializer);
		}
		
		// A null version or creator, which parseGpx stores when the attribute is missing, leaves
		// that attribute out entirely.
		if (data.getVersion() != null) {
			xmlSerializer.attribute(null, "version", data.getVersion());
		}
		
		if (data.getCreator() != null) {
			xmlSerializer.attribute(null, "creator", data.getCreator());
		}
		
	}
	
	

}

/*
 * Holds one drawn route as an ordered list of nodes and keeps its map line, spatial index entries,
 * undo records and action records in step as nodes are added, erased, copied or reversed. Key
 * nodes are added at whichever end addingNodesAtTheEnd selects. When a new key node is more than
 * 45 m from its neighbour, evenly spaced filler nodes with the unknown elevation -32768 are put
 * between them, and queryElevation later fetches heights for such nodes in distance-limited
 * batches on a background thread. Each node stores a running distance and cumulative ups and
 * downs, so length and climb come from differences between the tail and the head. Nodes carry
 * either Google LatLng or Mapbox Point coordinates, chosen once per track from the maps the
 * manager holds.
 */
package com.lorriro.sketchatrack.track;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.manager.mapoverlays.trackline.TrackLineManager;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.LatLngUtils;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Only length, trackColor and affectedByUndoRedo are non-transient instance fields; the node list
 * is restored by readObject from its own stream layout.
 */
public class Track implements Serializable {
    private float length = 0;
    /**
     * Kept only as a stored value for getDeprecatedTrackColor; the colour in use lives in the
     * color LiveData.
     */
    private int trackColor = Configuration.TRACK_LINE_COLOR;


    /**
     * Keys of revisionElementUUIDs; addFrom targets the end element when appending and the start
     * element when prepending.
     */
    public static transient String REVISION_ELEMENT_START = "start";
    public static transient String REVISION_ELEMENT_END = "end";
    public static transient String REVISION_ELEMENT_COLOR = "color";
    public static transient String REVISION_ELEMENT_NAME = "name";

    /**
     * Ordered from start to end. Distances rise along the list but can be negative after
     * prepending or reversing, so only differences between nodes carry meaning.
     */
    transient List<Node> nodes;

    /**
     * Only one of the Google or Mapbox list pairs is created, depending on whether the manager has
     * a Google map; the Behind lists are filled only by updatePolylineForNavigation.
     */
    transient MutableLiveData<ArrayList<LatLng>> trackLineLocationList, trackLineLocationListBehind;
    transient MutableLiveData<List<Point>> trackLineLocationListMapbox;
    transient MutableLiveData<List<Point>> trackLineLocationListBehindMapbox;
    /**
     * Changed with postValue, so getValue returns the previous colour until the main thread
     * handles the post.
     */
    private transient MutableLiveData<Integer> color = new MutableLiveData<Integer>(Configuration.TRACK_LINE_COLOR);
    private boolean affectedByUndoRedo = false;

    private transient MutableLiveData<String> name = new MutableLiveData<String>(null);

    private final transient float NODE_MIN_DISTANCE = 2;
    private final transient float MAX_NODE_DISTANCE = 1e5f;

    /**
     * Minimum spacing of filler nodes; a new key node farther than this from its neighbour gets
     * fillers between them.
     */
    private final transient float ELEVATION_NODE_DISTANCE = 45;
    /**
     * With MAX_ELEVATION_NODES this bounds filler spacing to length/5000, clamped between 45 and
     * 235000.
     */
    private final transient float MAX_ELEVATION_NODE_DISTANCE = 235000;
    private final transient int MAX_NODES = 2000;
    private final transient int MAX_ELEVATION_NODES = 5000;

    /**
     * Smallest elevation change against the anchor node that accumulateUpsAndDowns counts as an up
     * or a down.
     */
    private final transient int ACCUMULATION_DELTA_THRESHOLD = 15;

    /**
     * Upper bound on the summed node gaps covered by one batch in queryElevation.
     */
    private final transient float MAX_ELEVATION_QUERY_LENGTH = 240000;

    /**
     * True while a temporary node sits at the growing end; see enterPreviewMode.
     */
    private transient boolean inPreviewMode = false;
    /**
     * Selects the end used for new key nodes, the preview node and the antimeridian reference;
     * reverseDirection flips it.
     */
    private transient boolean addingNodesAtTheEnd = true;


    /**
     * One UUID per revision element key; filled in the constructor and reset by
     * setRevisionElementUUIDs.
     */
    private transient Map<String, String> revisionElementUUIDs = new HashMap();

    private static final long serialVersionUID = 320953164512809084L;
    private transient boolean polylineEnabled;

    /**
     * One-element output buffer for Location.distanceBetween shared by the distance code;
     * fillElevationNodesBetween reads the value its caller left here.
     */
    private transient float[] temp;

    private transient int id;

    private transient MutableLiveData<Boolean> visible = new MutableLiveData<>(true);
    private transient MutableLiveData<Boolean> locked = new MutableLiveData<>(false);
    private transient MutableLiveData<Boolean> recordingActive = new MutableLiveData<>(false);

    private transient String uuid;
    /**
     * Decides whether nodes get a Mapbox Point or a Google LatLng; getCmpLatLng and
     * getCmpLatLngMapbox each return null for the other kind.
     */
    private transient boolean isMapbox;

    /**
     * isMapbox is true unless a manager is given that has no Mapbox map. With polylines enabled
     * the Google lists are made when the manager has a Google map, otherwise the Mapbox lists, and
     * the track line is requested on the UI thread. The manager's active colour is posted as this
     * track's colour.
     */
    public Track(final int id, boolean polyLineEnabled, final MainManager manager) {
        this.id = id;
        this.polylineEnabled = polyLineEnabled;

        this.isMapbox = true;
        if (manager != null) {
            this.isMapbox = manager.getMapboxMap() != null;
        }

        uuid = Utils.createUUID();
        initRevisionElementUUIDs(revisionElementUUIDs);

        temp = new float[1];
        nodes = new ArrayList<>();
        if (polyLineEnabled) {
            if (manager.getGoogleMap() != null) {
                trackLineLocationList = new MutableLiveData<ArrayList<LatLng>>(new ArrayList());
                trackLineLocationListBehind = new MutableLiveData<ArrayList<LatLng>>(new ArrayList());
            } else {
                trackLineLocationListMapbox = new MutableLiveData<List<Point>>(Collections.synchronizedList(new ArrayList<Point>()));
                trackLineLocationListBehindMapbox = new MutableLiveData<List<Point>>(Collections.synchronizedList(new ArrayList<Point>()));
            }
            // The lists are assigned before the track line is requested, so they exist whenever
            // createTrackLine runs.
            manager.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    TrackLineManager trackLineManager = manager.getTrackLineManager();
                    trackLineManager.createTrackLine(Track.this);
                }
            });
        }
        if (manager != null) {
            color.postValue(manager.getActiveColor().getValue());
        }
    }

    public Track(final int id, final MainManager manager) {
        this(id, true, manager);
    }

    /**
     * Reposts every current value so observers fire again even though nothing changed.
     */
    public void forceTriggerObservers() {
        color.postValue(color.getValue());
        if (trackLineLocationList != null) {
            trackLineLocationList.postValue(trackLineLocationList.getValue());
            trackLineLocationListBehind.postValue(trackLineLocationListBehind.getValue());
        }
        if (trackLineLocationListMapbox != null) {
            trackLineLocationListMapbox.postValue(trackLineLocationListMapbox.getValue());
            trackLineLocationListBehindMapbox.postValue(trackLineLocationListBehindMapbox.getValue());
        }
        visible.postValue(visible.getValue());
        locked.postValue(locked.getValue());
        recordingActive.postValue(recordingActive.getValue());
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Clears the given map and gives each of the four element keys a fresh UUID; returns the same
     * map.
     */
    public static Map<String, String> initRevisionElementUUIDs(Map<String, String> revisionElementUUIDs) {
        revisionElementUUIDs.clear();
        revisionElementUUIDs.put(REVISION_ELEMENT_START, Utils.createUUID());
        revisionElementUUIDs.put(REVISION_ELEMENT_END, Utils.createUUID());
        revisionElementUUIDs.put(REVISION_ELEMENT_COLOR, Utils.createUUID());
        revisionElementUUIDs.put(REVISION_ELEMENT_NAME, Utils.createUUID());
        return revisionElementUUIDs;
    }

    /**
     * Reassigns the id and, with polylines enabled, recreates the track line, reposts the colour
     * with 0 replaced by the default line colour, and refreshes the line points.
     */
    public void reCreate(final int id, TrackLineManager trackLineManager, final MainManager manager) {
        this.id = id;

        if (polylineEnabled) {

            trackLineManager.createTrackLine(this);
            if (color.getValue() == 0) {
                color.postValue(Configuration.TRACK_LINE_COLOR);
            } else {
                color.postValue(color.getValue());
            }
            updatePolyline(manager);
        }
    }

    /**
     * Drops this track's spatial index entries and its track line but leaves the node list as it
     * is, unlike discard.
     */
    synchronized public void delete(final MainManager manager) {
        for (int i=0; i<nodes.size(); i++) {
            manager.getProject().trackSet.removeQuadTreeEntriesForNode(this, nodes.get(i));
        }
        if (polylineEnabled) {
            Utils.log(Utils.LOG_TAG, "polylineEnabled");
            manager.runOnUIThread(new Runnable() {
                public void run() {
                    Utils.log(Utils.LOG_TAG, "remove trackline from ui thread");
                    TrackLineManager trackLineManager = manager.getTrackLineManager();
                    // id is read when the runnable runs, so a setId before then changes which line
                    // is removed.
                    trackLineManager.remove(id);
                    Utils.log(Utils.LOG_TAG, "remove trackline from ui thread... finished");
                }
            });
        }
    }

    /**
     * Like delete, but also empties the node list; the index entries must go first because that
     * loop reads the nodes.
     */
    synchronized public void discard(final MainManager manager) {
        for (int i=0; i<nodes.size(); i++) {
            manager.getProject().trackSet.removeQuadTreeEntriesForNode(this, nodes.get(i));
        }
        nodes.clear();

        if (polylineEnabled) {
            manager.runOnUIThread(new Runnable() {
                public void run() {
                    TrackLineManager trackLineManager = manager.getTrackLineManager();
                    trackLineManager.remove(id);
                }
            });
        }
    }

    /**
     * Inserts one filler next to the node just added at the growing end, before the tail at size-1
     * or after the head at index 1, and measures it from its neighbour on the old side.
     */
    private void addElevationNodeBetween(LatLng cmpLatLng, Point cmpLatLngMapbox, int elevation, String formattedTime, final MainManager manager) {
        Node newNode = new Node(cmpLatLng, cmpLatLngMapbox, elevation, false, formattedTime);
        if (addingNodesAtTheEnd) {
            insertNode(newNode, nodes.size() - 1, manager.getProject());
            setDistanceForNode(newNode, true, true);
        } else {
            insertNode(newNode, 1, manager.getProject());
            setDistanceForNode(newNode, false, true);
        }
    }

    /**
     * Returns null on Mapbox tracks so each node holds only one coordinate kind.
     */
    private LatLng getCmpLatLng(final LatLng latLng) {
        if (isMapbox) {
            return null;
        }

        // round to six decimal places for comparison
        double cmpLat = (double)((int)Math.round(latLng.latitude*1e6))/1e6;
        // Example: latitude 47.1234567 gives 47123456.7, rounds to 47123457 and divides back to
        // 47.123457.
        double cmpLng = (double)((int)Math.round(latLng.longitude*1e6))/1e6;
        return new LatLng(cmpLat, cmpLng);
    }


    /**
     * Mirror of getCmpLatLng for Mapbox; Point.fromLngLat takes longitude first.
     */
    private Point getCmpLatLngMapbox(final LatLng latLng) {
        if (!isMapbox) {
            return null;
        }

        // round to six decimal places for comparison
        double cmpLat = (double)((int)Math.round(latLng.latitude*1e6))/1e6;
        double cmpLng = (double)((int)Math.round(latLng.longitude*1e6))/1e6;
        return Point.fromLngLat(cmpLng, cmpLat);
    }

    // latLng2 belongs to the new node, which has already been put into the nodes list;
    // the elevation nodes are inserted next to it
    private int fillElevationNodesBetween(LatLng latLng1, LatLng latLng2, String formattedTime, final MainManager manager) {
        int numElevNodesInserted = 0;

        // Deltas are in degrees and each filler is stepped from the previous one by the fraction f
        // of them, so fillers lie on a straight line in latitude and longitude.
        double dlat = latLng2.latitude - latLng1.latitude;
        double dlng = latLng2.longitude - latLng1.longitude;

        // A longitude difference above 180 degrees is replaced by one taken from the LatLngUtils
        // adjusted longitude.
        if (Math.abs(dlng) > 180) {
            double ll2anti = LatLngUtils.getAntiMeridianCrossingAdjustedLongitude(latLng2.longitude, latLng1.longitude);
            dlng = ll2anti - latLng1.longitude;
        }

        // getLength already counts the new key node. Example: a 100 km track gives 100000/5000 =
        // 20, raised to 45; a 1000 km track gives 200 m spacing.
        float gcd = Math.max(ELEVATION_NODE_DISTANCE, Math.min(getLength()/MAX_ELEVATION_NODES, MAX_ELEVATION_NODE_DISTANCE));
        // Copied now because each addElevationNodeBetween call runs setDistanceForNode, which
        // overwrites temp[0]; the caller must have stored the latLng1 to latLng2 distance there.
        float d = temp[0];

        // fraction;
        double f = gcd/d;
        LatLng latLngLast = latLng1;

        // Example: d = 100 m and gcd = 45 m give f = 0.45 and two fillers at 45% and 90% of the
        // way.
        int numEleNodes = (int)(d/gcd);
        for (int ni=0; ni<numEleNodes; ++ni) {

            LatLng latLng = new LatLng(latLngLast.latitude + dlat*f, latLngLast.longitude + dlng*f);
            Point cmpLatLngMapbox = doAntimeridianCrossingAdjustment(getCmpLatLngMapbox(latLng));
            LatLng cmpLatLng = getCmpLatLng(latLng);
            ++numElevNodesInserted;
            // Fillers are not key nodes and carry -32768, so queryElevation picks them up and
            // removeNode's end cascades drop them with a key node.
            addElevationNodeBetween(cmpLatLng, cmpLatLngMapbox, -32768, formattedTime, manager);
            latLngLast = latLng;
        }
        return numElevNodesInserted;
    }

    /**
     * Overload for input without a known elevation; passes -32768.
     */
    public int addKeyNodeWithAntimeridianCrossingCheck(final LatLng latLng, final MainManager manager, Integer color, String formattedTime, ActionAndActionNodes inputAction) {
        return addKeyNodeWithAntimeridianCrossingCheck(latLng, -32768, manager, color, formattedTime, inputAction);
    }

    /**
     * Replaces a Mapbox point's longitude when it differs by more than 180 degrees from the node
     * at the growing end. The point comes back unchanged on an empty track or a Google track,
     * which also lets null through there.
     */
    synchronized private Point doAntimeridianCrossingAdjustment(Point curLatLng) {
        if (nodes.size() > 0 && isMapbox) {
            final Node referenceNode;
            if (addingNodesAtTheEnd) {
                referenceNode = nodes.get(nodes.size() - 1);
            } else {
                referenceNode = nodes.get(0);
            }

            double longitude = referenceNode.getLatLngMapbox().longitude();
            if (Math.abs(curLatLng.longitude() - longitude) > 180) {
                double ll2anti = LatLngUtils.getAntiMeridianCrossingAdjustedLongitude(curLatLng.longitude(), longitude);
                curLatLng = Point.fromLngLat(ll2anti, curLatLng.latitude());
            }
        }

        return curLatLng;
    }

    /**
     * Rounds the position, supplies the current time and the active colour when not given, then
     * hands a key node to addKeyNode and returns its count.
     */
    public int addKeyNodeWithAntimeridianCrossingCheck(final LatLng latLng, int elevation, final MainManager manager, Integer color, String formattedTime, ActionAndActionNodes inputAction) {
        LatLng cmpLatLng = getCmpLatLng(latLng);
        Point cmpLatLngMapbox = doAntimeridianCrossingAdjustment(getCmpLatLngMapbox(latLng));

        if (formattedTime == null) {
            formattedTime = GPXManager.formatTime(LocalDateTime.now());
        }

        Node newNode = new Node(cmpLatLng, cmpLatLngMapbox, elevation, true, formattedTime);

        if (color == null) {
            color = manager.getActiveColor().getValue();
        }
        return addKeyNode(newNode, color, manager, inputAction);
    }

    // Also adds the reference to newnode in the supplied action newnode container
    synchronized public int addKeyNode(final Node newNode, int col, final MainManager manager, ActionAndActionNodes inputAction) {
        int numNodesInserted = 1;

        // don't add nodes that have the same latlng as the last entry
        if (nodes.size() == 0) {
            // The first node sets the track colour; later nodes keep whatever colour the track
            // has.
            setColor(col);
        } else {
            Node check = null;
            if (addingNodesAtTheEnd) {
                check = nodes.get(nodes.size()-1);
            } else {
                check = nodes.get(0);
            }
            Point checkMapbox = check.getLatLngMapbox();

            // The end node's coordinate kind picks the comparison; equality is exact, so any
            // rounded difference counts as a new position.
            if (checkMapbox == null) {
                LatLng checkLatLng = check.getLatLng();
                if (checkLatLng.latitude == newNode.getLatitude() &&
                        checkLatLng.longitude == newNode.getLongitude()) {
                    return 0;
                }
            } else if (checkMapbox.latitude() == newNode.getLatitude() &&
                    checkMapbox.longitude() == newNode.getLongitude()) {
                return 0;
            }
        }

        if (addingNodesAtTheEnd) {
            // The node is inserted and measured before any fillers, so getLength in
            // fillElevationNodesBetween already includes the new segment.
            insertNode(newNode, manager.getProject());
            setDistanceForNode(newNode, true, false);
        } else {
            insertNode(newNode, 0, manager.getProject());
            setDistanceForNode(newNode, false, false);
        }


        // front is passed as true when adding at the start, matching the end the node went to.
        manager.getUndoManager().recordTrackAction(newNode, MainManager.Mode.DRAW, !addingNodesAtTheEnd,
                this , null, null, col, 0);

        manager.getActionsManager().getTrackActions().addNode(inputAction, newNode);

        // The neighbour on the old side is at size-2 when appending and at index 1 when
        // prepending.
        if (nodes.size() > 1) {
            LatLng lastLatLng;
            Point lastLatLngMapbox;

            if (addingNodesAtTheEnd) {
                lastLatLng = nodes.get(nodes.size() - 2).getLatLng();
                lastLatLngMapbox = nodes.get(nodes.size() - 2).getLatLngMapbox();
            } else {
                lastLatLng = nodes.get(1).getLatLng();
                lastLatLngMapbox = nodes.get(1).getLatLngMapbox();
            }

            if (lastLatLng != null) {
                // This distance must stay in temp[0] until fillElevationNodesBetween reads it; no
                // other distance call may run in between.
                Location.distanceBetween(lastLatLng.latitude, lastLatLng.longitude,
                        newNode.getLatLng().latitude, newNode.getLatLng().longitude, temp);
            } else {
                Location.distanceBetween(lastLatLngMapbox.latitude(), lastLatLngMapbox.longitude(),
                        newNode.getLatLngMapbox().latitude(), newNode.getLatLngMapbox().longitude(), temp);
            }

            // Example: a key node 100 m from its neighbour exceeds 45 m and gets two fillers.
            if (temp[0] > ELEVATION_NODE_DISTANCE) {
                if (lastLatLng != null) {
                    numNodesInserted += fillElevationNodesBetween(lastLatLng, newNode.getLatLng(), newNode.getTime(), manager);
                } else {
                    numNodesInserted += fillElevationNodesBetween(
                            new LatLng(lastLatLngMapbox.latitude(), lastLatLngMapbox.longitude()),
                            new LatLng(newNode.getLatLngMapbox().latitude(), newNode.getLatLngMapbox().longitude()),
                            newNode.getTime(),
                            manager);
                }
                // Registers the segment between the new key node and its nearest filler, since
                // insertNode registered each filler only with its neighbour on the old side.
                finalizeInsertNodesBetween(manager);
            }
        }

        return numNodesInserted;
    }

    /**
     * Appends one node without rounding or duplicate checks. A null project skips spatial indexing
     * and a null manager or container skips action recording; the distance is measured from the
     * node before it.
     */
    public void addNodeFromImport(LatLng latLng, int elevation, boolean keyNode, String formattedTime, final MainManager manager, Project project, ActionAndActionNodes actionNodeContainerIn) {
        LatLng cmpLatLng = null;
        Point cmpLatLngMapbox = null;
        if (isMapbox) {
            cmpLatLngMapbox = doAntimeridianCrossingAdjustment(Point.fromLngLat(latLng.longitude, latLng.latitude));
        } else {
            cmpLatLng = latLng;
        }

        Node newNode = new Node(cmpLatLng, cmpLatLngMapbox, elevation, keyNode, formattedTime);

        insertNode(newNode, project);

        if (actionNodeContainerIn != null && manager != null) {
            manager.getActionsManager().getTrackActions().addNode(actionNodeContainerIn, newNode);
        }
        setDistanceForNode(newNode, true, false);
    }

    /**
     * Repeatedly removes whichever end node lies within radius metres of latLng, testing the tail
     * first, until neither end qualifies or the track is empty. Returns true when anything was
     * removed.
     */
    synchronized public boolean eraseEnds(LatLng latLng,
                                          float radius,
                                          final MainManager manager,
                                          ActionAndActionNodes inputAction) {
        boolean endsErased = false;

        boolean nodesDeletedFront = true;

        int eraseCounter = 0;
        while (nodesDeletedFront == true && nodes.size() > 0) {
            ++eraseCounter;
            // Updated every pass, so a crash report carries the pass count reached.
            FirebaseCrashlytics.getInstance().setCustomKey("eraseEndsCounter", eraseCounter);
            Node n = nodes.get(nodes.size()-1);
            nodesDeletedFront = false;
            if (n.getLatLng() != null) {
                Location.distanceBetween(latLng.latitude, latLng.longitude,
                        n.getLatLng().latitude, n.getLatLng().longitude, temp);
            } else {
                Location.distanceBetween(latLng.latitude, latLng.longitude,
                        n.getLatLngMapbox().latitude(), n.getLatLngMapbox().longitude(), temp);
            }
            if (temp[0] < radius) {
                // front is false, so fillers exposed at the tail go too. inputAction is reassigned
                // so the next capture receives the action returned by this one.
                removeNode(nodes.size()-1, false, manager);
                inputAction = manager.getActionsManager().getTrackActions().captureEraseEnds(manager, inputAction,
                        this, true);
                nodesDeletedFront = true;
                endsErased = true;
            }

            // The head is tested only when the tail was not removed in this pass.
            if (!nodesDeletedFront && nodes.size() > 0) {
                n = nodes.get(0);
                if (n.getLatLng() != null) {
                    Location.distanceBetween(latLng.latitude, latLng.longitude,
                            n.getLatLng().latitude, n.getLatLng().longitude, temp);
                } else {
                    Location.distanceBetween(latLng.latitude, latLng.longitude,
                            n.getLatLngMapbox().latitude(), n.getLatLngMapbox().longitude(), temp);
                }
                if (temp[0] < radius) {
                    removeNode(0, true, manager);
                    inputAction = manager.getActionsManager().getTrackActions().captureEraseEnds(manager, inputAction,
                            this, false);
                    nodesDeletedFront = true;
                    endsErased = true;
                }
            }
        }

        if (endsErased) {
            updatePolyline(manager);
        }

        return endsErased;
    }

    /**
     * indexOf gives -1 for a node not in the list, and removeNode then removes nothing.
     */
    public void removeNode(final Node node, boolean front, MainManager manager) {
        int index = nodes.indexOf(node);

        removeNode(index, front, manager);
    }

    synchronized public void removeNode(final int index, boolean front, final MainManager manager) {
        // if a keynode is deleted from the front, all contained non-keynodes must be deleted too
        // until the next keynode is the node list's head after deleteing the keynode -> use a stack

        Stack<Integer> removeStack = new Stack<Integer>();

        // Example: K0 f f K1 with front true: removing K0 pushes 0 twice more for the two fillers
        // and stops once K1 is the head.
        removeStack.push(index);

        while (!removeStack.isEmpty()) {
            Integer i = removeStack.pop();
            // Indices outside the list are skipped, which also covers a -1 index.
            if (i < 0 || i > nodes.size()-1) {
                continue;
            }

            Node removedNode = nodes.get(i);

            // The node's spatial index entries are dropped before it leaves the list.
            manager.getProject().trackSet.removeQuadTreeEntriesForNode(this, nodes.get(i));

            nodes.remove((int)i);

            if (nodes.size() > 0) {
                if (front) {
                    if (!nodes.get(0).isKeyNode()) {
                        // keep deleting from the front as long as the node after deleting the non-keynode
                        // is no keynode
                        removeStack.push(0);
                    }
                } else {
                    if (!nodes.get(nodes.size() - 1).isKeyNode()) {
                        removeStack.push(nodes.size() - 1);
                    }
                }
            }

            // Only key nodes are recorded for undo; fillers removed in the cascade are not.
            if (removedNode.isKeyNode()) {
                manager.getUndoManager().recordTrackAction(removedNode, MainManager.Mode.ERASE, front, this, null, null, getColor().getValue(), 0);
            }
        }
    }

    /**
     * Walks the nodes once against an anchor node: a change of at least 15 from the anchor is
     * added to ups or downs and moves the anchor to that node, and on the last node any non-zero
     * change counts. Each node stores the running totals reached at it.
     */
    synchronized public void accumulateUpsAndDowns() {
        // ups and downs of the start node are always 0
        if (nodes.size() > 1) {
            nodes.get(0).setUps(0);
            nodes.get(0).setDowns(0);
        }

        int accIndex = 0;

        int compareDelta = 0;

        int ups=0;
        int downs=0;

        int maxUps = 0;

        for (int i=1; i<nodes.size(); i++) {
            Node node = nodes.get(i);
            Node compareNode = nodes.get(accIndex);

            int nodeElevation = node.getElevation();
            int compareElevation = compareNode.getElevation();

            // An anchor with unknown elevation is moved one node forward for the next comparison.
            if (compareElevation == -32768) {
                ++accIndex;
            }
            // If either elevation is unknown, compareDelta keeps its previous value.
            if (nodeElevation != -32768 && compareElevation != -32768) {
                compareDelta = nodeElevation - compareElevation;
            }

            // Example: elevations 100, 105, 118: at 105 the delta 5 is below 15, at 118 the delta
            // 18 is added to ups and that node becomes the anchor.
            if (compareDelta >= ACCUMULATION_DELTA_THRESHOLD || (compareDelta > 0 && i == nodes.size()-1)) {
                ups += compareDelta;
                accIndex = i;
                compareDelta = 0;
            } else if (compareDelta <= -ACCUMULATION_DELTA_THRESHOLD || (compareDelta < 0 && i == nodes.size()-1)) {
                downs += -compareDelta;
                accIndex = i;
                compareDelta = 0;
            }

            if (ups>maxUps) {
                maxUps = ups;
            }
            node.setUps(ups);
            node.setDowns(downs);
        }
    }

    /**
     * Difference of the tail and head totals, so it stays right when totals are negative after
     * reverseDirection.
     */
    synchronized public int getAccumulatedUp() {
        if (nodes.size() < 2) {
            return 0;
        }
        return nodes.get(nodes.size()-1).getUps() - nodes.get(0).getUps();
    }

    synchronized public int getAccumulatedDown() {
        if (nodes.size() < 2) {
            return 0;
        }
        return nodes.get(nodes.size()-1).getDowns() - nodes.get(0).getDowns();
    }

    /**
     * Adds a temporary key node at the chosen end without spatial indexing, distance, undo or
     * action records, so exitPreviewMode can drop it by position. Needs at least one node and does
     * nothing while already previewing, but addingNodesAtTheEnd is set in every case.
     */
    synchronized public void enterPreviewMode(LatLng latLngIn, boolean addAtTheEnd, final MainManager manager) {
        LatLng latLng = null;
        Point latLngMapbox = null;
        if (isMapbox) {
            latLngMapbox = doAntimeridianCrossingAdjustment(Point.fromLngLat(latLngIn.longitude, latLngIn.latitude));
        } else {
            latLng = latLngIn;
        }

        Node newNode = new Node(latLng, latLngMapbox, -32768, true, null);
        this.addingNodesAtTheEnd = addAtTheEnd;
        if (nodes.size() >= 1 && !inPreviewMode) {
            inPreviewMode = true;
            if (addAtTheEnd) {
                nodes.add(newNode);
            } else {
                nodes.add(0, newNode);
            }
            updatePolyline(manager);
        }
    }

    /**
     * Moves the node at the growing end; does nothing outside preview mode.
     */
    synchronized public void updatePreviewNode(LatLng latLngIn, final MainManager manager) {
        LatLng latLng = null;
        Point latLngMapbox = null;
        if (isMapbox) {
            latLngMapbox = doAntimeridianCrossingAdjustment(Point.fromLngLat(latLngIn.longitude, latLngIn.latitude));
        } else {
            latLng = latLngIn;
        }

        if (nodes.size() >= 1 && inPreviewMode) {
            if (addingNodesAtTheEnd) {
                nodes.get(nodes.size()-1).setLatLng(latLng, latLngMapbox);
            } else {
                nodes.get(0).setLatLng(latLng, latLngMapbox);
            }
            updatePolyline(manager);
        }
    }

    /**
     * Removes the node at the growing end, which is the preview node as long as
     * addingNodesAtTheEnd is unchanged since enterPreviewMode, and always clears the preview flag.
     */
    public void exitPreviewMode(final MainManager manager) {
        if (nodes.size() >= 1 && inPreviewMode) {
            if (addingNodesAtTheEnd) {
                nodes.remove(nodes.size()-1);
            } else {
                nodes.remove(0);
            }
            updatePolyline(manager);
        }
        inPreviewMode = false;
    }

    public boolean isInPreviewMode() {
        return inPreviewMode;
    }

    public boolean isAddingNodesAtTheEnd() {
        return addingNodesAtTheEnd;
    }

    public void setAddingNodesAtTheEnd(boolean atTheEnd) {
        addingNodesAtTheEnd = atTheEnd;
    }

    /**
     * Skipped while undoing or redoing. Publishes the node positions to whichever list pair
     * exists, with no behind list and navigation index 0.
     */
    synchronized public void updatePolyline(MainManager manager) {
        if (manager.getUndoManager().isUnOrReDoing()) {
            return;
        }
        if (polylineEnabled) {
            if (trackLineLocationList != null) {
                Node.getLatLngList(nodes, trackLineLocationList, null, 0, null);
            } else {
                Node.getLatLngListMapbox(nodes, trackLineLocationListMapbox, null, 0, null);
            }
        }
    }

    /**
     * Like updatePolyline but also fills the behind list from the navigation index and location,
     * and is not skipped during undo or redo.
     */
    synchronized public void updatePolylineForNavigation(float navigationIndex, Location myLoc) {
        if (polylineEnabled) {
            if (trackLineLocationList != null) {
                Node.getLatLngList(nodes, trackLineLocationList, trackLineLocationListBehind, navigationIndex, myLoc);
            } else {
                Node.getLatLngListMapbox(nodes, trackLineLocationListMapbox, trackLineLocationListBehindMapbox, navigationIndex, myLoc);
            }
        }
    }

    public LiveData<ArrayList<LatLng>> getTrackLineLocationList() {
        return trackLineLocationList;
    }

    public LiveData<ArrayList<LatLng>> getTrackLineLocationListBehind() {
        return trackLineLocationListBehind;
    }

    public LiveData<List<Point>> getTrackLineLocationListMapbox() {
        return trackLineLocationListMapbox;
    }

    public LiveData<List<Point>> getTrackLineLocationListBehindMapbox() {
        return trackLineLocationListBehindMapbox;
    }

    /**
     * Tail distance minus head distance; 0 with fewer than two nodes.
     */
    synchronized public float getLength() {
        if (nodes.size() < 2) {
            return 0;
        }

        return nodes.get(nodes.size()-1).getDistance() - nodes.get(0).getDistance();
    }

    /**
     * Marks every node with unknown elevation and no request in progress as in progress, then on a
     * new thread splits them into batches and sends each to the manager. Returns true in every
     * case.
     */
    public boolean queryElevation(final MainManager manager) {
        List<Node> queryAreaNodes;
        synchronized (this) {
            queryAreaNodes = new ArrayList<Node>();
            for (Node node : nodes) {
                if (node.getElevation() == -32768 && !node.isElevationRequestInProgress()) {
                    node.setElevationRequestInProgress(true);
                    queryAreaNodes.add(node);
                }
            }
        }

        // Checks nodes, not queryAreaNodes, so a thread still starts when nothing needs an
        // elevation and then sends nothing.
        if (nodes.size() == 0) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "Track.queryElevation: nothing to query");
            return true;
        }

        Thread queryElevationThread = new Thread("TT.queryElevation") {
            public void run() {
                List<List<Node>> la;
                la = new ArrayList<List<Node>>();
                List<Node> listNodes = new ArrayList<Node>();
                float distsum = 0;
                for (int i=0; i<queryAreaNodes.size(); i++) {
                    if (i>0) {
                        distsum += queryAreaNodes.get(i).getDistance() - queryAreaNodes.get(i-1).getDistance();
                    }
                    // distsum adds the distance gaps between consecutive queued nodes; a node
                    // joins the batch while the sum is below 240000.
                    if (distsum < MAX_ELEVATION_QUERY_LENGTH) {
                        if (queryAreaNodes.get(i).getElevation() == -32768) {
                            listNodes.add(queryAreaNodes.get(i));
                        }
                    } else {
                        // At the limit the batch is closed and i is stepped back, so the same node
                        // is looked at again for the next batch.
                        if (listNodes.size()>0) {
                            la.add(listNodes);
                            listNodes = new ArrayList<Node>();
                            --i;
                        }
                        distsum = 0;
                    }
                }
                if (listNodes.size()>0) {
                    la.add(listNodes);
                }

                // Batches are sent one after another on this thread, in track order.
                while(!la.isEmpty()) {
                    manager.queryElevation(la.get(0));
                    la.remove(0);
                }
            }
        };
        queryElevationThread.start();

        return true;
    }

    // Reads the nodes in a compact format: key node positions, all node positions
    // and the known elevations per position
    private void readObject(ObjectInputStream ois)
            throws ClassNotFoundException, IOException {
        // Deserialization does not run field initializers, so temp and nodes are created here.
        // isMapbox is still false at this point, so every node is built with a LatLng.
        temp = new float[1];

        ois.defaultReadObject();

        List<LatLng> keynodes = new ArrayList<LatLng>();

        // Section one: a count, then a latitude and longitude per key node.
        int numKeyNodes = ois.readInt();
        for (int i=0; i<numKeyNodes; i++) {
            LatLng latLng = new LatLng(ois.readDouble(), ois.readDouble());
            keynodes.add(latLng);
        }

        List<LatLng> latlngs = new ArrayList<LatLng>();
        // Section two: a count, then a latitude and longitude for every node in track order.
        int numLatLngs = ois.readInt();
        for (int i=0; i<numLatLngs; i++) {
            double lat = ois.readDouble();
            double lng = ois.readDouble();
            LatLng latLng = new LatLng(lat, lng);
            latlngs.add(latLng);
        }

        Map<LatLng, Integer> elevations = new HashMap<LatLng, Integer>();
        // Section three: a count, then latitude, longitude and elevation per known elevation.
        int numElevations = ois.readInt();
        for (int i=0; i<numElevations; i++) {
            LatLng latlng = new LatLng(ois.readDouble(), ois.readDouble());
            int elevation = ois.readInt();
            elevations.put(latlng, elevation);
        }

        nodes = new ArrayList<Node>();
        for (int i=0; i<latlngs.size(); i++) {
            LatLng latlng = latlngs.get(i);
            // Elevations are looked up by LatLng equality; positions without an entry get -32768.
            Integer elevation = elevations.get(latlng);
            if (elevation == null) {
                elevation = -32768;
            }
            // A node is a key node when its position equals any key node position in the stream.
            boolean keyNode = keynodes.indexOf(latlng) > -1;

            // With null manager, project and container, nodes are only appended and measured,
            // without spatial index or action records.
            addNodeFromImport(latlng, elevation.intValue(), keyNode, null, null, null, null);
        }
    }

    // Nothing is written when serializing
    private void writeObject(ObjectOutputStream out) throws IOException {
    }

    /**
     * Reverses the order and negates each distance so distances still rise along the list.
     * Example: 0, 100, 250 become -250, -100, 0, and the length stays 250.
     */
    synchronized public void reverseDirection(final MainManager manager) {
        List<Node> reverseNodes = new ArrayList<>(nodes);
        nodes.clear();

        for (int i = reverseNodes.size()-1; i>=0; i--) {
            Node node = reverseNodes.get(i);
            node.setDistance(node.getDistance() * -1);

            // update up/down counters
            int up = node.getUps();
            int down = node.getDowns();
            // Example: an old tail with ups 50 and downs 30 becomes a head with ups -30 and downs
            // -50; the new tail holds 0 and 0, so getAccumulatedUp gives 30, the old descent.
            node.setUps(down*-1);
            node.setDowns(up*-1);

            nodes.add(node);
        }

        updatePolyline(manager);

        // Start and end UUIDs swap so each still names the same physical end, and the growing end
        // flips too.
        String startNodeUUID = revisionElementUUIDs.get(REVISION_ELEMENT_START);
        String endNodeUUID = revisionElementUUIDs.get(REVISION_ELEMENT_END);

        revisionElementUUIDs.put(REVISION_ELEMENT_START, endNodeUUID);
        revisionElementUUIDs.put(REVISION_ELEMENT_END, startNodeUUID);

        setAddingNodesAtTheEnd(addingNodesAtTheEnd? false: true);
    }

    /**
     * Returns the live list itself; addFrom reads another track's list inside synchronized(track).
     */
    public List<Node> getNodes() {
        return nodes;
    }

    /**
     * Appends the source nodes from fromNodeIndex to its tail inside one DRAW action, re-basing
     * their distances onto this track. The node objects are inserted as they are and only key
     * nodes go into the action; -1 does nothing.
     */
    public void copyFrom(final Track track, int fromNodeIndex, final MainManager manager) {
        synchronized (this) {
            if (fromNodeIndex == -1) {
                return;
            }

            setAddingNodesAtTheEnd(true);
            ActionAndActionNodes inputAction = manager.getActionsManager().getTrackActions().beginAction(
                    manager.getProject(), MainManager.Mode.DRAW, ActionsManager.ActionSource.INPUT, "copyFrom");

            manager.getActionsManager().setColor(inputAction, track.getColor().getValue());

            manager.getActionsManager().setTarget(inputAction,
                    MainManager.ElementType.TRACK,
                    getUUID(),
                    getRevisionElementUUIDs().get(REVISION_ELEMENT_END),
                    "copyFrom");

            synchronized (track) {
                float prevNodeDistance = 0;

                for (int i = fromNodeIndex; i < track.nodes.size(); i++) {
                    Node newNode = track.nodes.get(i);

                    insertNode(newNode, manager.getProject());
                    if (newNode.isKeyNode()) {
                        manager.getActionsManager().getTrackActions().addNode(inputAction, newNode);
                    }

                    if (i == fromNodeIndex) {
                        prevNodeDistance = newNode.getDistance();
                        setDistanceForNode(newNode, true, false);
                    } else {
                        float distance = newNode.getDistance();
                        // Example: tail at 500, source nodes at 1000, 1100, 1250 and 20 m from the
                        // tail to the first give 520, 620 and 770. get(i-1) already holds its
                        // re-based value because it is the node set in the previous pass, while
                        // prevNodeDistance keeps the old one.
                        float dist = distance - prevNodeDistance + track.nodes.get(i - 1).getDistance();
                        newNode.setDistance(dist);
                        prevNodeDistance = distance;
                    }
                }
            }

            manager.getActionsManager().endAction(inputAction, "copyFrom");
        }

        // updateUI and updatePolyline run after this track's lock is released.
        manager.updateUI();
        updatePolyline(manager);
    }

    /**
     * Like copyFrom but appends source nodes 0 through index, and holds this track's lock for the
     * whole method, UI updates included.
     */
    public synchronized void copyTo(final Track track, int index, final MainManager manager) {
        if (index == -1) {
            return;
        }

        setAddingNodesAtTheEnd(true);
        ActionAndActionNodes inputAction = manager.getActionsManager().getTrackActions().beginAction(
                manager.getProject(), MainManager.Mode.DRAW, ActionsManager.ActionSource.INPUT, "copyTo");

        manager.getActionsManager().setColor(inputAction, track.getColor().getValue());

        manager.getActionsManager().setTarget(inputAction,
                MainManager.ElementType.TRACK,
                getUUID(),
                getRevisionElementUUIDs().get(REVISION_ELEMENT_END),
                "copyTo");

        synchronized (track) {
            float prevNodeDistance = 0;

            // The index is inclusive
            for (int i = 0; i <= index; i++) {
                Node newNode = track.nodes.get(i);

                insertNode(newNode, manager.getProject());
                if (newNode.isKeyNode()) {
                    manager.getActionsManager().getTrackActions().addNode(inputAction, newNode);
                }

                if (i == 0) {
                    prevNodeDistance = newNode.getDistance();
                    setDistanceForNode(newNode, true, false);
                } else {
                    float distance = newNode.getDistance();
                    float dist = distance - prevNodeDistance + track.nodes.get(i - 1).getDistance();
                    newNode.setDistance(dist);
                    prevNodeDistance = distance;
                }
            }
        }

        manager.getActionsManager().endAction(inputAction, "copyTo");

        manager.updateUI();
        updatePolyline(manager);
    }

    /**
     * Adds only the source's key nodes, each through addKeyNode, so repeats are skipped and
     * fillers are made anew; with directionStartEnd the source is walked from tail to head.
     */
    public void addFrom(final Track track, boolean append, boolean directionStartEnd, final MainManager manager) {
        setAddingNodesAtTheEnd(append);
        ActionAndActionNodes inputAction = manager.getActionsManager().getTrackActions().beginAction(
                manager.getProject(), MainManager.Mode.DRAW, ActionsManager.ActionSource.INPUT, "addFrom");

        manager.getActionsManager().setTarget(inputAction,
                MainManager.ElementType.TRACK,
                getUUID(),
                getRevisionElementUUIDs().get(append? REVISION_ELEMENT_END: REVISION_ELEMENT_START),
                "addFrom");
        manager.getActionsManager().setColor(inputAction, manager.getActiveColor().getValue());

        if (directionStartEnd) {
            synchronized (track) {
                for (int i = track.getNodes().size() - 1; i >= 0; i--) {
                    Node node = track.getNodes().get(i);

                    if (node.isKeyNode()) {
                        addKeyNode(node, manager.getActiveColor().getValue(), manager, inputAction);
                    }
                }
            }
        } else {
            synchronized (track) {
                for (int i = 0; i < track.getNodes().size(); i++) {
                    Node node = track.getNodes().get(i);

                    if (node.isKeyNode()) {
                        addKeyNode(node, manager.getActiveColor().getValue(), manager, inputAction);
                    }
                }
            }
        }

        manager.getActionsManager().endAction(inputAction, "addFrom");
        updatePolyline(manager);
    }

    /**
     * Expects newNode already in the list. At the end it adds the segment to the node before it,
     * at size-2 or size-3 when newNode sits before the tail; at the front it subtracts from the
     * node after it, at index 1 or 2. Example: a 300 reference and 40 m give 340 or 260.
     */
    synchronized private void setDistanceForNode(Node newNode, boolean atTheEnd, boolean beforeLastNodeOrAfterFirstNode) {
        if (nodes.size() < 2) {
            newNode.setDistance(0);
        } else {
            if (atTheEnd) {
                Node secondlast = nodes.get(nodes.size()-1-(beforeLastNodeOrAfterFirstNode?2:1));
                // The reference node's coordinate kind picks which pair is measured.
                if (secondlast.getLatLng() != null) {
                    Location.distanceBetween(secondlast.getLatLng().latitude, secondlast.getLatLng().longitude,
                            newNode.getLatLng().latitude, newNode.getLatLng().longitude, temp);
                } else {
                    Location.distanceBetween(secondlast.getLatLngMapbox().latitude(), secondlast.getLatLngMapbox().longitude(),
                            newNode.getLatLngMapbox().latitude(), newNode.getLatLngMapbox().longitude(), temp);
                }
                newNode.setDistance(temp[0] + secondlast.getDistance());
            } else {
                Node first = nodes.get(beforeLastNodeOrAfterFirstNode?2:1);

                if (newNode.getLatLng() != null) {
                    Location.distanceBetween(newNode.getLatLng().latitude, newNode.getLatLng().longitude,
                            first.getLatLng().latitude, first.getLatLng().longitude, temp);
                } else {
                    Location.distanceBetween(newNode.getLatLngMapbox().latitude(), newNode.getLatLngMapbox().longitude(),
                            first.getLatLngMapbox().latitude(), first.getLatLngMapbox().longitude(), temp);
                }
                newNode.setDistance(first.getDistance() - temp[0]);
            }
        }
    }

    /**
     * Removes the nodes after index within one ERASE action, walking from the tail. removeNode's
     * cascade also drops trailing fillers, so indices already gone are skipped, and a filler at
     * index can go too. Example: five key nodes and index 2 remove indices 4 and 3.
     */
    public void removeFrom(int index, final MainManager manager) {
        if (index == -1) {
            return;
        }

        ActionAndActionNodes inputAction = manager.getActionsManager().getTrackActions().beginAction(
                manager.getProject(), MainManager.Mode.ERASE, ActionsManager.ActionSource.INPUT, "removeFrom");

        manager.getActionsManager().setTarget(inputAction,
                MainManager.ElementType.TRACK,
                getUUID(),
                getRevisionElementUUIDs().get(REVISION_ELEMENT_END),
                "removeFrom");
        for (int i=nodes.size()-1; i>=0; i--) {
            if (i == index) {
                break;
            }

            if (i < nodes.size()) {
                removeNode(i, false, manager);
                // Counts removeNode calls, not nodes, since one call can remove several.
                manager.getActionsManager().incrementCount(inputAction, 1);
            }
        }

        if (nodes.size() <= 1) {
            // at most one node is left: cancel the action and delete the whole track
            manager.getActionsManager().cancelAction();

            if (nodes.size() == 1) {
                removeNode(0, false, manager);
                // The last node is removed before the track leaves the set and its deletion is
                // captured.
                manager.getProject().trackSet.removeTrack(this, manager);
                manager.getActionsManager().getTrackActions().captureDeleteTrack(manager.getProject(), this);
            }
        } else {
            manager.getActionsManager().endAction(inputAction, "removeFrom");
        }

        manager.updateUI();
        updatePolyline(manager);
    }

    /**
     * Removes all nodes before index, head first, so undo puts them back in order. No action is
     * opened here.
     */
    public void removeTo(int index, final MainManager manager) {
        if (index == -1) {
            return;
        }

        // removeNode can remove several nodes per call, so the count left is checked, not index.
        int keep = nodes.size() - index;
        while (nodes.size() > keep) {
            removeNode(0, true, manager);
        }

        // A single leftover node is removed too, leaving an empty track; the track itself is not
        // removed here.
        if (nodes.size() <= 1) {
            if (nodes.size() == 1) {
                removeNode(0, false, manager);
            }
        }

        manager.updateUI();
        updatePolyline(manager);
    }


    /**
     * Builds a non-key node at the given distance from the head by interpolating between the first
     * node whose distance from the head reaches it and the node before. Returns null with fewer
     * than two nodes or a length beyond the track.
     */
    synchronized public NodeWithTrack getVirtualNodeAtLength(float length) {
        float startdist = 0;
        if (nodes.size() > 0) {
            startdist = nodes.get(0).getDistance();
        }

        NodeWithTrack virtualNode = null;

        for (int i=1; i<nodes.size(); i++) {
            Node prevNode = nodes.get(i-1);
            Node curNode = nodes.get(i);
            float tracklen = curNode.getDistance() - startdist;
            if (tracklen >= length) {
                float seglen = curNode.getDistance() - prevNode.getDistance();
                float curlen = length - (prevNode.getDistance() - startdist);
                float factor = 0;
                if (seglen != 0) {
                    // Example: previous node at 100 and current at 300 from the head, length 150:
                    // seglen 200, curlen 50, factor 0.25.
                    factor = curlen / seglen;
                }

                LatLng latLng = null;
                Point latLngMapbox = null;
                // Positions are interpolated linearly in degrees.
                if (prevNode.getLatLng() != null) {
                    latLng = new LatLng(prevNode.getLatLng().latitude * (1f - factor) +
                            curNode.getLatLng().latitude * factor,
                            prevNode.getLatLng().longitude * (1f - factor) +
                            curNode.getLatLng().longitude * factor);
                } else {
                    latLngMapbox = Point.fromLngLat(prevNode.getLatLngMapbox().longitude() * (1f - factor) +
                            curNode.getLatLngMapbox().longitude() * factor,
                            prevNode.getLatLngMapbox().latitude() * (1f - factor) +
                            curNode.getLatLngMapbox().latitude() * factor);
                }
                virtualNode = new NodeWithTrack(latLng, latLngMapbox, -32768, false, this);
                // The distance set is relative to the head, unlike stored node distances.
                virtualNode.setDistance(length);
                // Ups and downs are interpolated and made relative to the head's totals.
                virtualNode.setUps((int)(prevNode.getUps() * (1f - factor) + curNode.getUps() * factor) - nodes.get(0).getUps());
                virtualNode.setDowns((int)(prevNode.getDowns() * (1f - factor) + curNode.getDowns() * factor) - nodes.get(0).getDowns());
                break;
            }
        }

        return virtualNode;
    }

    public void setColor(final int color) {
        this.color.postValue(color);
    }

    public LiveData<Integer> getColor() {
        return color;
    }

    public void setName(final String name) {
        this.name.postValue(name);
    }

    public LiveData<String> getName() {
        return name;
    }

    public int getDeprecatedTrackColor() {
        return trackColor;
    }

    /**
     * White is swapped for black; other colours come back unchanged.
     */
    public int getElevationChartColor() {
        int curColor = getColor().getValue();
        if (Colors.getInstance().getStringFromColor(curColor).equals("White")) {
            return Colors.getInstance().getColorFromString("Black");
        } else {
            return curColor;
        }
    }

    /**
     * Returns the same profile for every track.
     */
    public String getDirectionsProfile() {
        return "cycling";
    }
    /**
     * Appends; see the three-argument insertNode.
     */
    private void insertNode(Node newNode, Project project) {
        insertNode(newNode, -1, project);
    }

    /**
     * Index -1 appends. The pair passed to updateQuadTree is (old tail, newNode) when appending and
     * (newNode, old head) at index 0. Any other index is taken as size-1 when adding at the end or
     * as 1 when adding at the front, as addElevationNodeBetween passes, and the pair is the new
     * node with its neighbour on the old side.
     */
    synchronized private void insertNode(Node newNode, int index, Project project) {
        // secondLast and first are the two ends of the segment passed to updateQuadTree.
        Node secondLast = null;
        Node first = null;

        if (index == -1) {
            if (nodes.size() > 0) {
                secondLast = nodes.get(nodes.size()-1);
            }
            first = newNode;

            nodes.add(newNode);

        } else {

            if (nodes.size() > 0) {
                if (index == 0) {
                    secondLast = newNode;
                    if (nodes.size() > 0) {
                        first = nodes.get(0);
                    }
                } else {
                    // With one node there is no inner neighbour, so no segment is passed.
                    if (nodes.size() < 2) {
                        secondLast = null;
                        first = null;
                    } else {
                        if (addingNodesAtTheEnd) {
                            secondLast = nodes.get(nodes.size() - 2);
                            first = newNode;
                        } else {
                            secondLast = newNode;
                            first = nodes.get(1);
                        }
                    }
                }

            }

            nodes.add(index, newNode);

        }

        // A null project, as during deserialization, skips the spatial index.
        if (project != null) {
            project.trackSet.updateQuadTree(this, secondLast, first);
        }
    }


    /**
     * Passes the segment at the growing end, between the new key node and its nearest filler, to
     * updateQuadTree; needs at least two nodes.
     */
    synchronized private void finalizeInsertNodesBetween(MainManager manager) {
        Node secondLast = null;
        Node first = null;

        if (addingNodesAtTheEnd) {
            secondLast = nodes.get(nodes.size()-2);
            first = nodes.get(nodes.size()-1);
        } else {
            secondLast = nodes.get(0);
            first = nodes.get(1);
        }

        manager.getProject().trackSet.updateQuadTree(this, secondLast, first);
    }

    public void setUUID(String uuid) {
        Utils.log("Debug", "setUUID: " + uuid);
        this.uuid = uuid;
    }

    public String getUUID() {
        return this.uuid;
    }

    /**
     * Starts from fresh UUIDs for all four keys and overlays the given entries, so keys the input
     * lacks still get a UUID.
     */
    public void setRevisionElementUUIDs(Map<String, String> revElementUUIDs) {
        initRevisionElementUUIDs(this.revisionElementUUIDs);
        Utils.log("Debug", "setRevisionElementUUIDs: " + revElementUUIDs);
        this.revisionElementUUIDs.putAll(revElementUUIDs);
    }

    public Map<String, String> getRevisionElementUUIDs() {
        return this.revisionElementUUIDs;
    }

    public LiveData<Boolean> isVisible() {
        return visible;
    }

    public LiveData<Boolean> isLocked() {
        return locked;
    }

    public LiveData<Boolean> isRecordingActive() {
        return recordingActive;
    }

    public void setVisible(boolean isVisible) {
        this.visible.postValue(isVisible);
    }

    public void setLocked(boolean isLocked) {
        this.locked.postValue(isLocked);
    }

    public void setRecordingActive(boolean recordingActive) {
        this.recordingActive.postValue(recordingActive);
    }

    /**
     * Editable only when visible and not locked; both values are unboxed.
     */
    public boolean isEditable() {
        return visible.getValue() && !locked.getValue();
    }

    public boolean isAffectedByUndoRedo() {
        return affectedByUndoRedo;
    }

    public void setAffectedByUndoRedo(boolean affectedByUndoRedo) {
        this.affectedByUndoRedo = affectedByUndoRedo;
    }
}

/*
 * Keeps an ordered list of tracks and a waypoint set for one project, tracks which track is
 * active, and indexes track line segments in a quad tree for nearest-segment lookups. Totals such
 * as length, ups and downs treat the tracks as one route joined in list order. Changes to the
 * active track go through manager.runOnUIThread, and the UI controller hears of each change.
 * Merging runs a background thread and then finishes on the UI thread, and reCreate sums ups and
 * downs on its own thread. Fields marked transient are not serialized, so after deserialization
 * they keep Java defaults until set again.
 */
package com.lorriro.sketchatrack.track;

import android.location.Location;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.manager.mapoverlays.trackline.TrackLineManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.WaypointMarkerManager;
import com.lorriro.sketchatrack.track.quadtree.QuadTree;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPointFetcher;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;
import com.lorriro.sketchatrack.waypoints.WaypointSet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TrackSet implements Serializable {
    private static final long serialVersionUID = -2670171322664281469L;

    private List<Track> tracks;
    private WaypointSet waypointSet;

    /**
     * Only stored and returned here; -1 is the value before any index is set.
     */
    private int saveIndex = -1;
    private String saveName = "";

    /**
     * Holds LineSegment entries between consecutive nodes. updateQuadTree adds or replaces them
     * and removeQuadTreeEntriesForNode takes them out.
     */
    private transient QuadTree quadTree;
    /**
     * One-element output buffer for Location.distanceBetween, which writes the distance in metres
     * into index 0. It is reused across calls, and activateClosestEndPoint re-creates it when it
     * is null, as it is after deserialization.
     */
    private transient float[] temp;

    /**
     * Starts true and is changed only through setAllVisible, which posts the value.
     */
    private MutableLiveData<Boolean> allVisible = new MutableLiveData<>(true);
    /**
     * Null means no track is active. Only the runnable in setActiveTrack assigns it.
     */
    private transient Track activeTrack;
    private transient boolean polylineEnabled;

    /**
     * The flag is given to each track built by createTrack and to the waypoint set.
     */
    public TrackSet(boolean polylineEnabled) {
        this.polylineEnabled = polylineEnabled;
        tracks = new ArrayList<>();
        temp = new float[1];
        quadTree = new QuadTree(0, -180, -90, 360, 180);
        waypointSet = new WaypointSet(polylineEnabled);
    }

    /**
     * Polylines are enabled by default.
     */
    public TrackSet() {
        this(true);
    }

    /**
     * Passes each track's revision element UUID map to the static Track helper to be initialised
     * again.
     */
    public void resetRelations() {
        for (int i = 0; i < tracks.size(); i++) {
            Track.initRevisionElementUUIDs(tracks.get(i).getRevisionElementUUIDs());
        }
    }

    public void setSaveIndex(int index) {
        saveIndex = index;
    }

    public int getSaveIndex() {
        return saveIndex;
    }

    public void setSaveName(String name) {
        saveName = name;
    }

    public String getSaveName() {
        return saveName;
    }

    /**
     * Rebuilds each track's map overlays, passing the track's list index, then the waypoint
     * markers. Ups and downs are summed on a separate thread, so the end-marker update below can
     * run before that sum is finished.
     */
    public void reCreate(TrackLineManager trackLineManager, WaypointMarkerManager waypointMarkersManager, MainManager manager) {
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).reCreate(i, trackLineManager, manager);
        }
        waypointSet.reCreate(waypointMarkersManager);
        new Thread("TT.reCreate") {
            @Override
            public void run() {
                accumulateUpsAndDowns();
            }
        }.start();
        trackLineManager.updateActiveEndMarker();
    }

    /**
     * Clears the quad tree, discards every track and every waypoint with its marker, clears the
     * active track and drops the undo history.
     */
    public void reset(MainActivity activity) {
        quadTree.clear();

        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).discard(activity.getManager());
        }
        tracks.clear();
        // Loops over a copy so that removeWaypoint can change the set's own list without breaking
        // the loop.
        for (Waypoint waypoint : new ArrayList<>(waypointSet.getWaypoints())) {
            waypointSet.removeWaypoint(waypoint, activity.getManager());
        }
        // Runs through manager.runOnUIThread, so activeTrack may still point at a discarded track
        // until that runnable has run.
        setActiveTrack(null, activity.getManager());

        activity.getManager().getUndoManager().discard();
    }

    /**
     * A null activity is allowed: the track is then built without a manager and never made active,
     * even if makeActive is true. New tracks always go at the end of the list.
     */
    public Track createTrack(final MainActivity activity, boolean makeActive) {

        Track track;
        if (activity == null) {
            track = new Track(getNextTrackId(), polylineEnabled, null);
        } else {
            track = new Track(getNextTrackId(), polylineEnabled, activity.getManager());
        }

        tracks.add(track);
        if (makeActive && activity != null) {
            setActiveTrack(track, activity.getManager());
        }

        return track;
    }

    /**
     * Returns one more than the largest id, or 0 when there are no tracks. Example: ids 0, 4 and 2
     * give 5. Gaps left by deleted tracks are not reused.
     */
    public int getNextTrackId() {
        int id = 0;
        for (int i = 0; i < tracks.size(); i++) {
            id = Math.max(tracks.get(i).getId() + 1, id);
        }
        return id;
    }

    public Track getActiveTrack(MainManager manager) {
        return getActiveTrack(manager, true);
    }

    /**
     * With selectLastIfNull, an empty selection falls back to the last track. That change goes
     * through runOnUIThread, so whether this call already returns that track depends on when the
     * manager runs the runnable.
     */
    public Track getActiveTrack(MainManager manager, boolean selectLastIfNull) {
        if (activeTrack == null && selectLastIfNull) {
            if (tracks.size() > 0) {
                setActiveTrack(tracks.get(tracks.size() - 1), manager);
            }
        }

        return activeTrack;
    }

    public void setActiveTrack(Track newActiveTrack, final MainManager manager) {
        setActiveTrack(newActiveTrack, manager, false);
    }

    /**
     * Nothing changes if the same track is chosen again. In that case updateEndMarkerOnly only
     * asks for the end marker to be redrawn, for example after the track's drawing direction
     * changed.
     */
    public void setActiveTrack(final Track newActiveTrack, final MainManager manager, final boolean updateEndMarkerOnly) {
        manager.runOnUIThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (activeTrack == newActiveTrack) {
                            if (updateEndMarkerOnly) {
                                manager.getTrackLineManager().updateActiveEndMarker();
                            }
                            return;
                        }

                        // Called before the field is overwritten so that the controller gets both
                        // the new and the previous track.
                        manager.getActivity().getUIController().onSetActiveTrack(newActiveTrack, activeTrack);
                        activeTrack = newActiveTrack;

                        manager.updateUI();

                        manager.updateElevationChart();
                        manager.getTrackLineManager().updateActiveEndMarker();

                    }
                }
        );
    }

    /**
     * An id of -1 clears the selection. An id that matches no track leaves the selection as it is.
     */
    public void setActiveTrackById(int id, final MainManager manager) {
        if (id == -1) {
            setActiveTrack(null, manager);
            return;
        }

        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == id) {
                setActiveTrack(tracks.get(i), manager);
                return;
            }
        }
    }

    /**
     * Needs a non-null activeTrack. Wraps from the last index to 0; with three tracks and index 2
     * active, index 0 is chosen. If the active track is no longer in the list, its index is -1 and
     * the first track is chosen. If the list is empty, -1 < -1 is false, nextIndex becomes 0, and
     * the size check then clears the selection.
     */
    public void activateNextTrack(MainManager manager) {
        int currentId = activeTrack.getId();
        int currentIndex = getIndexOfTrack(currentId);

        int nextIndex;

        if (currentIndex < tracks.size() - 1) {
            nextIndex = currentIndex + 1;
        } else {
            nextIndex = 0;
        }

        if (tracks.size() > 0) {
            setActiveTrack(tracks.get(nextIndex), manager);
        } else {
            setActiveTrack(null, manager);
        }
    }

    /**
     * Wraps from index 0, or from a track not found (-1), to the last track.
     */
    public void activatePrevTrack(MainManager manager) {
        int currentId = activeTrack.getId();
        int currentIndex = getIndexOfTrack(currentId);

        int prevIndex;

        if (currentIndex > 0) {
            prevIndex = currentIndex - 1;
        } else {
            prevIndex = tracks.size() - 1;
        }

        setActiveTrack(tracks.get(prevIndex), manager);
    }

    public List<Track> getTracks() {
        return tracks;
    }

    /**
     * Never removes the only remaining track. If the last track is active, the one before it is
     * made active before the removal.
     */
    public void removeLast(MainManager manager) {
        if (tracks.size() > 1) {
            if (activeTrack == tracks.get(tracks.size() - 1)) {
                setActiveTrack(tracks.get(tracks.size() - 2), manager);
            }

            tracks.remove(tracks.size() - 1);
        }
    }

    public float getLength() {
        float length = 0;
        for (int i = 0; i < tracks.size(); i++) {
            length += tracks.get(i).getLength();
        }
        return length;
    }

    public NodeWithTrack getVirtualNodeForClosestPointOnTrack(LatLng latLng, float maxDistanceThreshold
            , MainManager manager, boolean preferActiveTrack) {
        return getVirtualNodeForClosestPointOnTrack(latLng.latitude, latLng.longitude
                , maxDistanceThreshold, manager, preferActiveTrack);
    }

    /**
     * Copies the position, distance, ups and downs of the fetcher's virtual node into a new
     * NodeWithTrack that also records the track it lies on. With preferActiveTrack, the active
     * track is passed through getActiveTrack, which may first select the last track. Returns null
     * when the fetcher returns no point.
     */
    public NodeWithTrack getVirtualNodeForClosestPointOnTrack(double latitude, double longitude
            , float maxDistanceThreshold, MainManager manager, boolean preferActiveTrack) {
        ClosestPointFetcher closestPointFetcher = manager.getClosestPointFetcher();
        Project project = manager.getProject();

        ClosestPoint closestPoint = closestPointFetcher.getClosestPointOnTrack(
                project
                , null
                , latitude
                , longitude
                , maxDistanceThreshold
                , false
                , true
                , preferActiveTrack ? getActiveTrack(manager) : null);

        if (closestPoint != null) {
            float distance = closestPoint.getVirtualNode().getDistance();
            int ups = closestPoint.getVirtualNode().getUps();
            int downs = closestPoint.getVirtualNode().getDowns();
            NodeWithTrack virtualNode = new NodeWithTrack(closestPoint.getVirtualNode().getLatLng()
                    , closestPoint.getVirtualNode().getLatLngMapbox()
                    , -32768
                    , false
                    , closestPoint.getTrack());
            virtualNode.setUps(ups);
            virtualNode.setDowns(downs);
            virtualNode.setDistance(distance);

            return virtualNode;
        }

        return null;
    }

    /**
     * Walks the tracks as one route, keeping the length, ups and downs of the tracks already
     * passed, and hands the rest of the distance to the first track that reaches it. Example:
     * lengths 100 and 50 with distance 120 skip track 0 (length 100), ask track 1 for 20, then add
     * 100 to the node's distance and track 0's ups and downs to its own. A distance of exactly 100
     * stays in track 0 because the test is >=. Beyond the total length the result is null.
     */
    public Node getVirtualNodeAtLength(float distanceFromStart) {
        float length = 0;
        int ups = 0;
        int downs = 0;
        for (int i = 0; i < tracks.size(); i++) {
            if (length + tracks.get(i).getLength() >= distanceFromStart) {
                Node virtualNode = tracks.get(i).getVirtualNodeAtLength(distanceFromStart - length);
                if (virtualNode != null) {
                    virtualNode.setDistance(virtualNode.getDistance() + length);
                    virtualNode.setUps(virtualNode.getUps() + ups);
                    virtualNode.setDowns(virtualNode.getDowns() + downs);
                }
                return virtualNode;
            } else {
                length += tracks.get(i).getLength();
                ups += tracks.get(i).getAccumulatedUp();
                downs += tracks.get(i).getAccumulatedDown();
            }
        }
        return null;
    }

    /**
     * Tracks that have nodes but add up to zero length also count as empty.
     */
    public boolean isEmpty() {
        return getLength() == 0;
    }

    /**
     * Reverses both the list order and each track, so the joined route runs from its old end to
     * its old start.
     */
    public void reverseDirection(MainManager manager) {
        List<Track> temp = new ArrayList<>(tracks);
        tracks.clear();
        for (int i = temp.size() - 1; i >= 0; i--) {
            temp.get(i).reverseDirection(manager);
            tracks.add(temp.get(i));
        }
    }

    /**
     * Runs on the calling thread, one track at a time; reCreate is the caller that moves it to a
     * background thread.
     */
    public void accumulateUpsAndDowns() {
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).accumulateUpsAndDowns();
        }
    }

    public void updatePolylines(MainManager manager) {
        for (int i = 0; i < tracks.size(); i++) {
            tracks.get(i).updatePolyline(manager);
        }
    }

    public int getAccumulatedUp() {
        int up = 0;
        for (int i = 0; i < tracks.size(); i++) {
            up += tracks.get(i).getAccumulatedUp();
        }
        return up;
    }

    public int getAccumulatedDown() {
        int down = 0;
        for (int i = 0; i < tracks.size(); i++) {
            down += tracks.get(i).getAccumulatedDown();
        }
        return down;
    }

    public Track splitTrackAtClosestPoint(ClosestPoint closestPoint, MainManager manager) {
        return splitTrackAtClosestPoint(closestPoint, false, manager);
    }

    /**
     * Finds the list indexes of the two nodes around the closest point. If either is missing, the
     * state is logged and null is returned before anything changes.
     */
    public Track splitTrackAtClosestPoint(ClosestPoint closestPoint, boolean fromRedo, MainManager manager) {
        Track track = closestPoint.getTrack();

        int index = track.getNodes().indexOf(closestPoint.getNodeB());
        int copyFromIndex = track.getNodes().indexOf(closestPoint.getNodeA());

        if (index == -1 || copyFromIndex == -1) {
            FirebaseCrashlytics.getInstance().log("splitTrackAtClosestPoint not found: "
                    + index + ", " + copyFromIndex + ", " + track.getUUID()
                    + ", " + (closestPoint.getNodeA() != null) + ", " + (closestPoint.getNodeB() != null)
                    + ", " + track.getNodes().size() + ", " + (closestPoint.getNodeA() != null && closestPoint.getNodeA().isKeyNode())
                    + ", " + (closestPoint.getNodeB() != null && closestPoint.getNodeB().isKeyNode()));
            return null;
        }

        // advance to the next keyNode
        while (index < track.nodes.size() - 1 && !track.nodes.get(index).isKeyNode()) {
            index++;
        }

        // go back to the previous keyNode
        while (copyFromIndex > 0 && !track.nodes.get(copyFromIndex).isKeyNode()) {
            copyFromIndex--;
        }


        Track newTrack = null;

        int nextTrackId = getNextTrackId();
        // The new track goes directly after the original so the list order still follows the
        // route. It is recorded as a new track before nodes are copied into it.
        newTrack = new Track(nextTrackId, manager);

        tracks.add(getIndexOfTrack(track.getId()) + 1, newTrack);
        manager.getActionsManager().getTrackActions().captureNewTrack(manager.getProject(), null, null, false, ActionsManager.ActionSource.INPUT, newTrack);

        newTrack.copyFrom(track, index, manager);
        newTrack.setColor(track.getColor().getValue());

        // A new track with one node or fewer is removed again and a delete is recorded, so the
        // action log sees both a create and a delete, and null is returned. The original is still
        // trimmed below.
        if (newTrack.getNodes().size() <= 1) {
            manager.getProject().trackSet.removeTrack(newTrack, manager);
            manager.getActionsManager().getTrackActions().captureDeleteTrack(manager.getProject(), newTrack);

            if (fromRedo) {
                FirebaseCrashlytics.getInstance().log("splitTrackAtClosestPoint newTrack nodeSize = " + newTrack.getNodes().size()
                        + ", copyFromIndex = " + index + ", track size = " + track.getNodes().size());
            }

            newTrack = null;
        } else {
            // snap the split points to the surrounding key nodes
            closestPoint.setNodeA(track.nodes.get(copyFromIndex));
            closestPoint.setNodeB(track.nodes.get(index));

            if (!closestPoint.getNodeA().isKeyNode() || !closestPoint.getNodeB().isKeyNode()) {
                FirebaseCrashlytics.getInstance().log("splitTrackAtClosestPoint no keyNode found: "
                        + closestPoint.getNodeA().isKeyNode() + ", " + closestPoint.getNodeB().isKeyNode()
                        + ", " + copyFromIndex + ", " + index + ", " + track.nodes.size());
            }

            manager.getUndoManager().recordTrackAction(null, MainManager.Mode.SPLIT, false, track, newTrack, closestPoint, 0, 0);
        }

        // A redo skips the trim, so copyFromIndex (4 in the example above) is only applied to the
        // original track outside redo.
        if (!fromRedo) {
            track.removeFrom(copyFromIndex, manager);
        }

        return newTrack;
    }

    // returns true when the end of the track has been activated, false if its start
    public boolean activateClosestEndPoint(LatLng latLng, MainManager manager) {
        // Ties keep the earlier match, because the tests below use a strict <. Within one track
        // the start is tested first, so the end wins only when it is strictly closer. If no
        // editable track has nodes, the defaults make track 0 active, adding at its end.
        float minDistance = Float.MAX_VALUE;
        int bestTrackIndex = 0;
        boolean bestEndIsA = true;

        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);

            // consider only editables
            if (!track.isEditable()) {
                continue;
            }

            List<Node> nodes = track.nodes;

            if (nodes.size() > 0) {
                LatLng firstNode = nodes.get(0).getLatLng();
                Point firstNodeMapbox = nodes.get(0).getLatLngMapbox();
                // In preview mode, when adding at the start, the second node is compared instead
                // of the first. The end check below does the same with the second-to-last node
                // when adding at the end.
                if (track.isInPreviewMode() && !track.isAddingNodesAtTheEnd() && nodes.size() > 1) {
                    firstNode = nodes.get(1).getLatLng();
                    firstNodeMapbox = nodes.get(1).getLatLngMapbox();
                }

                if (temp == null) {
                    temp = new float[1];
                }

                // Uses the Google LatLng when present and otherwise the Mapbox Point.
                if (firstNode != null) {
                    Location.distanceBetween(firstNode.latitude, firstNode.longitude
                            , latLng.latitude, latLng.longitude, temp);

                } else {
                    Location.distanceBetween(firstNodeMapbox.latitude(), firstNodeMapbox.longitude()
                            , latLng.latitude, latLng.longitude, temp);
                }

                float distance = temp[0];
                if (distance < minDistance) {
                    minDistance = distance;
                    bestTrackIndex = i;
                    bestEndIsA = false;
                }

                LatLng lastNode = nodes.get(nodes.size() - 1).getLatLng();
                Point lastNodeMapbox = nodes.get(nodes.size() - 1).getLatLngMapbox();
                if (track.isInPreviewMode() && track.isAddingNodesAtTheEnd() && nodes.size() > 1) {
                    lastNode = nodes.get(nodes.size() - 2).getLatLng();
                    lastNodeMapbox = nodes.get(nodes.size() - 2).getLatLngMapbox();
                }

                if (lastNode != null) {
                    Location.distanceBetween(lastNode.latitude, lastNode.longitude
                            , latLng.latitude, latLng.longitude, temp);
                } else {
                    Location.distanceBetween(lastNodeMapbox.latitude(), lastNodeMapbox.longitude()
                            , latLng.latitude, latLng.longitude, temp);
                }
                distance = temp[0];
                if (distance < minDistance) {
                    minDistance = distance;
                    bestTrackIndex = i;
                    bestEndIsA = true;
                }
            }
        }

        // The change flag is passed as updateEndMarkerOnly, so the end marker is still redrawn
        // when the same track stays active but its adding end moves.
        boolean addingNodesAtTheEndChanged = tracks.get(bestTrackIndex).isAddingNodesAtTheEnd() != bestEndIsA;
        tracks.get(bestTrackIndex).setAddingNodesAtTheEnd(bestEndIsA);
        setActiveTrack(tracks.get(bestTrackIndex), manager, addingNodesAtTheEndChanged);

        return bestEndIsA;
    }

    /**
     * Linear search that returns the first match or null.
     */
    public Track getTrackByUUID(String uuid) {
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            if (track.getUUID().equals(uuid)) {
                return track;
            }
        }
        return null;
    }

    /**
     * Returns null when there is no waypoint set.
     */
    public Waypoint getWaypointByUUID(String uuid) {
        return waypointSet != null ? waypointSet.getWaypointByUUID(uuid) : null;
    }

    /**
     * Returns the first track with the id, or null.
     */
    public Track getTrackForId(int id) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == id) {
                return tracks.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the list position of the first track with the id, or -1 if there is none.
     */
    public int getIndexOfTrack(int id) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The track is removed from the list before the UI runnable runs. When it was the active
     * track, activateNextTrack therefore finds index -1 and selects the first remaining track, or
     * none if the list is empty.
     */
    public void deleteTrack(final Track track, final MainManager manager) {
        if (track != null) {
            Utils.log(Utils.LOG_TAG, "before track.delete");
            track.delete(manager);
            Utils.log(Utils.LOG_TAG, "after track.delete");

            getTracks().remove(track);

            manager.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (getActiveTrack(manager) == track) {
                        activateNextTrack(manager);
                    } else {
                        manager.getActivity().getUIController().onTrackDeleted();
                    }
                }
            });
        }
    }

    /**
     * Same steps as deleteTrack, but it calls discard instead of delete and does the active-track
     * check on the calling thread, followed by a UI refresh.
     */
    public void removeTrack(final Track track, final MainManager manager) {
        if (track != null) {
            track.discard(manager);

            getTracks().remove(track);
            if (getActiveTrack(manager) == track) {
                activateNextTrack(manager);
            }
            manager.updateUI();
        }
    }

    public QuadTree getQuadTree() {
        return quadTree;
    }

    /**
     * Removes only segments owned by the given track. A node's reference is cleared only when its
     * segment was actually taken out of a leaf.
     */
    public void removeQuadTreeEntriesForNode(Track track, Node node) {
        LineSegment ls = node.getLineSegmentBefore();
        if (ls != null && ls.getTrack() == track) {
            if (ls.getLeafNode() != null) {
                ls.getLeafNode().remove(ls);
                node.setLineSegmentBefore(null);
            }
        }

        ls = node.getLineSegmentAfter();
        if (ls != null && ls.getTrack() == track) {
            if (ls.getLeafNode() != null) {
                ls.getLeafNode().remove(ls);
                node.setLineSegmentAfter(null);
            }
        }
    }

    /**
     * Does nothing unless both nodes are given. If A's after-segment is already the same object as
     * B's before-segment and joins exactly A to B, only its owning track is reassigned. Otherwise
     * any old segments on either side are removed from the tree before the new shared segment is
     * linked and inserted.
     */
    public void updateQuadTree(Track track, Node nodeA, Node nodeB) {
        if (nodeA != null && nodeB != null) {
            // if it already has correct references, we dont remove from quadTree
            if (nodeA.getLineSegmentAfter() != null
                    && nodeB.getLineSegmentBefore() != null
                    && nodeA.getLineSegmentAfter().getNodeA() == nodeA
                    && nodeA.getLineSegmentAfter().getNodeB() == nodeB
                    && nodeA.getLineSegmentAfter() == nodeB.getLineSegmentBefore()) {
                nodeA.getLineSegmentAfter().setTrack(track);
                return;
            }

            LineSegment lineSegment = new LineSegment(track, nodeA, nodeB);

            if (nodeA.getLineSegmentAfter() != null) {
                quadTree.remove(nodeA.getLineSegmentAfter());
            }

            if (nodeB.getLineSegmentBefore() != null) {
                quadTree.remove(nodeB.getLineSegmentBefore());
            }

            nodeA.setLineSegmentAfter(lineSegment);
            nodeB.setLineSegmentBefore(lineSegment);

            quadTree.insert(lineSegment);
        }
    }


    /**
     * Preview mode is ended on the calling thread before the merge. The background thread reads
     * trackB's joining node, its last node or its first, while holding trackB's lock, then appends
     * it into trackA. The UI thread then activates trackA, removes trackB, and records the undo
     * step with that joining node, the inverted end flags and trackB's color. Last come the UI
     * refresh, the elevation request and hiding the wait view.
     */
    public void mergeTracks(final Track trackA, final Track trackB, final boolean atTheEndOfA, final boolean atTheEndOfB, final MainActivity activity) {
        activity.getManager().exitPreviewMode();

        new Thread("TT.mergeTracks") {
            @Override
            public void run() {
                Node bNode;
                synchronized (trackB) {
                    bNode = trackB.getNodes().get(0);
                    if (atTheEndOfB) {
                        bNode = trackB.getNodes().get(trackB.getNodes().size() - 1);
                    }
                }

                trackA.addFrom(trackB, atTheEndOfA, atTheEndOfB, activity.getManager());
                final Node firstBNode = bNode;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        trackA.setAddingNodesAtTheEnd(true);
                        setActiveTrack(trackA, activity.getManager());
                        removeTrack(trackB, activity.getManager());
                        activity.getManager().getActionsManager().getTrackActions().captureDeleteTrack(activity.getManager().getProject(), trackB);

                        activity.getManager().getUndoManager().recordTrackAction(
                                firstBNode, MainManager.Mode.MERGE, !atTheEndOfA, !atTheEndOfB, trackA, trackB
                                , null, 0, trackB.getColor().getValue());

                        activity.getManager().updateUI();
                        activity.getManager().requestElevations();
                        activity.getManager().getUndoManager().finishedInput();
                        activity.getManager().getProject().onModified();
                        activity.hideWaitView();
                    }
                });
            }
        }.start();
    }

    public WaypointSet getWaypointSet() {
        return waypointSet;
    }

    /**
     * Observers get values on the main thread.
     */
    public LiveData<Boolean> isAllVisible() {
        return allVisible;
    }

    /**
     * postValue can be called from any thread. If several values are posted before dispatch, only
     * the last one is delivered.
     */
    public void setAllVisible(boolean visible) {
        allVisible.postValue(visible);
    }

    /**
     * Logs each track's list index, id, node count, UUID and its start, end and color revision
     * UUIDs.
     */
    public void debugPrint() {
        Utils.log(Utils.LOG_TAG, "----------------------------- TrackSet ---------------------");

        Utils.log(Utils.LOG_TAG, "tracks count: " + getTracks().size());

        for (int i = 0; i < getTracks().size(); i++) {
            Track track = getTracks().get(i);
            Utils.log(Utils.LOG_TAG, "Track " + i + ", id = " + track.getId()
                    + ", nodes count: " + track.getNodes().size()
                    + ", uuid: " + track.getUUID());
            Utils.log(Utils.LOG_TAG, "RevisionElements, start: "
                    + track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_START)
                    + ", end: " + track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END)
                    + ", color: " + track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_COLOR));
        }

        Utils.log(Utils.LOG_TAG, "----------------------------- TrackSet end---------------------");

    }
}

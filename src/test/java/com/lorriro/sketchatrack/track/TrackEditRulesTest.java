/*
 * Checks the track edits on the track set of the project the app opens: finding the closest
 * segment, splitting, merging, reversing and erasing track ends. Each test builds tracks from key
 * nodes placed a given number of meters east of one base point, and north of it for merges, so
 * expected results can be written as distances. Lookups go through the manager's closest point
 * fetcher, while splits, merges and reversals go through the track set, with the manager or the
 * activity passed in as each call needs. The activity, manager and track set are fetched again
 * before every test.
 */
package com.lorriro.sketchatrack.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The track edits drawing and erasing rest on: finding segments, splitting, merging, reversing
 * and erasing ends, on the track set of the project the app opens.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEditRulesTest {

    /**
     * Every test point is an offset in meters from this latitude and longitude; the helpers turn
     * the meters into degrees.
     */
    private static final LatLng BASE = new LatLng(48.2, 16.37);

    /**
     * Set by openTheFirstProject before each test; the track set is the one of the manager's
     * current project.
     */
    private MainActivityMapbox map;
    private MainManager manager;
    private TrackSet trackSet;

    @Before
    public void openTheFirstProject() throws Exception {
        map = TestApp.start(null, MainActivityMapbox.class);
        manager = map.getManager();
        trackSet = manager.getProject().trackSet;
    }

    @Test
    public void segmentsAddedAtEitherEndAreFound() {
        // 20 m apart, so no elevation nodes come between them.
        Track track = track(0, 20, 40, 60);
        // From here on new key nodes go before the first one, so after the two adds the nodes run
        // -40, -20, 0, 20, 40, 60 from index 0.
        track.setAddingNodesAtTheEnd(false);
        add(track, -20);
        add(track, -40);

        List<Node> nodes = track.getNodes();
        assertEquals(6, nodes.size());
        for (int i = 0; i < nodes.size() - 1; i++) {
            // Segment i runs from -40 + 20 i to -20 + 20 i, so -30 + 20 i is its midpoint, asked 2
            // m north of the track with radius 5; for i = 0 the query is at -30 and must return
            // the nodes at -40 and -20.
            ClosestPoint hit = lookup(-30 + 20 * i, 2, 5);
            assertNotNull("segment " + i, hit);
            assertSame(track, hit.getTrack());
            assertSame(nodes.get(i), hit.getNodeA());
            assertSame(nodes.get(i + 1), hit.getNodeB());
        }
        // A point 60 m north of the track, with radius 20, must find no segment at all.
        assertNull(lookup(10, 60, 20));
    }

    @Test
    public void splitCutsBetweenTheKeyNodesAroundThePoint() {
        // The 200 m gap between 20 and 220 is filled with elevation nodes.
        Track track = track(0, 20, 220, 240, 260);
        // Only the key nodes at 0 and 20 should remain in the first track after the split.
        int keyNodesBefore = 2;
        assertTrue(track.getNodes().size() > 5);
        // The key nodes at 220, 240 and 260 span 40 m, the length the new track must have.
        float lengthAfterGap = 40;

        ClosestPoint hit = lookup(120, 0, 5);
        // The hit at 120 m falls inside the gap, between elevation nodes, so the split has to
        // reach out to the key nodes at 20 and 220 on either side instead of cutting at the hit.
        assertFalse(hit.getNodeA().isKeyNode() && hit.getNodeB().isKeyNode());
        Track second = trackSet.splitTrackAtClosestPoint(hit, manager);
        TestApp.idle(50);

        assertEquals(2, trackSet.getTracks().size());
        assertSame(second, trackSet.getTracks().get(1));
        // The first track now ends at its key node at 20 m, the gap's elevation nodes are gone,
        // and the new track starts at 220 m with a distance of 0.
        assertEquals(keyNodesBefore, track.getNodes().size());
        assertEquals(eastOf(20).longitude, track.getNodes().get(1).getLongitude(), 1e-6);
        assertEquals(3, second.getNodes().size());
        assertEquals(eastOf(220).longitude, second.getNodes().get(0).getLongitude(), 1e-6);
        assertEquals(0, second.getNodes().get(0).getDistance(), 0.01);
        assertEquals(lengthAfterGap, second.getLength(), 0.5);
        assertEquals(track.getColor().getValue(), second.getColor().getValue());

        // The cut stretch is gone; what follows it now belongs to the new track.
        assertNull(lookup(120, 0, 5));
        assertSame(second, lookup(230, 0, 5).getTrack());
        assertSame(track, lookup(10, 0, 5).getTrack());
    }

    @Test
    public void splittingAtAPointWhoseNodeIsMissingFindsNothing() {
        track(0, 20, 40);
        ClosestPoint hit = lookup(10, 0, 5);
        // Clearing node A leaves the hit without a segment to cut.
        hit.setNodeA(null);

        // A null result means no split happened; the set keeps its single track.
        assertNull(trackSet.splitTrackAtClosestPoint(hit, manager));
        assertEquals(1, trackSet.getTracks().size());
    }

    @Test
    public void mergeJoinsTheTracksInPathOrderForEveryPairOfEnds() throws Exception {
        // a runs 0..40 m east; b lies 100 m north of it. The flags say which ends touch.
        assertEquals(List.of(0, 20, 40, 140, 120, 100), merged(true, true));
        // A true first flag joins at a's end, so a comes first; a true second flag joins at b's
        // end, so b runs backwards; for example (false, false) puts b first, reversed as 140, 120,
        // 100, and then a from 0.
        assertEquals(List.of(0, 20, 40, 100, 120, 140), merged(true, false));
        assertEquals(List.of(100, 120, 140, 0, 20, 40), merged(false, true));
        assertEquals(List.of(140, 120, 100, 0, 20, 40), merged(false, false));
    }

    @Test
    public void reversingKeepsTheLengthAndTheGrowingEnd() {
        Track first = track(0, 20, 120);
        Track second = track(200, 220);
        float length = first.getLength();
        // The revision element ids of both ends are kept so the test can check that reversing
        // swaps them.
        String start = first.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_START);
        String end = first.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END);
        int nodes = first.getNodes().size();

        // Only the order of the list and the first track are checked: the two tracks swap places,
        // and the first track's nodes run from 120 m back to 0 with the same count and length.
        trackSet.reverseDirection(manager);

        assertSame(second, trackSet.getTracks().get(0));
        assertSame(first, trackSet.getTracks().get(1));
        assertEquals(nodes, first.getNodes().size());
        assertEquals(eastOf(120).longitude, first.getNodes().get(0).getLongitude(), 1e-6);
        assertEquals(BASE.longitude, first.getNodes().get(nodes - 1).getLongitude(), 1e-6);
        assertEquals(length, first.getLength(), 0.01);
        assertEquals(end, first.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_START));
        assertEquals(start, first.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END));

        // Drawing on goes on at the end that was growing before: the one at 120 m.
        add(first, 140);
        // The new node lands at index 0, the former end, and adds the 20 m from 120 to 140 to the
        // length.
        assertEquals(eastOf(140).longitude, first.getNodes().get(0).getLongitude(), 1e-6);
        assertEquals(length + 20, first.getLength(), 0.5);
    }

    @Test
    public void erasingEndsTakesOnlyTheNodesWithinReach() {
        Track track = track(0, 20, 40, 140);
        // The 100 m gap between 40 and 140 is filled with elevation nodes, so there are more than
        // the four key nodes.
        int nodes = track.getNodes().size();
        assertTrue(nodes > 4);

        // At 90 m neither end, at 0 or at 140, is within 10 m, so nothing is erased and false
        // comes back.
        assertFalse(track.eraseEnds(eastOf(90), 10, manager, eraseAction()));
        assertEquals(nodes, track.getNodes().size());

        // The far end goes with the elevation nodes before it; the start is out of reach.
        assertTrue(track.eraseEnds(eastOf(135), 10, manager, eraseAction()));
        // Left are the key nodes at 0, 20 and 40; the end at 140 was 5 m from the eraser.
        assertEquals(3, track.getNodes().size());
        assertEquals(eastOf(40).longitude, track.getNodes().get(2).getLongitude(), 1e-6);
        assertEquals(40, track.getLength(), 0.5);

        // Node after node comes within reach, until nothing is left.
        assertTrue(track.eraseEnds(eastOf(20), 30, manager, eraseAction()));
        // From 20 m with reach 30, both remaining ends lie 20 m away, so the whole track goes.
        assertEquals(0, track.getNodes().size());
    }

    //region helpers

    private static LatLng eastOf(double meters) {
        // Converts meters east to degrees of longitude, taking 111195 m per degree scaled by the
        // cosine of the latitude; at 48.2 degrees that is about 74116 m per degree, so 20 m is
        // about 0.00027 degrees.
        return new LatLng(BASE.latitude, BASE.longitude + meters / (111195 * Math.cos(Math.toRadians(BASE.latitude))));
    }

    private static LatLng at(double east, double north) {
        LatLng p = eastOf(east);
        // North offsets use 111195 m per degree of latitude, with no cosine.
        return new LatLng(p.latitude + north / 111195, p.longitude);
    }

    /** A new active track through points at these distances east of BASE. */
    private Track track(double... east) {
        // Each call makes a new track, and the following key nodes go into it.
        Track track = trackSet.createTrack(map, true);
        for (double meters : east) {
            add(track, meters);
        }
        return track;
    }

    private void add(Track track, double east) {
        // Adds one key node through the same call used for drawing, with null for the last three
        // arguments.
        track.addKeyNodeWithAntimeridianCrossingCheck(eastOf(east), manager, null, null, null);
    }

    private ClosestPoint lookup(double east, double north, float radius) {
        // Asks for the track segment near a point given in meters east and north of BASE; null
        // means nothing within the radius.
        LatLng p = at(east, north);
        return manager.getClosestPointFetcher().getClosestPointOnTrack(manager.getProject(), null,
                p.latitude, p.longitude, radius, true, true, null);
    }

    private com.lorriro.sketchatrack.database.entities.ActionAndActionNodes eraseAction() {
        // Each call begins a new ERASE action from input, so each eraseEnds call records into its
        // own action.
        return manager.getActionsManager().getTrackActions().beginAction(manager.getProject(),
                MainManager.Mode.ERASE, ActionsManager.ActionSource.INPUT, "test");
    }

    /** Merges a fresh b into a fresh a and returns a's key nodes as meters east (b's plus 100). */
    private List<Integer> merged(boolean atTheEndOfA, boolean atTheEndOfB) throws Exception {
        Track a = track(0, 20, 40);
        Track b = trackSet.createTrack(map, true);
        for (double east : new double[]{0, 20, 40}) {
            // b gets the same three offsets as a, but 100 m north of it.
            b.addKeyNodeWithAntimeridianCrossingCheck(at(east, 100), manager, null, null, null);
        }
        trackSet.mergeTracks(a, b, atTheEndOfA, atTheEndOfB, map);
        // The merge finishes later; the wait ends once b has left the track list.
        TestApp.waitFor("the merge", () -> !trackSet.getTracks().contains(b));
        // a outlives the merge and stays the active track.
        assertSame(a, trackSet.getActiveTrack(manager));

        List<Integer> result = new ArrayList<>();
        for (Node node : a.getNodes()) {
            if (!node.isKeyNode()) {
                continue;
            }
            // Reverses eastOf and at: for example, a node of b at 40 m east reads 100 m north,
            // which is above 50, so it is reported as 140.
            int east = (int) Math.round((node.getLongitude() - BASE.longitude) * 111195 * Math.cos(Math.toRadians(BASE.latitude)));
            int north = (int) Math.round((node.getLatitude() - BASE.latitude) * 111195);
            result.add(north > 50 ? 100 + east : east);
        }
        // Removing a keeps the four calls of the merge test from piling tracks into the set.
        trackSet.removeTrack(a, manager);
        return result;
    }

    //endregion
}

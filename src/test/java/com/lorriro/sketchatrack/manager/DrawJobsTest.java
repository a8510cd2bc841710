/*
 * Drives the map screen with synthetic touches sent through the map's touch container and checks
 * the result in two places: the project's track set in memory and the actions stored for the
 * project. Each test starts the map fresh, chooses a tool by clicking its toolbar button, and then
 * draws, taps or picks from popups. The helpers convert between screen pixels and map coordinates,
 * so strokes can begin exactly on a track's end node and drawn tracks can be compared with the
 * places under the finger within 3 metres.
 */
package com.lorriro.sketchatrack.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.snaptoroad.SnapToRoadManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Colors;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.ScreenCoordinate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 5 and 6: drawing, continuing, merging, erasing and recolouring tracks with a finger on the
 * map, from the first start of the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class DrawJobsTest {

    /**
     * RED is the colour a track gets when no colour was picked, as the stored colour of the second
     * track in drawsTwoTracks shows.
     */
    private static final int RED = Colors.getInstance().getColorFromString(Colors.RED);
    private static final int GREEN = Colors.getInstance().getColorFromString(Colors.GREEN);
    private static final int BLUE = Colors.getInstance().getColorFromString(Colors.BLUE);

    private MainActivityMapbox map;

    /**
     * Clears billing purchases set for testing, so a subscription made in one test does not carry
     * into the next.
     */
    @After
    public void noPurchase() {
        BillingClient.setPurchasesForTesting(null);
    }

    /** A first track with the draw tool, a stroke away from any end pans, a second with draw new. */
    @Test
    public void drawsTwoTracks() throws Exception {
        startOnMap();
        click(R.id.action_btn_draw);
        // On an empty project the first draw stroke creates a track. Its start and end places are
        // kept to check the track's span later.
        Point[] a = stroke(90, 60, 230, 140);
        assertEquals(1, tracks().size());

        // In draw mode a stroke must start at a track end; elsewhere it pans the map.
        Point centre = mapboxMap().getCameraState().getCenter();
        stroke(150, 240, 200, 260);
        assertEquals(1, tracks().size());
        // A 50 pixel horizontal drag moves the camera, so the centre's longitude changes while the
        // track count stays at 1.
        assertNotEquals(centre.longitude(), mapboxMap().getCameraState().getCenter().longitude(), 1e-9);

        click(R.id.action_btn_draw);
        // The draw button opens a list, and picking draw new from it switches the mode to
        // DRAW_NEW.
        click(R.id.action_btn_draw_new_list);
        assertEquals(MainManager.Mode.DRAW_NEW, map.getManager().getActiveMode().getValue());
        Point[] b = stroke(90, 200, 230, 200);

        List<Track> tracks = tracks();
        assertEquals(2, tracks.size());
        assertSpans(tracks.get(0), a[0], a[1]);
        assertSpans(tracks.get(1), b[0], b[1]);
        assertEquals(tracks.get(1), map.getManager().getProject().trackSet.getActiveTrack(map.getManager()));
        // DRAW_NEW lasts for one stroke only. Afterwards the mode falls back to DRAW, with the new
        // track active.
        assertEquals(MainManager.Mode.DRAW, map.getManager().getActiveMode().getValue());

        // Each track is stored as a CREATE_NEW action followed by a DRAW action on the track's end
        // revision element, so two tracks give four actions in that order.
        List<ActionAndActionNodes> actions = actions(4);
        assertAction(actions.get(0), MainManager.Mode.CREATE_NEW, tracks.get(0), null);
        assertAction(actions.get(1), MainManager.Mode.DRAW, tracks.get(0), Track.REVISION_ELEMENT_END);
        assertAction(actions.get(2), MainManager.Mode.CREATE_NEW, tracks.get(1), null);
        assertAction(actions.get(3), MainManager.Mode.DRAW, tracks.get(1), Track.REVISION_ELEMENT_END);
        assertEquals(11, actions.get(1).nodes.size());
        assertEquals(RED, actions.get(3).action.color);
    }

    /** A stroke from a track's end continues it; with snap on (no road data) at its start too. */
    @Test
    public void continuesATrackAtBothEndsAlsoWithSnapOn() throws Exception {
        TestApp.subscribe();
        startOnMap();
        click(R.id.action_btn_draw);
        Point[] first = stroke(90, 150, 210, 150);
        Track track = tracks().get(0);
        int nodes = track.getNodes().size();

        // The continuation starts on the pixel of the track's last node and runs 120 pixels down,
        // so it extends the track instead of creating a new one.
        ScreenCoordinate end = pixel(last(track));
        Point[] more = stroke((float) end.getX(), (float) end.getY(), (float) end.getX(), (float) end.getY() + 120);
        assertEquals(1, tracks().size());
        assertTrue(track.getNodes().size() > nodes);
        assertSpans(track, first[0], more[1]);

        // Snap to road is offered on the streets map; the selector closes on a touch elsewhere.
        click(R.id.action_btn_map_type);
        // The selector's opening animation is let run before the streets map type is chosen.
        TestApp.passTime(300);
        click(R.id.map_type_default);
        // The tap lands away from the selector and closes it, so the snap button underneath can be
        // clicked.
        tap(150, 250);
        TestApp.passTime(300);
        click(R.id.action_btn_snap_to_road);
        assertTrue(map.getManager().getSnapToRoadManager().isDoMapMatching());

        ScreenCoordinate start = pixel(track.getNodes().get(0));
        // This stroke starts on the first node and moves down and left. It is therefore added
        // before the start, and the stroke's end becomes the track's new first node.
        Point[] before = stroke((float) start.getX(), (float) start.getY(), (float) start.getX() - 60, (float) start.getY() + 120);
        // The snapped stroke is stored asynchronously, so the test waits for the fourth action
        // before it checks the track.
        TestApp.waitFor("the snapped stroke to be stored", () -> actions().size() == 4);
        assertEquals(1, tracks().size());
        // Without road features in view the snapped points are the drawn ones.
        assertSpans(track, before[1], more[1]);

        List<ActionAndActionNodes> actions = actions(4);
        assertAction(actions.get(2), MainManager.Mode.DRAW, track, Track.REVISION_ELEMENT_END);
        // The end continuation and the start continuation refer to different revision elements of
        // the same track.
        assertAction(actions.get(3), MainManager.Mode.DRAW, track, Track.REVISION_ELEMENT_START);
        assertEquals(10, actions.get(3).nodes.size());
    }

    /** A stroke ending at another track's end offers to merge; merging and declining. */
    @Test
    public void mergesWhenAStrokeEndsAtAnotherTracksEnd() throws Exception {
        startOnMap();
        click(R.id.action_btn_draw);
        stroke(100, 60, 220, 60);
        click(R.id.action_btn_draw);
        click(R.id.action_btn_draw_new_list);
        stroke(120, 200, 240, 200);
        // Track b's stroke ended away from a's ends, so no merge popup appears.
        assertNull(mergePopup());
        Track a = tracks().get(0);
        Track b = tracks().get(1);

        // A third track drawn up to the start of b, and merged into it.
        click(R.id.action_btn_draw_new);
        ScreenCoordinate bStart = pixel(b.getNodes().get(0));
        // The third stroke ends on b's first node, which brings up the merge popup while the new
        // track still exists as a third track.
        Point[] c = stroke(100, 260, (float) bStart.getX(), (float) bStart.getY());
        assertEquals(3, tracks().size());
        Track drawn = tracks().get(2);
        Node bFirst = b.getNodes().get(0);
        Node bLast = last(b);
        chooseFromPopup(R.id.action_merge);
        // Merging removes the drawn track and keeps b. Its nodes are put before b's old start, so
        // b now starts where the stroke began and ends where it ended before.
        TestApp.waitFor("the merge", () -> tracks().size() == 2);
        assertEquals(b, tracks().get(1));
        assertNear(c[0], b.getNodes().get(0), 3);
        assertTrue(b.getNodes().indexOf(bFirst) > 0);
        assertEquals(bLast, last(b));
        assertEquals(b, map.getManager().getProject().trackSet.getActiveTrack(map.getManager()));

        // A stroke ending at a's end: the popup comes, and declining keeps both tracks.
        click(R.id.action_btn_draw_new);
        ScreenCoordinate aEnd = pixel(last(a));
        // Ending on a's last node offers the merge again. Declining leaves a, b and the new track,
        // which makes three.
        stroke(200, 250, (float) aEnd.getX(), (float) aEnd.getY());
        chooseFromPopup(R.id.action_not_merge);
        TestApp.idle(200);
        assertEquals(3, tracks().size());

        // Indices 0 to 5 are the CREATE_NEW and DRAW pairs of the three strokes. The merge is
        // stored as a DRAW on b's start, then the drawn track's DELETE, then the next stroke's
        // CREATE_NEW.
        List<ActionAndActionNodes> actions = actions(10);
        assertAction(actions.get(6), MainManager.Mode.DRAW, b, Track.REVISION_ELEMENT_START);
        assertAction(actions.get(7), MainManager.Mode.DELETE, drawn, null);
        assertEquals(MainManager.Mode.CREATE_NEW, actions.get(8).action.mode);
    }

    /** Erasing the middle of a track splits it; erasing at an end shortens it. */
    @Test
    public void erasesTheMiddleOfATrackSplittingIt() throws Exception {
        startOnMap();
        click(R.id.action_btn_draw);
        stroke(80, 150, 240, 150);
        Track track = tracks().get(0);
        Node first = track.getNodes().get(0);
        Node lastNode = last(track);
        int nodes = track.getNodes().size();

        click(R.id.action_btn_erase);
        // The node at index nodes / 2 lies mid-track; with 20 nodes, for example, that is index
        // 10.
        ScreenCoordinate middle = pixel(track.getNodes().get(nodes / 2));
        // An erase tap in the middle splits the track in two. The original keeps the first node,
        // and a new track receives the remainder, ending in the old last node.
        tap((float) middle.getX(), (float) middle.getY());
        TestApp.waitFor("the split", () -> tracks().size() == 2);
        Track second = tracks().get(1);
        assertEquals(first, track.getNodes().get(0));
        assertEquals(lastNode, last(second));
        assertTrue(pixel(last(track)).getX() <= middle.getX());
        assertTrue(pixel(second.getNodes().get(0)).getX() >= middle.getX());
        // Nodes under the eraser are removed rather than shared, so the two parts together have
        // fewer nodes than the original.
        assertTrue(track.getNodes().size() + second.getNodes().size() < nodes);

        // An end within the eraser's reach goes, the rest of the track stays.
        int secondNodes = second.getNodes().size();
        ScreenCoordinate end = pixel(lastNode);
        // A tap on the remaining end shortens the second track without splitting it, so the count
        // stays at 2.
        tap((float) end.getX(), (float) end.getY());
        TestApp.waitFor("the erased end", () -> second.getNodes().size() < secondNodes);
        assertEquals(2, tracks().size());
        assertTrue(pixel(last(second)).getX() < end.getX() - 15);

        // The part split off is stored as a new track with its own CREATE_NEW and DRAW actions,
        // before the ERASE actions on both tracks' ends.
        List<ActionAndActionNodes> actions = actions(6);
        assertAction(actions.get(2), MainManager.Mode.CREATE_NEW, second, null);
        assertAction(actions.get(3), MainManager.Mode.DRAW, second, Track.REVISION_ELEMENT_END);
        assertAction(actions.get(4), MainManager.Mode.ERASE, track, Track.REVISION_ELEMENT_END);
        assertAction(actions.get(5), MainManager.Mode.ERASE, second, Track.REVISION_ELEMENT_END);
        assertTrue(actions.get(5).action.count >= 1);
    }

    /** The colour tool sets the next track's colour; fill recolours the touched track only. */
    @Test
    public void fillRecoloursOneTrackAndTheColourToolSetsTheNextOne() throws Exception {
        startOnMap();
        click(R.id.action_btn_draw);
        stroke(100, 60, 240, 60);
        click(R.id.action_btn_draw);
        click(R.id.action_btn_draw_new_list);
        stroke(100, 150, 240, 150);

        // Colour entries 1 and 2 of the first line are green and blue, as the asserts on the
        // active colour and the fill show.
        pickColour(2);
        assertEquals(BLUE, (int) map.getManager().getActiveColor().getValue());
        // Picking a colour leaves the drawing mode alone, so the next stroke still draws a new
        // track, now in blue.
        assertEquals(MainManager.Mode.DRAW_NEW, map.getManager().getActiveMode().getValue());
        stroke(100, 260, 240, 260);
        List<Track> tracks = tracks();
        assertEquals(3, tracks.size());

        pickColour(1);
        click(R.id.action_btn_draw_new);
        click(R.id.action_btn_fill_list);
        assertEquals(MainManager.Mode.FILL, map.getManager().getActiveMode().getValue());
        // Fill mode is reached through the list under the draw new button. The tap at y 205 falls
        // between the tracks at 150 and 260, and the colour checks below show that it recolours
        // neither of them.
        tap(160, 205);
        ScreenCoordinate onA = pixel(tracks.get(0).getNodes().get(4));
        // A tap 5 pixels below a node of the first track still hits that track, so only that track
        // turns green.
        tap((float) onA.getX(), (float) onA.getY() + 5);

        assertEquals(GREEN, (int) tracks.get(0).getColor().getValue());
        assertEquals(RED, (int) tracks.get(1).getColor().getValue());
        assertEquals(BLUE, (int) tracks.get(2).getColor().getValue());

        // The six actions of the three drawn tracks come first, followed by a single FILL action
        // that carries the track's colour revision element and the new colour.
        List<ActionAndActionNodes> actions = actions(7);
        assertAction(actions.get(5), MainManager.Mode.DRAW, tracks.get(2), Track.REVISION_ELEMENT_END);
        assertEquals(BLUE, actions.get(5).action.color);
        assertAction(actions.get(6), MainManager.Mode.FILL, tracks.get(0), Track.REVISION_ELEMENT_COLOR);
        assertEquals(GREEN, actions.get(6).action.color);
    }

    /** Snap calls queued behind a running one are all answered when snap to road is switched off meanwhile. */
    @Test
    public void queuedSnapsAreAllAnsweredWhenSnapIsSwitchedOff() throws Exception {
        startOnMap();
        SnapToRoadManager snapper = map.getManager().getSnapToRoadManager();
        snapper.setDoMapMatching(true);
        List<LatLng> answered = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            snapper.transformNode(new LatLng(48.2, 16.37 + i * 0.001), new android.graphics.Point(100 + 20 * i, 100), new SnapToRoadManager.SnapToRoadListener() {
                @Override
                public void onFinishedSnapped(LatLng transformed) {
                    answered.add(transformed);
                }

                @Override
                public boolean isDebugging() {
                    return false;
                }
            });
        }
        // Snap is switched off while three requests are queued. The wait then requires all three
        // listeners to be called anyway.
        snapper.setDoMapMatching(false);
        TestApp.waitFor("every snap answered", () -> answered.size() == 3);
    }

    //region helpers

    private void startOnMap() throws Exception {
        map = TestApp.startOnMap(16.37, 48.2, 14.0);
    }

    private MapboxMap mapboxMap() {
        return ((MapView) map.findViewById(R.id.mapView)).getMapboxMap();
    }

    private void click(int id) {
        TestApp.click(map, id);
    }

    private void pickColour(int index) {
        click(R.id.action_btn_color);
        ViewGroup line = map.findViewById(R.id.action_btn_color_list_container_line1);
        TestApp.click(line.getChildAt(index), R.id.action_btn_color_list);
    }

    /**
     * A finger stroke on the map, delivered to the window as the system does; returns the places
     * under its start and end (the finger stays put on the screen if the map moves under it).
     */
    private Point[] stroke(float x0, float y0, float x1, float y1) {
        // The start place is read before the stroke, since a stroke that pans the map moves the
        // place under that pixel.
        Point start = geo(x0, y0);
        int top = mapTop();
        TestApp.strokeInWindow(map.findViewById(R.id.mapTouchInterceptionContainer), x0, y0, x1, y1);
        // If the touch container moves in the window during the stroke, the end pixel is corrected
        // by that shift. For example, a top of 200 before and 150 after gives y1 + 50.
        return new Point[]{start, geo(x1, y1 + top - mapTop())};
    }

    private int mapTop() {
        int[] at = new int[2];
        map.findViewById(R.id.mapTouchInterceptionContainer).getLocationInWindow(at);
        // Index 1 of getLocationInWindow is the container's top in window pixels.
        return at[1];
    }

    private void tap(float x, float y) {
        View view = map.findViewById(R.id.mapTouchInterceptionContainer);
        TestApp.touchInWindow(view, MotionEvent.ACTION_DOWN, x, y);
        TestApp.touchInWindow(view, MotionEvent.ACTION_UP, x, y);
        // Idling after the up event lets the tool's posted work run before the caller checks the
        // result.
        TestApp.idle(300);
    }

    /** The merge menu, if it is the popup on top. */
    private static PopupWindow mergePopup() {
        PopupWindow popup = shadowOf(TestApp.app()).getLatestPopupWindow();
        // Only a showing popup whose content is a ListView counts as the merge menu, so other
        // popups such as the map type selector give null.
        return popup != null && popup.isShowing() && popup.getContentView() instanceof ListView ? popup : null;
    }

    private void chooseFromPopup(int itemId) {
        PopupWindow popup = mergePopup();
        assertTrue(popup != null);
        ListView list = (ListView) popup.getContentView();
        // Clicks every entry whose menu item id matches. If nothing matches, nothing is clicked,
        // and the caller's following wait fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (((MenuItem) list.getItemAtPosition(i)).getItemId() == itemId) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        TestApp.idle(100);
    }

    private Point geo(float x, float y) {
        // Converts a pixel in the map view to a map place. pixel below does the reverse for a
        // node.
        return mapboxMap().coordinateForPixel(new ScreenCoordinate(x, y));
    }

    private ScreenCoordinate pixel(Node node) {
        return mapboxMap().pixelForCoordinate(Point.fromLngLat(node.getLongitude(), node.getLatitude()));
    }

    private List<Track> tracks() {
        return map.getManager().getProject().trackSet.getTracks();
    }

    private static Node last(Track track) {
        return track.getNodes().get(track.getNodes().size() - 1);
    }

    private List<ActionAndActionNodes> actions() throws Exception {
        return TestApp.storedActions(map.getManager().getProject().id);
    }

    private List<ActionAndActionNodes> actions(int count) throws Exception {
        // Returns null while fewer than count actions are stored, which makes the wait keep
        // polling. It returns the full list once there are enough.
        return TestApp.waitFor(count + " stored actions", () -> {
            List<ActionAndActionNodes> stored = actions();
            return stored.size() >= count ? stored : null;
        });
    }

    private static void assertAction(ActionAndActionNodes action, MainManager.Mode mode, Track track, String revisionElement) {
        assertEquals(mode, action.action.mode);
        assertEquals(MainManager.ElementType.TRACK, action.action.elementType);
        assertEquals(track.getUUID(), action.action.elementUUID);
        // CREATE_NEW and DELETE are checked without a revision element. For the other modes, the
        // stored UUID must equal the track's UUID for that element's key.
        if (revisionElement != null) {
            assertEquals(track.getRevisionElementUUIDs().get(revisionElement), action.action.revisionElementUUID);
        }
    }

    private static void assertSpans(Track track, Point start, Point end) {
        assertNear(start, track.getNodes().get(0), 3);
        assertNear(end, last(track), 3);
    }

    private static void assertNear(Point expected, Node node, float meters) {
        float[] distance = new float[1];
        // distanceBetween writes the distance in metres into distance[0].
        Location.distanceBetween(expected.latitude(), expected.longitude(), node.getLatitude(), node.getLongitude(), distance);
        assertTrue("node " + distance[0] + " m from where it was drawn", distance[0] < meters);
    }

    //endregion
}

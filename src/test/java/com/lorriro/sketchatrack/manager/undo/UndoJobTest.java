/*
 * Drives the map screen through synthetic touches and the undo and redo buttons, then reads back
 * the project's tracks, a waypoint and the stored actions. One test draws a track, extends it,
 * draws a second track, undoes all three in reverse order and redoes them, then edits a waypoint
 * and undoes and redoes that edit. The map and input fields are set at the start of the test, and
 * the tracks and sheet helpers read through them, so those helpers only work after startOnMap. The
 * static press helper is also called by the other undo tests.
 */
package com.lorriro.sketchatrack.manager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.dialogs.waypointedit.WaypointEditBottomSheet;
import com.lorriro.sketchatrack.waypoints.Waypoint;
import com.lorriro.sketchatrack.waypoints.WaypointsJobTest;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The undo and redo buttons take back and redo drawn tracks (a new track, a stroke
 * extending it, a second track) and an edit of a waypoint's name and symbol.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoJobTest {

    /**
     * Set by the test; tracks() and sheet() dereference it.
     */
    private MainActivityMapbox map;
    /**
     * The view that receives the synthetic strokes and touches.
     */
    private View input;

    /** Presses undo or redo and waits until the replay has finished. */
    static void press(MainActivityMapbox map, int button) throws Exception {
        // Clicking only starts the replay. The poll advances the clock 20 ms at a time until the
        // undo manager stops reporting that it is undoing or redoing. Without the wait, the
        // asserts after press would see a half-replayed state.
        map.findViewById(button).performClick();
        TestApp.waitFor("undo/redo", () -> {
            TestApp.passTime(20);
            return !map.getManager().getUndoManager().isUnOrReDoing();
        });
    }

    private List<Track> tracks() {
        return map.getManager().getProject().trackSet.getTracks();
    }

    /**
     * Looked up by tag, so this is null while no edit sheet is showing.
     */
    private WaypointEditBottomSheet sheet() {
        return (WaypointEditBottomSheet) map.getSupportFragmentManager().findFragmentByTag(WaypointEditBottomSheet.TAG);
    }

    @Test
    public void undoAndRedoTracksAndAWaypointEdit() throws Exception {
        map = TestApp.startOnMap(11.40, 47.26, 13.0);
        input = map.findViewById(R.id.inputView);
        MainManager manager = map.getManager();
        View undo = map.findViewById(R.id.action_btn_undo);
        View redo = map.findViewById(R.id.action_btn_redo);
        // With an empty history, undo starts out disabled.
        assertFalse(undo.isEnabled());

        TestApp.drawNewTrack(map, 40, 60, 160, 80);
        Track first = tracks().get(0);
        // The node count and length of the first stroke are the baseline that the second undo must
        // restore.
        int firstNodes = first.getNodes().size();
        float firstLength = first.getLength();
        map.findViewById(R.id.action_btn_draw).performClick();
        // The draw button is pressed again, and a stroke that starts at 160,80 (the end of the
        // first track) is drawn. It adds nodes to the same track rather than creating a new one,
        // as the node count check shows.
        TestApp.stroke(input, 160, 80, 280, 120);
        int extendedNodes = first.getNodes().size();
        float extendedLength = first.getLength();
        assertTrue(extendedNodes > firstNodes);
        TestApp.drawNewTrack(map, 40, 240, 280, 300);
        assertEquals(2, tracks().size());
        int secondNodes = tracks().get(1).getNodes().size();
        String secondUUID = tracks().get(1).getUUID();
        // After three edits undo is on, and redo is off because nothing has been undone yet.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // undo: the second track goes, then the extending stroke, then the first track
        press(map, R.id.action_btn_undo);
        assertEquals(1, tracks().size());
        assertTrue(redo.isEnabled());
        press(map, R.id.action_btn_undo);
        // Undoing the extension keeps the same Track object and trims its nodes back. The length
        // is compared within 0.1 because it is a float.
        assertSame(first, tracks().get(0));
        assertEquals(firstNodes, first.getNodes().size());
        assertEquals(firstLength, first.getLength(), 0.1f);
        press(map, R.id.action_btn_undo);
        assertEquals(0, tracks().size());
        assertFalse(undo.isEnabled());

        // redo brings all three back
        press(map, R.id.action_btn_redo);
        assertEquals(1, tracks().size());
        assertEquals(firstNodes, tracks().get(0).getNodes().size());
        press(map, R.id.action_btn_redo);
        assertEquals(extendedNodes, tracks().get(0).getNodes().size());
        assertEquals(extendedLength, tracks().get(0).getLength(), 0.1f);
        press(map, R.id.action_btn_redo);
        assertEquals(2, tracks().size());
        assertEquals(secondNodes, tracks().get(1).getNodes().size());
        assertFalse(redo.isEnabled());
        // the undone second track was stored as deleted
        int projectId = manager.getProject().id;
        // The idle gives stored actions time to be written. The loop ORs over every action,
        // looking for a DELETE for the second track's UUID, which the undo wrote and which stays
        // stored after the redo.
        TestApp.idle(200);
        boolean deleted = false;
        for (ActionAndActionNodes a : TestApp.storedActions(projectId)) {
            deleted |= secondUUID.equals(a.action.elementUUID) && a.action.mode == MainManager.Mode.DELETE;
        }
        assertTrue(deleted);

        // a waypoint, then an edit of its name and symbol, undone and redone
        map.findViewById(R.id.action_btn_waypoint).performClick();
        // In waypoint mode, a touch held past the long-press timeout (plus 50 ms of margin) places
        // a waypoint and opens its edit sheet, where the name is set and saved.
        TestApp.touch(input, MotionEvent.ACTION_DOWN, 160, 180);
        TestApp.passTime(ViewConfiguration.getLongPressTimeout() + 50);
        TestApp.touch(input, MotionEvent.ACTION_UP, 160, 180);
        TestApp.idle(200);
        ((EditText) sheet().getDialog().findViewById(R.id.waypoint_name)).setText("Hut");
        sheet().getDialog().findViewById(R.id.btn_save).performClick();
        TestApp.idle(200);
        // The first waypoint of the set is the one just placed. Its appearance before the edit is
        // kept so the undo can be checked against it.
        Waypoint hut = manager.getProject().trackSet.getWaypointSet().getWaypoints().get(0);
        Pair<String, String> firstLook = hut.getAppearance().getValue();
        // a tap on its marker, drawn above its point, opens it for editing
        ScreenCoordinate marker = ((MapView) map.findViewById(R.id.mapView)).getMapboxMap().pixelForCoordinate(
                Point.fromLngLat(hut.getPosition().longitude, hut.getPosition().latitude));
        // The geographic position is converted to screen pixels, and the tap lands 20 px higher,
        // where the marker is drawn.
        TestApp.touch(input, MotionEvent.ACTION_DOWN, (float) marker.getX(), (float) marker.getY() - 20);
        TestApp.touch(input, MotionEvent.ACTION_UP, (float) marker.getX(), (float) marker.getY() - 20);
        TestApp.idle(200);
        ((EditText) sheet().getDialog().findViewById(R.id.waypoint_name)).setText("Old hut");
        sheet().getDialog().findViewById(R.id.btnSymbol).performClick();
        TestApp.idle(300);
        // Picks the campground symbol from the outdoor group of the symbol picker. After saving,
        // the appearance pair becomes ("Campground", "DarkGreen").
        WaypointsJobTest.symbolButton(map, "outdoor", "campground").performClick();
        TestApp.idle(100);
        sheet().getDialog().findViewById(R.id.btn_save).performClick();
        TestApp.idle(200);
        assertEquals("Old hut", hut.getName());
        assertEquals(new Pair<>("Campground", "DarkGreen"), hut.getAppearance().getValue());

        // A single undo reverts both the name and the symbol, so the saved edit is one history
        // step. The track count staying at 2 shows that the undo touched only the waypoint.
        press(map, R.id.action_btn_undo);
        TestApp.idle(100);
        assertEquals("Hut", hut.getName());
        assertEquals(firstLook, hut.getAppearance().getValue());
        assertEquals(2, tracks().size());
        press(map, R.id.action_btn_redo);
        TestApp.idle(100);
        assertEquals("Old hut", hut.getName());
        assertEquals(new Pair<>("Campground", "DarkGreen"), hut.getAppearance().getValue());
    }
}

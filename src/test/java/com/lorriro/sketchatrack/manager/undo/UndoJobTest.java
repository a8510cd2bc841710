package com.lorriro.sketchatrack.manager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.dialogs.waypointedit.WaypointEditBottomSheet;
import com.lorriro.sketchatrack.waypoints.Waypoint;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;
import com.mapbox.maps.ScreenCoordinate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Job 10: the undo and redo buttons take back and redo drawn tracks (a new track, a stroke
 * extending it, a second track) and an edit of a waypoint's name and symbol.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoJobTest {

    private MainActivityMapbox map;
    private View input;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle(20);
    }

    private void stroke(int tool, float x0, float y0, float x1, float y1) {
        map.findViewById(tool).performClick();
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 6; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 6, y0 + (y1 - y0) * i / 6);
        }
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /** Presses undo or redo and waits until the replay has finished. */
    private void press(int button) throws Exception {
        map.findViewById(button).performClick();
        TestApp.waitFor("undo/redo", () -> {
            idle(20);
            return !map.getManager().getUndoManager().isUnOrReDoing();
        });
    }

    private List<Track> tracks() {
        return map.getManager().getProject().trackSet.getTracks();
    }

    private WaypointEditBottomSheet sheet() {
        return (WaypointEditBottomSheet) map.getSupportFragmentManager().findFragmentByTag(WaypointEditBottomSheet.TAG);
    }

    /** The symbol button of the given symbol in its category page of the open symbols keyboard. */
    private View symbolButton(String category, String key) {
        for (Fragment page : sheet().getChildFragmentManager().getFragments()) {
            if (category.equals(page.getArguments().getString("categoryKey"))) {
                GridView grid = page.getView().findViewById(R.id.symbolsContainer);
                WaypointMarkerSymIconManager icons = WaypointMarkerSymIconManager.getInstance();
                return grid.getChildAt(icons.getCategory(category).getSymbols().indexOf(icons.getSymIconByKey(key)));
            }
        }
        throw new AssertionError("no page " + category);
    }

    @Test
    public void undoAndRedoTracksAndAWaypointEdit() throws Exception {
        TestApp.startLocalServers();
        map = TestApp.start(null, MainActivityMapbox.class);
        idle(5500);
        ((MapView) map.findViewById(R.id.mapView)).getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(Point.fromLngLat(11.40, 47.26)).zoom(13.0).build());
        input = map.findViewById(R.id.inputView);
        MainManager manager = map.getManager();
        View undo = map.findViewById(R.id.action_btn_undo);
        View redo = map.findViewById(R.id.action_btn_redo);
        assertFalse(undo.isEnabled());

        stroke(R.id.action_btn_draw_new, 40, 60, 160, 80);
        Track first = tracks().get(0);
        int firstNodes = first.getNodes().size();
        float firstLength = first.getLength();
        stroke(R.id.action_btn_draw, 160, 80, 280, 120);
        int extendedNodes = first.getNodes().size();
        float extendedLength = first.getLength();
        assertTrue(extendedNodes > firstNodes);
        stroke(R.id.action_btn_draw_new, 40, 240, 280, 300);
        assertEquals(2, tracks().size());
        int secondNodes = tracks().get(1).getNodes().size();
        String secondUUID = tracks().get(1).getUUID();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        // undo: the second track goes, then the extending stroke, then the first track
        press(R.id.action_btn_undo);
        assertEquals(1, tracks().size());
        assertTrue(redo.isEnabled());
        press(R.id.action_btn_undo);
        assertSame(first, tracks().get(0));
        assertEquals(firstNodes, first.getNodes().size());
        assertEquals(firstLength, first.getLength(), 0.1f);
        press(R.id.action_btn_undo);
        assertEquals(0, tracks().size());
        assertFalse(undo.isEnabled());

        // redo brings all three back
        press(R.id.action_btn_redo);
        assertEquals(1, tracks().size());
        assertEquals(firstNodes, tracks().get(0).getNodes().size());
        press(R.id.action_btn_redo);
        assertEquals(extendedNodes, tracks().get(0).getNodes().size());
        assertEquals(extendedLength, tracks().get(0).getLength(), 0.1f);
        press(R.id.action_btn_redo);
        assertEquals(2, tracks().size());
        assertEquals(secondNodes, tracks().get(1).getNodes().size());
        assertFalse(redo.isEnabled());
        // the undone second track was stored as deleted
        int projectId = manager.getProject().id;
        TestApp.idle(200);
        List<ActionAndActionNodes> stored = TestApp.onWorker(() ->
                new Repository(map).getProjectAndRelationsByIdSync(projectId).actions);
        boolean deleted = false;
        for (ActionAndActionNodes a : stored) {
            deleted |= secondUUID.equals(a.action.elementUUID) && a.action.mode == MainManager.Mode.DELETE;
        }
        assertTrue(deleted);

        // a waypoint, then an edit of its name and symbol, undone and redone
        map.findViewById(R.id.action_btn_waypoint).performClick();
        touch(MotionEvent.ACTION_DOWN, 160, 180);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        touch(MotionEvent.ACTION_UP, 160, 180);
        TestApp.idle(200);
        ((EditText) sheet().getDialog().findViewById(R.id.waypoint_name)).setText("Hut");
        sheet().getDialog().findViewById(R.id.btn_save).performClick();
        TestApp.idle(200);
        Waypoint hut = manager.getProject().trackSet.getWaypointSet().getWaypoints().get(0);
        Pair<String, String> firstLook = hut.getAppearance().getValue();
        // a tap on its marker, drawn above its point, opens it for editing
        ScreenCoordinate marker = ((MapView) map.findViewById(R.id.mapView)).getMapboxMap().pixelForCoordinate(
                Point.fromLngLat(hut.getPosition().longitude, hut.getPosition().latitude));
        touch(MotionEvent.ACTION_DOWN, (float) marker.getX(), (float) marker.getY() - 20);
        touch(MotionEvent.ACTION_UP, (float) marker.getX(), (float) marker.getY() - 20);
        TestApp.idle(200);
        ((EditText) sheet().getDialog().findViewById(R.id.waypoint_name)).setText("Old hut");
        sheet().getDialog().findViewById(R.id.btnSymbol).performClick();
        TestApp.idle(300);
        symbolButton("outdoor", "campground").performClick();
        TestApp.idle(100);
        sheet().getDialog().findViewById(R.id.btn_save).performClick();
        TestApp.idle(200);
        assertEquals("Old hut", hut.getName());
        assertEquals(new Pair<>("Campground", "DarkGreen"), hut.getAppearance().getValue());

        press(R.id.action_btn_undo);
        TestApp.idle(100);
        assertEquals("Hut", hut.getName());
        assertEquals(firstLook, hut.getAppearance().getValue());
        assertEquals(2, tracks().size());
        press(R.id.action_btn_redo);
        TestApp.idle(100);
        assertEquals("Old hut", hut.getName());
        assertEquals(new Pair<>("Campground", "DarkGreen"), hut.getAppearance().getValue());
    }
}

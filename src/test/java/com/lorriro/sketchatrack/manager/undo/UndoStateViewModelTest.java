package com.lorriro.sketchatrack.manager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.track.Track;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The undo history's rules: it keeps the last five steps, and a new edit after an undo drops the
 * steps that could have been redone, so the next undo takes back the new edit.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoStateViewModelTest {

    private MainActivityMapbox map;

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One step: a short new track at the given height. */
    private void newTrack(float y) {
        View input = map.findViewById(R.id.inputView);
        map.findViewById(R.id.action_btn_draw_new).performClick();
        for (int i = 0; i <= 3; i++) {
            long t = SystemClock.uptimeMillis();
            input.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 40 + 40 * i, y, 0));
            idle(20);
        }
        long t = SystemClock.uptimeMillis();
        input.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 160, y, 0));
        idle(20);
    }

    private void press(int button) throws Exception {
        map.findViewById(button).performClick();
        TestApp.waitFor("undo/redo", () -> {
            idle(20);
            return !map.getManager().getUndoManager().isUnOrReDoing();
        });
    }

    private List<Track> tracks() {
        return new ArrayList<>(map.getManager().getProject().trackSet.getTracks());
    }

    @Test
    public void keepsFiveStepsAndANewEditDropsTheRedoBranch() throws Exception {
        TestApp.startLocalServers();
        map = TestApp.start(null, MainActivityMapbox.class);
        idle(5500);
        ((MapView) map.findViewById(R.id.mapView)).getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(Point.fromLngLat(11.40, 47.26)).zoom(13.0).build());
        View undo = map.findViewById(R.id.action_btn_undo);
        View redo = map.findViewById(R.id.action_btn_redo);
        for (int i = 0; i < 7; i++) {
            newTrack(30 + 40 * i);
        }
        List<Track> seven = tracks();
        assertEquals(7, seven.size());

        int undone = 0;
        while (undo.isEnabled() && undone < 10) {
            press(R.id.action_btn_undo);
            undone++;
        }
        assertEquals(5, undone);
        assertEquals(seven.subList(0, 2), tracks());

        press(R.id.action_btn_redo);
        press(R.id.action_btn_redo);
        List<Track> four = tracks();
        assertEquals(4, four.size());
        assertTrue(redo.isEnabled());

        newTrack(320);
        assertFalse(redo.isEnabled());
        assertEquals(5, tracks().size());
        press(R.id.action_btn_undo);
        assertEquals(four, tracks());
        press(R.id.action_btn_redo);
        assertEquals(5, tracks().size());
        assertFalse(redo.isEnabled());
    }
}

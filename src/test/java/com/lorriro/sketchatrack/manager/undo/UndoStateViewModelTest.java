/*
 * Draws seven tracks and presses undo until it disables, which shows the history holds five steps.
 * It then redoes two, draws a new track, and checks that redo is gone and that undo and redo now
 * act on the new track. Track lists are copied so earlier states can be compared with later ones.
 */
package com.lorriro.sketchatrack.manager.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The undo history's rules: it keeps the last five steps, and a new edit after an undo drops the
 * steps that could have been redone, so the next undo takes back the new edit.
 */
@RunWith(RobolectricTestRunner.class)
public class UndoStateViewModelTest {

    private MainActivityMapbox map;

    /**
     * The copy is a snapshot, so later undo and redo steps do not change lists already taken.
     */
    private List<Track> tracks() {
        return new ArrayList<>(map.getManager().getProject().trackSet.getTracks());
    }

    @Test
    public void keepsFiveStepsAndANewEditDropsTheRedoBranch() throws Exception {
        map = TestApp.startOnMap(11.40, 47.26, 13.0);
        View undo = map.findViewById(R.id.action_btn_undo);
        View redo = map.findViewById(R.id.action_btn_redo);
        for (int i = 0; i < 7; i++) {
            // Each track is a horizontal stroke 40 px below the previous one: y = 30, 70, …, 270
            // for i = 0..6.
            TestApp.drawNewTrack(map, 40, 30 + 40 * i, 160, 30 + 40 * i);
        }
        List<Track> seven = tracks();
        assertEquals(7, seven.size());

        int undone = 0;
        // The cap of 10 makes an undo button that never disables fail on the count instead of
        // looping forever.
        while (undo.isEnabled() && undone < 10) {
            UndoJobTest.press(map, R.id.action_btn_undo);
            undone++;
        }
        // Seven edits with a five-step history leave two tracks that cannot be undone: the first
        // two drawn.
        assertEquals(5, undone);
        assertEquals(seven.subList(0, 2), tracks());

        UndoJobTest.press(map, R.id.action_btn_redo);
        UndoJobTest.press(map, R.id.action_btn_redo);
        List<Track> four = tracks();
        assertEquals(4, four.size());
        assertTrue(redo.isEnabled());

        TestApp.drawNewTrack(map, 40, 320, 160, 320);
        // The new drawing discards the three steps that could still have been redone, so redo
        // turns off.
        assertFalse(redo.isEnabled());
        assertEquals(5, tracks().size());
        UndoJobTest.press(map, R.id.action_btn_undo);
        // List equality compares the tracks element by element, so undo must remove exactly the
        // new track.
        assertEquals(four, tracks());
        UndoJobTest.press(map, R.id.action_btn_redo);
        assertEquals(5, tracks().size());
        assertFalse(redo.isEnabled());
    }
}

/*
 * Drives the explore tool with touches on the map and on the elevation chart, then checks the view
 * model's explored location and what the screen shows. Two tracks are drawn as straight strokes in
 * screen pixels, and touches placed on those strokes pick a track and a distance along it. The
 * distance bar's travelled and ahead texts are compared with the unit formatter's output for the
 * explored distance, ups and downs and with the track totals. Some of the chart's children are
 * checked as its marker and label. Lifting the finger hides the travelled part and the marker.
 */
package com.lorriro.sketchatrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.NodeWithTrack;
import com.lorriro.sketchatrack.track.Track;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Exploring a track with the explore tool and on the elevation chart shows where the
 * finger is in the distance bar (travelled and ahead) and as a marker in the chart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ExploreJobTest {

    /**
     * Reads the text a TextView of the activity shows right now.
     */
    private static String text(MainActivityMapbox map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void exploringTwoTracksShowsTheDistanceBarAndTheChartMarker() throws Exception {
        MainActivityMapbox map = TestApp.startOnMap(11.40, 47.26, 13.0);
        MainManager manager = map.getManager();
        View input = map.findViewById(R.id.inputView);
        // Each track is drawn from one screen pixel to another: the first from (40, 60) to (280,
        // 120), the second 180 pixels lower.
        TestApp.drawNewTrack(map, 40, 60, 280, 120);
        TestApp.drawNewTrack(map, 40, 240, 280, 300);
        List<Track> tracks = manager.getProject().trackSet.getTracks();
        assertEquals(2, tracks.size());
        // Time passes on each poll, and the wait ends once no node of either track holds -32768 as
        // its elevation.
        TestApp.waitFor("elevations", () -> {
            TestApp.passTime(20);
            for (Track t : tracks) {
                for (Node n : t.getNodes()) {
                    if (n.getElevation() == -32768) return false;
                }
            }
            return true;
        });
        ElevationChart chart = map.findViewById(R.id.elevationChart);

        map.findViewById(R.id.action_btn_explore).performClick();
        for (int k = 0; k < 2; k++) {
            Track track = tracks.get(k);
            // At x 160 the drawn line lies at y 90 for the first track and y 270 for the second,
            // so the touch lands on the track.
            float y = k == 0 ? 90 : 270;
            TestApp.touchInWindow(input, MotionEvent.ACTION_DOWN, 160, y);
            // Moving to x 200 and 10 pixels lower stays on the line, 160 of the 240 drawn pixels
            // in, about two thirds, which is why the distance must lie between half and nine
            // tenths of the length.
            TestApp.touchInWindow(input, MotionEvent.ACTION_MOVE, 200, y + 10);
            NodeWithTrack explored = map.getUIController().getMainUIViewModel().getExploreLocationOnTrack().getValue();
            assertSame(track, explored.getTrack());
            assertSame(track, manager.getProject().trackSet.getActiveTrack(manager));
            assertTrue(explored.getDistance() > 0.5f * track.getLength() && explored.getDistance() < 0.9f * track.getLength());
            assertTrue(map.findViewById(R.id.distanceBarContainer).isShown());
            assertEquals(View.VISIBLE, map.findViewById(R.id.traveled).getVisibility());
            // The travelled texts show the explored distance, ups and downs; the ahead texts show
            // the track totals minus those.
            assertEquals(manager.getUnitFormatter().formatLength(explored.getDistance()), text(map, R.id.traveledDistance));
            assertEquals(manager.getUnitFormatter().formatLength(track.getLength() - explored.getDistance()), text(map, R.id.aheadDistance));
            assertEquals(manager.getUnitFormatter().formatElevation(explored.getUps()), text(map, R.id.traveledUp));
            assertEquals(manager.getUnitFormatter().formatElevation(track.getAccumulatedUp() - explored.getUps()), text(map, R.id.aheadUp));
            assertEquals(manager.getUnitFormatter().formatElevation(explored.getDowns()), text(map, R.id.traveledDown));
            assertEquals(manager.getUnitFormatter().formatElevation(track.getAccumulatedDown() - explored.getDowns()), text(map, R.id.aheadDown));
            // the chart shows the explored track, with its marker at the explored distance
            assertEquals(track.getLength(), (float) chart.graphViewData[chart.graphViewData.length - 1].valueX, 1f);
            // The chart's last data x must equal the track length within 1, and child 3, the
            // marker, must be shown.
            assertTrue(chart.getChildAt(3).isShown());
            // at the end of the track, the chart's label shows the elevation of its last node
            float endY = k == 0 ? 120 : 300;
            // x 285 lies past the drawn end at 280, so the explored distance must equal the whole
            // length within 0.5.
            TestApp.touchInWindow(input, MotionEvent.ACTION_MOVE, 285, endY);
            explored = map.getUIController().getMainUIViewModel().getExploreLocationOnTrack().getValue();
            assertEquals(track.getLength(), explored.getDistance(), 0.5f);
            // Child 4 of the chart is the label, which must show the last node's elevation.
            assertEquals(manager.getUnitFormatter().formatElevation(track.getNodes().get(track.getNodes().size() - 1).getElevation()),
                    ((TextView) chart.getChildAt(4)).getText().toString());
            // Lifting the finger hides the travelled part and the chart marker.
            TestApp.touchInWindow(input, MotionEvent.ACTION_UP, 200, y + 10);
            assertEquals(View.GONE, map.findViewById(R.id.traveled).getVisibility());
            assertFalse(chart.getChildAt(3).isShown());
        }

        // a touch away from both tracks explores nothing and keeps the active track
        TestApp.touchInWindow(input, MotionEvent.ACTION_DOWN, 160, 180);
        // y 180 lies 90 pixels from both strokes at x 160, so no track is picked.
        assertNull(map.getUIController().getMainUIViewModel().getExploreLocationOnTrack().getValue());
        TestApp.touchInWindow(input, MotionEvent.ACTION_UP, 160, 180);
        // The second track, the last one explored, stays active.
        assertSame(tracks.get(1), manager.getProject().trackSet.getActiveTrack(manager));

        // touching the chart explores the active track at the distance under the finger
        View chartInput = map.findViewById(R.id.chartInputView);
        // The graph starts at getGraphStartX and is as wide as child 1 of child 0, so a touch a
        // quarter of the way across must land at a quarter of the length, within a fiftieth of it.
        float graphStart = chart.getGraphStartX();
        float graphWidth = ((ViewGroup) chart.getChildAt(0)).getChildAt(1).getWidth();
        TestApp.touch(chartInput, MotionEvent.ACTION_DOWN, graphStart + graphWidth / 4, 20);
        NodeWithTrack onChart = map.getUIController().getMainUIViewModel().getExploreLocationOnTrack().getValue();
        assertSame(tracks.get(1), onChart.getTrack());
        assertEquals(tracks.get(1).getLength() / 4, onChart.getDistance(), tracks.get(1).getLength() / 50);
        assertEquals(manager.getUnitFormatter().formatLength(onChart.getDistance()), text(map, R.id.traveledDistance));
        TestApp.touch(chartInput, MotionEvent.ACTION_UP, graphStart + graphWidth / 4, 20);
        // Lifting the finger from the chart hides the travelled part again.
        assertEquals(View.GONE, map.findViewById(R.id.traveled).getVisibility());
    }

    @Test
    public void aTapOnATrackWithTheExploreToolLeavesNothingExplored() throws Exception {
        MainActivityMapbox map = TestApp.startOnMap(11.40, 47.26, 13.0);
        View input = map.findViewById(R.id.inputView);
        TestApp.drawNewTrack(map, 40, 60, 280, 120);
        map.findViewById(R.id.action_btn_explore).performClick();

        // A down without any move explores a point at once; the up right after clears the explored
        // location and hides the travelled part.
        TestApp.touchInWindow(input, MotionEvent.ACTION_DOWN, 160, 90);
        assertTrue(map.getUIController().getMainUIViewModel().getExploreLocationOnTrack().getValue() != null);
        TestApp.touchInWindow(input, MotionEvent.ACTION_UP, 160, 90);
        assertNull(map.getUIController().getMainUIViewModel().getExploreLocationOnTrack().getValue());
        assertEquals(View.GONE, map.findViewById(R.id.traveled).getVisibility());
    }
}

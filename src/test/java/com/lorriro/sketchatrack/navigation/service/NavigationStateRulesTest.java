package com.lorriro.sketchatrack.navigation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.manager.UnitFormatter;
import com.lorriro.sketchatrack.navigation.DirectionHelper;
import com.lorriro.sketchatrack.navigation.service.NavigationState.RelationState;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPointFetcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The rules NavigationService applies to each fix: how the user relates to the route (start, on
 * track, deviating, approaching, too far away, end), the wrong-direction warning, the relative
 * direction to the route and the sentence spoken for each (those of the states a walk along the
 * route passes: NavigationJobTest). The route is loaded from a GPX file and each fix is looked up
 * on it as the service does. Metric distance steps.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationStateRulesTest {

    /** Metres per degree of longitude at 47 degrees north. */
    private static final double EAST = 111320 * Math.cos(Math.toRadians(47));

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClosestPointFetcher fetcher = new ClosestPointFetcher();
    private final List<Location> received = new ArrayList<>();
    private Project project;
    private NavigationState state;
    private long time = 1_700_000_000_000L;

    @Before
    public void loadRoute() throws Exception {
        // a route of 1000 m straight north from 47.0, 8.0
        File file = new File(context.getFilesDir(), "navigationTrackSet");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><gpx version=\"1.1\" creator=\"t\" xmlns=\"http://www.topografix.com/GPX/1/1\">"
                    + "<trk><name>North</name><trkseg><trkpt lat=\"47.0\" lon=\"8.0\"/><trkpt lat=\"47.0045\" lon=\"8.0\"/>"
                    + "<trkpt lat=\"47.009\" lon=\"8.0\"/></trkseg></trk></gpx>").getBytes(StandardCharsets.UTF_8));
        }
        project = new GPXManager(null).getNavigationProjectFromFile(file);
        state = new NavigationState(context, true);
        state.initWithTrack(context, project.trackSet.getTracks().get(0));
    }

    /** The user's relation to the route follows the distance steps as fixes come in. */
    @Test
    public void relationFollowsTheDistanceSteps() {
        assertTrue(update(47.001, 0));
        assertEquals(RelationState.START, state.getRelationState());
        assertTrue(state.isOnTrack());

        assertTrue(update(47.002, 60));           // 60 m east, heading north-east
        assertEquals(RelationState.DEVIATING, state.getRelationState());
        assertFalse(state.isOnTrack());
        assertEquals(50, state.getCurrentDistanceStep().getDistanceInMetersFrom());
        assertEquals(DirectionHelper.Direction.LEFT_BACK, DirectionHelper.getDirection(state));
        assertTrue(speech(), speech().endsWith(DirectionHelper.getString(DirectionHelper.Direction.LEFT_BACK, context) + "."));
        assertTrue(speech(), speech().contains(" 200 feet "));  // the exact distance, to ten feet

        assertTrue(update(47.003, 30));
        assertEquals(RelationState.APPROACHING, state.getRelationState());
        assertEquals(20, state.getCurrentDistanceStep().getDistanceInMetersFrom());

        assertFalse(update(47.0035, 42));         // between two steps: nothing changes
        assertEquals(RelationState.APPROACHING, state.getRelationState());
        assertEquals(20, state.getCurrentDistanceStep().getDistanceInMetersFrom());

        assertTrue(update(47.004, 1500));
        assertEquals(RelationState.TOO_FAR_AWAY, state.getRelationState());
        assertTrue(speech(), speech().startsWith(text(R.string.tts_last_warning)));

        assertTrue(update(47.005, 5));
        assertEquals(RelationState.ON_TRACK, state.getRelationState());
        assertTrue(state.isOnTrack());
        assertNull(state.getCurrentDistanceStep());

        assertTrue(update(47.0088, 0));           // 22 m before the end
        assertEquals(RelationState.END, state.getRelationState());
    }

    /**
     * A first fix far away is too far at once; going against the route on it warns once, and not
     * again within ten seconds.
     */
    @Test
    public void farStartAndWrongDirection() {
        assertTrue(update(47.002, 1500));
        assertEquals(RelationState.TOO_FAR_AWAY, state.getRelationState());

        assertTrue(update(47.006, 0));
        assertEquals(RelationState.ON_TRACK, state.getRelationState());
        assertFalse(state.isWrongDirection());

        assertTrue(update(47.005, 0));            // 110 m south on a route going north
        assertTrue(state.isWrongDirection());
        assertTrue(speech(), speech().startsWith(text(R.string.tts_ontrack_wrong_direction)));

        assertFalse(update(47.004, 0));
        assertTrue(state.isWrongDirection());
    }

    //region helpers
    /** A fix metresEast of the route at the given latitude, five seconds after the last one. */
    private boolean update(double latitude, double metresEast) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(8.0 + metresEast / EAST);
        time += 5000;
        location.setTime(time);
        received.add(location);
        return state.onUpdate(fetcher.getClosestPointOnTrack(project, null, location.getLatitude(), location.getLongitude(),
                2000, false, true, null), location, received);
    }

    private String speech() {
        return new NavigationInstructionsBuilder().build(context, state, new UnitFormatter(context));
    }

    private String text(int id) {
        return context.getString(id);
    }
    //endregion
}

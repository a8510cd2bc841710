package com.lorriro.sketchatrack.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.Repository;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.ActionNode;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.recording.service.RecordingService;
import com.lorriro.sketchatrack.ui.dialogs.RecordingSnapToRoadPermissionDialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Recording a GPS track in the background, from the map's record tool to the nodes stored
 * as a new track of the project.
 * <p>
 * The host's part, done here as the system would: the started RecordingService is built and run
 * with Robolectric.buildService; the ActivityManager lists it as running while it runs (the app asks
 * getRunningServices). The Google Play location package cannot deliver fixes under Robolectric, so
 * the map gets its fix through MainManager.setUserLocation (what MainActivity's location callback
 * hands on) and the service gets its fixes through its own LocationCallback, the one it registered
 * with the fused location provider.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordingJobTest {

    private ServiceController<RecordingService> service;

    @After
    public void tearDown() {
        listRunning(false);
    }

    /**
     * Start from the record tool, four fixes (one too inaccurate, dropped), stop with the button:
     * the fixes are stored as a new track of the project and shown on the map; a second recording
     * becomes a second track.
     */
    @Test
    public void recordingStoresTheFixesAsNewTracksOfTheProject() throws Exception {
        MainActivityMapbox map = startMap();
        int projectId = map.getManager().getProject().id;

        startRecording(map);
        feed(47.0000, 8.0000, 5);
        feed(47.0010, 8.0005, 5);
        feed(47.0015, 8.0030, 80);   // a fix less precise than 30 m is dropped
        feed(47.0020, 8.0010, 5);
        map.findViewById(R.id.action_btn_stop_record).performClick();
        serviceStopped();

        Map<String, List<ActionNode>> tracks = oneTrack(projectId, 3);
        List<ActionNode> nodes = tracks.values().iterator().next();
        assertEquals(47.0010, nodes.get(1).latitude, 1e-9);
        assertEquals(8.0010, nodes.get(2).longitude, 1e-9);
        TestApp.waitFor("the recorded track on the map", () -> shown(map, tracks.keySet()));

        // choosing the record tool again offers the start button for a second recording
        map.findViewById(R.id.action_btn_record).performClick();
        startRecording(map);
        feed(47.0100, 8.0100, 5);
        feed(47.0105, 8.0110, 5);
        map.findViewById(R.id.action_btn_stop_record).performClick();
        serviceStopped();
        Map<String, List<ActionNode>> both = TestApp.waitFor("the second recorded track stored", () -> {
            Map<String, List<ActionNode>> stored = recordedTracks(projectId);
            return stored.size() == 2 ? stored : null;
        });
        TestApp.waitFor("both recorded tracks on the map", () -> shown(map, both.keySet()));
    }

    /** Back while recording asks first: cancel keeps recording, yes stops it and keeps the nodes. */
    @Test
    public void backPressAsksBeforeStoppingTheRecording() throws Exception {
        MainActivityMapbox map = startMap();
        int projectId = map.getManager().getProject().id;
        startRecording(map);
        feed(47.0000, 8.0000, 5);
        feed(47.0010, 8.0010, 5);

        map.onBackPressed();
        TestApp.idle(100);
        assertEquals(TestApp.app().getString(R.string.recording_stop_msg), TestApp.dialogMessage());
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(TestApp.app()).getNextStoppedService());
        feed(47.0020, 8.0020, 5);

        map.onBackPressed();
        TestApp.idle(100);
        TestApp.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        serviceStopped();
        oneTrack(projectId, 3);
    }

    /**
     * The app started again while the recording service runs goes straight from the menu to the
     * recording's project with the stop control; the fixes before and after the restart end up in
     * one track.
     */
    @Test
    public void recordingResumesAfterARestart() throws Exception {
        MainActivityMapbox map = startMap();
        int projectId = map.getManager().getProject().id;
        startRecording(map);
        feed(47.0000, 8.0000, 5);
        feed(47.0010, 8.0010, 5);

        MainActivityMapbox again = TestApp.start(null, MainActivityMapbox.class);
        assertTrue(again != map);
        assertEquals(projectId, again.getIntent().getIntExtra("projectId", -1));
        TestApp.waitFor("the project of the recording", () -> again.getManager().getProject() != null);
        assertEquals(projectId, again.getManager().getProject().id);
        assertEquals(View.VISIBLE, again.findViewById(R.id.action_btn_stop_record_container).getVisibility());

        feed(47.0020, 8.0020, 5);
        again.findViewById(R.id.action_btn_stop_record).performClick();
        serviceStopped();
        oneTrack(projectId, 3);
    }

    /**
     * The system restarts a killed recording service with no intent: it records into the project
     * stored when recording began, as a new track; with no project stored it stops itself.
     */
    @Test
    public void restartedServiceRecordsIntoTheStoredProject() throws Exception {
        TestApp.newProcess();
        Context context = TestApp.app();
        Project project = new Project();
        project.name = "Ridge walk";
        TestApp.onWorker(() -> new Repository(context).insertProjectSync(project, null));

        listRunning(true);
        service = Robolectric.buildService(RecordingService.class, null).create().startCommand(0, 1);
        TestApp.waitFor("the service without a project stopped", () -> shadowOf(TestApp.app()).getNextStoppedService());
        service.destroy();

        context.getSharedPreferences(RecordingManager.PREFS_KEY, Context.MODE_PRIVATE).edit()
                .putInt(RecordingManager.PREFS_KEY_PROJECT_ID, project.id).commit();
        shadowOf(TestApp.app()).clearBroadcastIntents();
        service = Robolectric.buildService(RecordingService.class, null).create().startCommand(0, 1);
        TestApp.waitFor("the service ready", () -> shadowOf(TestApp.app()).getBroadcastIntents().stream()
                .anyMatch(i -> RecordingReceiverUI.ACTION_RECORDING_INITIALIZATION_FINISHED.equals(i.getAction())));
        feed(47.0000, 8.0000, 5);
        feed(47.0010, 8.0010, 5);
        assertNull(shadowOf(TestApp.app()).getNextStoppedService());
        service.destroy();
        oneTrack(project.id, 2);
    }

    /** A wait that ends while recording leaves delete and reverse off for the recording track's row. */
    @Test
    public void recordingTrackKeepsDeleteAndReverseOffAfterAWait() throws Exception {
        MainActivityMapbox map = startMap();
        startRecording(map);
        feed(47.0000, 8.0000, 5);
        feed(47.0010, 8.0010, 5);
        TestApp.waitFor("the recording track on the map", () -> !map.getManager().getProject().trackSet.getTracks().isEmpty());
        map.findViewById(R.id.action_btn_expand_layers).performClick();
        View row = TestApp.waitFor("the recording track's row", () -> {
            RecyclerView list = map.findViewById(R.id.layer_list);
            return list != null ? list.getChildAt(0) : null;
        });
        map.showWaitView();
        TestApp.idle(100);
        map.hideWaitView();
        TestApp.idle(100);
        assertFalse(row.findViewById(R.id.action_btn_layer_delete).isEnabled());
        assertFalse(row.findViewById(R.id.action_btn_layer_reverse).isEnabled());
        map.findViewById(R.id.action_btn_stop_record).performClick();
        serviceStopped();
    }

    /** The snap-to-road question as a rotation restores it, without its listener: a button just closes it. */
    @Test
    public void restoredSnapToRoadQuestionClosesOnAButton() throws Exception {
        MainActivityMapbox map = startMap();
        RecordingSnapToRoadPermissionDialogFragment.newInstance().show(map.getSupportFragmentManager(), "ImportMergeDialogFagment");
        TestApp.idle(100);
        assertEquals(TestApp.app().getString(R.string.recording_snaptoroad_permission_msg), TestApp.dialogMessage());
        TestApp.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(TestApp.dialogMessage());
        assertNull(TestApp.startedService(RecordingService.class));
    }

    //region helpers
    private static MainActivityMapbox startMap() throws Exception {
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        // the user allows the location access the map asked for
        shadowOf(TestApp.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TestApp.waitFor("the first project on the map", () -> map.getManager().getProject() != null);
        return map;
    }

    /** The record tool, the start button, the service started and running until it reports ready. */
    private void startRecording(MainActivityMapbox map) throws Exception {
        map.getManager().setUserLocation(location(47.0, 8.0, 5));
        TestApp.click(map, R.id.action_btn_record);
        assertEquals(MainManager.Mode.RECORD, map.getManager().getActiveMode().getValue());
        View start = map.findViewById(R.id.action_btn_start_record);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();

        Intent intent = TestApp.waitFor("the recording service started", () -> TestApp.startedService(RecordingService.class));
        service = Robolectric.buildService(RecordingService.class, intent).create();
        listRunning(true);
        service.startCommand(0, 1);
        TestApp.waitFor("the stop control once the service is ready",
                () -> map.findViewById(R.id.action_btn_stop_record_container).getVisibility() == View.VISIBLE
                        && !map.getUIController().getMainUIViewModel().isSoftShowingWait().getValue());
        assertEquals(View.GONE, start.getVisibility());
    }

    /**
     * A fix delivered to the callback the service registered for location updates; waits until the
     * service has recorded it as a node (its node counter), or checks that it was dropped.
     */
    private void feed(double lat, double lng, float accuracy) throws Exception {
        Field listener = RecordingService.class.getDeclaredField("locationListener");
        listener.setAccessible(true);
        Field counter = RecordingService.class.getDeclaredField("nodeSort");
        counter.setAccessible(true);
        int before = counter.getInt(service.get());
        ((LocationCallback) listener.get(service.get())).onLocationResult(LocationResult.create(Collections.singletonList(location(lat, lng, accuracy))));
        if (accuracy <= 30) {
            TestApp.waitFor("the fix recorded", () -> counter.getInt(service.get()) == before + 1);
        } else {
            TestApp.idle(100);
            assertEquals(before, counter.getInt(service.get()));
        }
    }

    /** The app asked to stop the service: the system destroys it and no longer lists it. */
    private void serviceStopped() {
        Intent stop = shadowOf(TestApp.app()).getNextStoppedService();
        assertNotNull(stop);
        assertEquals(RecordingService.class.getName(), stop.getComponent().getClassName());
        listRunning(false);
        service.destroy();
        assertFalse(RecordingManager.isRecordingStarted(TestApp.app()));
    }

    private static void listRunning(boolean running) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        if (running) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(TestApp.app(), RecordingService.class);
            list.add(info);
        }
        shadowOf((ActivityManager) TestApp.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
    }

    /** Nodes of the project's DRAW actions on tracks, per track, in recording order. */
    private static Map<String, List<ActionNode>> recordedTracks(int projectId) throws Exception {
        Map<String, List<ActionNode>> tracks = new LinkedHashMap<>();
        for (ActionAndActionNodes a : TestApp.storedActions(projectId)) {
            if (a.action.mode == MainManager.Mode.DRAW && a.action.elementType == MainManager.ElementType.TRACK) {
                List<ActionNode> nodes = tracks.computeIfAbsent(a.action.elementUUID, k -> new ArrayList<>());
                nodes.addAll(a.nodes);
                nodes.sort((x, y) -> Integer.compare(x.sort, y.sort));
            }
        }
        return tracks;
    }

    /** Waits until the project holds one recorded track, of the number of nodes; returns it. */
    private static Map<String, List<ActionNode>> oneTrack(int projectId, int nodes) throws Exception {
        return TestApp.waitFor("one track of " + nodes + " fixes stored", () -> {
            Map<String, List<ActionNode>> stored = recordedTracks(projectId);
            return stored.size() == 1 && stored.values().iterator().next().size() == nodes ? stored : null;
        });
    }

    /** Whether the map's project holds a track for each of the given element UUIDs. */
    private static boolean shown(MainActivityMapbox map, java.util.Collection<String> uuids) {
        for (String uuid : uuids) {
            if (map.getManager().getProject().trackSet.getTrackByUUID(uuid) == null) {
                return false;
            }
        }
        return true;
    }

    private static Location location(double lat, double lng, float accuracy) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(accuracy);
        l.setTime(System.currentTimeMillis());
        return l;
    }
    //endregion
}

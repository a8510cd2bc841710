/*
 * Drives MainActivityMapbox through Instrumentation lifecycle calls to check two things: pausing
 * it saves the project and the map settings, and reopening the same project from MenuActivity's
 * route list restores them. The saved state lives in two SharedPreferences files, "MAP_SETTINGS"
 * and "LAST_RUN_STATE", and in the project's database row, which is read back on a worker. Each
 * check polls with TestApp.waitFor, because the saves and the camera move are not assumed to be
 * done when a lifecycle call or click returns.
 */
package com.lorriro.sketchatrack.activities.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.menu.MenuActivity;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Project;
import com.mapbox.maps.CameraState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutosaveJobTest {

    /**
     * Leaving the map (pause) saves the project with its camera, the map settings and the
     * last project's id; on the next start the project, opened from the routes list, comes back
     * with that camera and map style. Pausing before any map type was picked keeps the style the
     * map shows.
     */
    @Test
    public void autosaveOnPauseAndReopenOnNextStart() throws Exception {
        // The project id and style are captured right after the start, so later checks compare
        // against what the fresh start produced.
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        int projectId = map.getManager().getProject().id;
        String firstStyle = map.getStyle().getStyleURI();
        SharedPreferences mapSettings = map.getSharedPreferences("MAP_SETTINGS", 0);
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();

        instrumentation.callActivityOnPause(map);
        // 0 is the default for a missing key, so this passes only once the pause-time save has
        // written this project's id.
        TestApp.waitFor("the last project saved", () -> map.getSharedPreferences("LAST_RUN_STATE", 0).getInt("lastProjectId", 0) == projectId);
        assertEquals(firstStyle, mapSettings.getString("mapboxMapType", null));
        // The activity is resumed again before the clicks and the search, so it is back in its
        // resumed state when the user acts on it.
        instrumentation.callActivityOnResume(map);

        map.findViewById(R.id.action_btn_map_type).performClick();
        map.findViewById(R.id.map_type_hybrid).performClick();
        // The search is delivered to the running instance through onNewIntent, so the same manager
        // and project stay in use.
        Intent search = new Intent(Intent.ACTION_SEARCH).setClass(map, MainActivityMapbox.class).putExtra(SearchManager.QUERY, "Innsbruck");
        instrumentation.callActivityOnNewIntent(map, search);
        // With a 1e-6 tolerance, the camera must have arrived at the searched place, not merely be
        // moving toward it.
        TestApp.waitFor("the map at Innsbruck", () -> Math.abs(map.getManager().getMapboxMap().getCameraState().getCenter().latitude() - 47.2654) < 1e-6);

        instrumentation.callActivityOnPause(map);
        // The lambda returns null until the stored row carries camera settings near the searched
        // latitude; waitFor then returns that Project for the checks below.
        Project saved = TestApp.waitFor("the camera saved", () -> {
            // The synchronous DAO read runs through TestApp.onWorker rather than on the test
            // thread.
            Project project = TestApp.onWorker(() -> AppDatabase.getDatabase(map).projectDao().getSync(projectId));
            return project.camSettings != null && Math.abs(project.camSettings.camLatitude - 47.2654) < 1e-4 ? project : null;
        });
        assertEquals(11.3928, saved.camSettings.camLongitude, 1e-4);
        assertEquals(14.0, saved.camSettings.camZoom, 1e-6);
        // Picking hybrid stored the satellite-streets style URI; the same URI must come back on
        // the reopened map.
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", mapSettings.getString("mapboxMapType", null));
        // Stop and destroy end the first instance, so the reopened activity must load everything
        // from storage.
        instrumentation.callActivityOnStop(map);
        instrumentation.callActivityOnDestroy(map);

        MenuActivity menu = TestApp.start(null, MenuActivity.class);
        TestApp.routeCard(menu, saved.name).performClick();
        // The menu's start request is only recorded here; TestApp.launch starts the recorded
        // intent by hand.
        Intent next = TestApp.waitFor("the map started", () -> shadowOf(menu).getNextStartedActivity());
        MainActivityMapbox reopened = (MainActivityMapbox) TestApp.launch(next);
        TestApp.waitFor("the project reopened", () -> reopened.getManager().getProject() != null
                && reopened.getManager().getProject().id == projectId);
        CameraState camera = reopened.getManager().getMapboxMap().getCameraState();
        assertEquals(47.2654, camera.getCenter().latitude(), 1e-4);
        assertEquals(11.3928, camera.getCenter().longitude(), 1e-4);
        assertEquals(14.0, camera.getZoom(), 1e-6);
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", reopened.getStyle().getStyleURI());
        // The hybrid option's visible background shows that the type picker marks the restored
        // type as selected.
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.map_type_hybrid_background).getVisibility());
    }
}

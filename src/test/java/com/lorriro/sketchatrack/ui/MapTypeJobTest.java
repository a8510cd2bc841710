package com.lorriro.sketchatrack.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.lorriro.sketchatrack.Constants;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityGoogleMaps;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.database.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTypeJobTest {

    /**
     * The map type panel switches Mapbox styles (a second pick while a style still loads
     * is ignored), and a Google type switches the provider: the project is saved and the app
     * restarts through the launcher activity and the menu into the Google Maps screen with the same
     * project. The served Google Maps package cannot reach a map renderer under Robolectric (no
     * Play services process), so its getMapAsync never calls back: the Google screen is reached
     * with its map view, but no GoogleMap is handed to the manager.
     */
    @Test
    public void mapTypesAndProviderSwitch() throws Exception {
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        int projectId = map.getManager().getProject().id;

        map.findViewById(R.id.action_btn_map_type).performClick();
        TestApp.idle(300);
        assertEquals(View.VISIBLE, map.findViewById(R.id.maptype_selection_container).getVisibility());

        map.findViewById(R.id.map_type_satellite).performClick();
        // picked again before the satellite style has loaded: ignored
        map.findViewById(R.id.map_type_terrain).performClick();
        TestApp.idle(200);
        assertEquals("mapbox://styles/mapbox/satellite-v9", map.getStyle().getStyleURI());
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_type_satellite_background).getVisibility());
        assertEquals(false, map.getUIController().getMainUIViewModel().isSnapToRoadPossible().getValue());

        map.findViewById(R.id.map_type_hybrid).performClick();
        TestApp.idle(200);
        assertEquals("mapbox://styles/mapbox/satellite-streets-v11", map.getStyle().getStyleURI());
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_type_hybrid_background).getVisibility());
        assertEquals(View.INVISIBLE, map.findViewById(R.id.map_type_satellite_background).getVisibility());
        assertEquals(true, map.getUIController().getMainUIViewModel().isSnapToRoadPossible().getValue());

        map.findViewById(R.id.map_type_satellite_google).performClick();
        TestApp.idle(300);
        assertTrue(map.isFinishing());
        assertEquals("google", PreferenceManager.getDefaultSharedPreferences(map).getString("mapProvider", null));
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, PreferenceManager.getDefaultSharedPreferences(map).getInt("mapType", -1));
        assertNotNull(TestApp.onWorker(() -> AppDatabase.getDatabase(map).projectDao().getSync(projectId)).camSettings);

        MainActivityGoogleMaps google = followUntil(MainActivityGoogleMaps.class);
        assertEquals("com.lorriro.sketchatrack.action.LOAD_PROJECT_LOCAL", google.getIntent().getAction());
        assertEquals(projectId, google.getIntent().getIntExtra(Constants.PROJECT_ID, -1));
        assertEquals(View.VISIBLE, google.findViewById(R.id.map).getVisibility());
        assertEquals(View.GONE, google.findViewById(R.id.mapView).getVisibility());
        assertNull(google.getManager().getGoogleMap());
    }

    private static <T extends Activity> T followUntil(Class<T> until) throws Exception {
        for (int i = 0; i < 5; i++) {
            Activity next = TestApp.followNext();
            TestApp.idle(300);
            if (until.isInstance(next)) {
                return until.cast(next);
            }
        }
        throw new AssertionError("no " + until.getSimpleName() + " reached");
    }
}

package com.lorriro.sketchatrack.placessearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchJobTest {

    /**
     * A search from the action bar's search view reaches the map as a SEARCH intent and the
     * map flies to the first place the local search server finds; a search with no match leaves the
     * map where it is; the suggestions the search view asks the provider for carry each place, and
     * a chosen suggestion (a VIEW intent with its data) moves the map there. A geo: link opened
     * with the app starts it on the map at that point.
     */
    @Test
    public void placeSearchSuggestionsAndGeoLinks() throws Exception {
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        Toolbar toolbar = map.findViewById(R.id.toptoolbar);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        assertNotNull(searchView);

        deliver(map, searchIntent(map, "Wien"));
        CameraState camera = TestApp.waitFor("the map at Vienna", () -> near(map, 48.2084, 16.3725));
        assertEquals(14.0, camera.getZoom(), 1e-9);

        deliver(map, searchIntent(map, "xyzzy"));
        TestApp.waitFor("the search done", () -> !LoaderManager.getInstance(map).hasRunningLoaders());
        assertNotNull(near(map, 48.2084, 16.3725));

        // the suggestions query the search view makes while the user types
        Uri suggestUri = Uri.parse("content://" + PlaceProvider.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");
        List<String[]> suggestions = new ArrayList<>();
        try (Cursor cursor = map.getContentResolver().query(suggestUri, null, " ?", new String[]{"Haupt"}, null)) {
            while (cursor.moveToNext()) {
                suggestions.add(new String[]{
                        cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)),
                        cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA))});
            }
        }
        assertEquals(2, suggestions.size());
        assertEquals("Main Street, Hauptstraße, 69117 Heidelberg, Baden-Württemberg, Germany", suggestions.get(0)[0]);
        assertEquals("Hauptstraße 5, 69117 Heidelberg, Baden-Württemberg, Germany", suggestions.get(1)[0]);

        Intent chosen = new Intent(Intent.ACTION_VIEW);
        chosen.setClass(map, MainActivityMapbox.class);
        chosen.putExtra(SearchManager.EXTRA_DATA_KEY, suggestions.get(1)[1]);
        chosen.putExtra(SearchManager.QUERY, "Haupt");
        deliver(map, chosen);
        TestApp.waitFor("the map at the house", () -> near(map, 49.4119, 8.706));

        Intent geo = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.2654,11.3928?z=12"));
        geo.setClass(TestApp.app(), StartUpDispatchActivity.class);
        MainActivityMapbox opened = TestApp.start(geo, MainActivityMapbox.class);
        camera = TestApp.waitFor("the map at the geo point", () -> near(opened, 47.2654, 11.3928));
        assertEquals(17.0, camera.getZoom(), 1e-9);
    }

    /** As the search view sends a submitted query to the searchable map activity. */
    private static Intent searchIntent(MainActivityMapbox map, String query) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setClass(map, MainActivityMapbox.class);
        intent.putExtra(SearchManager.QUERY, query);
        return intent;
    }

    /** The map activity is singleTask: a new intent reaches the running one. */
    private static void deliver(MainActivityMapbox map, Intent intent) {
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(map, intent);
    }

    private static CameraState near(MainActivityMapbox map, double latitude, double longitude) {
        CameraState camera = map.getManager().getMapboxMap().getCameraState();
        Point center = camera.getCenter();
        return Math.abs(center.latitude() - latitude) < 1e-6 && Math.abs(center.longitude() - longitude) < 1e-6 ? camera : null;
    }
}

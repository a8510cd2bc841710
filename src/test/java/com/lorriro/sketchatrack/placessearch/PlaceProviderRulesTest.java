package com.lorriro.sketchatrack.placessearch;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.lorriro.sketchatrack.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlaceProviderRulesTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A Photon feature becomes one line of the address parts present, joined with ", " (street
     * with house number, postcode with city), and its GeoJSON [longitude, latitude] pair.
     */
    @Test
    public void photonFeaturesToAddressesAndCoordinates() throws Exception {
        JSONObject answer = new JSONObject("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[11.5,48.1]},"
                + "\"properties\":{\"name\":\"Cafe\",\"street\":\"Main St\",\"housenumber\":\"5\",\"postcode\":\"12345\","
                + "\"city\":\"Town\",\"state\":\"State\",\"country\":\"Country\"}},"
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[10.98,47.42]},"
                + "\"properties\":{\"name\":\"Peak\",\"city\":\"Village\",\"country\":\"Country\"}}]}");
        List<HashMap<String, String>> places = new PlaceJSONParserPhoton().parse(answer);
        assertEquals(2, places.size());
        assertEquals("Cafe, Main St 5, 12345 Town, State, Country", places.get(0).get("description"));
        assertEquals("48.1", places.get(0).get("lat"));
        assertEquals("11.5", places.get(0).get("lng"));
        assertEquals("Peak, Village, Country", places.get(1).get("description"));
        assertEquals("47.42", places.get(1).get("lat"));
    }

    /**
     * A chosen suggestion's data "description;lat;lng" comes back as one place, a description
     * holding ';' itself kept whole.
     */
    @Test
    public void detailsFromSuggestionData() {
        try (Cursor cursor = TestApp.app().getContentResolver().query(PlaceProvider.DETAILS_URI, null, null,
                new String[]{"Bar;Grill, Main St;48.1;11.5"}, null)) {
            cursor.moveToFirst();
            assertEquals("Bar;Grill, Main St", cursor.getString(0));
            assertEquals("48.1", cursor.getString(1));
            assertEquals("11.5", cursor.getString(2));
        }
    }

    /**
     * Places are asked for in the device's language where Photon has it (de, en, it, fr), in
     * English otherwise.
     */
    @Test
    public void searchInTheDeviceLanguageOrEnglish() throws Exception {
        TestApp.startLocalServers();
        Locale.setDefault(Locale.FRENCH);
        assertEquals("Vienne, 1010, Wien, Autriche", firstPlace("Wien"));
        Locale.setDefault(new Locale("es"));
        assertEquals("Vienna, 1010, Vienna, Austria", firstPlace("Wien"));
    }

    private static String firstPlace(String query) {
        try (Cursor cursor = TestApp.app().getContentResolver().query(PlaceProvider.SEARCH_URI, null, null,
                new String[]{query}, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }
}

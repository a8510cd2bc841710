package com.lorriro.sketchatrack.placessearch;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.lorriro.sketchatrack.TestApp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class PlaceProviderRulesTest {

    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A Photon feature becomes one line of the address parts present, joined with ", " (the parts
     * of full addresses are read in PlaceSearchJobTest): a city without a postcode stands alone.
     */
    @Test
    public void cityWithoutPostcodeInTheAddress() throws Exception {
        JSONObject answer = new JSONObject("{\"type\":\"FeatureCollection\",\"features\":["
                + "{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[10.98,47.42]},"
                + "\"properties\":{\"name\":\"Peak\",\"city\":\"Village\",\"country\":\"Country\"}}]}");
        assertEquals("Peak, Village, Country", new PlaceJSONParserPhoton().parse(answer).get(0).get("description"));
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

/*
 * Serves place searches as read-only cursors filled by synchronous downloads from a Photon
 * geocoder. query dispatches on the URI: the search and suggestion paths both fetch Photon results
 * for selectionArgs[0] and parse them with PlaceJSONParserPhoton. The suggestion path packs each
 * hit into a "description;lat;lng" string, which the details path later splits back into columns.
 * Insert, update, delete and getType do nothing.
 */
package com.lorriro.sketchatrack.placessearch;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.lorriro.sketchatrack.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaceProvider extends ContentProvider {

    public final static String AUTHORITY = "com.lorriro.sketchatrack.placessearch.PlaceProvider";

    String mKey = "key=" + Configuration.GOOGLE_MAP_SERVICES_API_KEY;
    private static final int SEARCH = 1;
    private static final int SUGGESTIONS = 2;
    private static final int DETAILS = 3;

    private static final UriMatcher mUriMatcher = buildUriMatcher();
    public static final Uri SEARCH_URI = Uri.parse("content://"+AUTHORITY+"/search");
    public static final Uri DETAILS_URI = Uri.parse("content://"+AUTHORITY+"/details");

    /**
     * Maps the three supported paths to codes. Any other URI gives NO_MATCH, and query returns
     * null for it.
     */
    private static UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(AUTHORITY, "search", SEARCH);
        // This path has no wildcard, so the query text comes from selectionArgs, not from the URI.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, SUGGESTIONS) ;
        matcher.addURI(AUTHORITY, "details", DETAILS);
        return matcher;
    }

    @Override
    public boolean onCreate() {

        return false;
    }

    /**
     * Blocks the calling thread until the download finishes.
     */
    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {

        Cursor c = null;
        MatrixCursor mc;

        PlaceJSONParser placeJSONParser = new PlaceJSONParser();
        PlaceJSONParserPhoton placeJSONParserPhoton = new PlaceJSONParserPhoton();
        PlaceDetailsJSONParser placeDetailsJSONParser = new PlaceDetailsJSONParser();

        final int match = mUriMatcher.match(url);
        switch (match) {
            case SEARCH:

                String[] COLUMNS = {"description", "lat", "lng"};
                mc = new MatrixCursor(COLUMNS);

                // After a failed download the empty string makes the JSONObject constructor throw,
                // so the cursor comes back with no rows.
                String suggestion = getPlaces(selectionArgs);
                try {
                    JSONObject jsonObject = new JSONObject(suggestion);
                    List<HashMap<String, String>> places = placeJSONParserPhoton.parse(jsonObject);
                    for (int i = 0; i < places.size(); i++) {
                        HashMap<String, String> hmPlace = places.get(i);
                        String[] COLUMN_VALUES = {hmPlace.get("description"), hmPlace.get("lat"), hmPlace.get("lng")};
                        mc.addRow(COLUMN_VALUES);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                c = mc;
                break;

            case SUGGESTIONS:

                String[] COLUMNS_SUGGESTIONS = {BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA};
                mc = new MatrixCursor(COLUMNS_SUGGESTIONS);

                PlaceJSONParserPhoton parserSuggestion = new PlaceJSONParserPhoton();
                String resultSuggestions = getPlaces(selectionArgs);

                try {
                    JSONObject jSugg = new JSONObject(resultSuggestions);
                    List<HashMap<String, String>> places = parserSuggestion.parse(jSugg);
                    for (int i = 0; i < places.size(); i++) {
                        HashMap<String, String> hmPlace = places.get(i);
                        // _ID is the row position: "0", "1" and so on.
                        String strId = Integer.toString(i);
                        String reference = hmPlace.get("description");
                        // Packed as "description;lat;lng", the format the details path splits, for
                        // example "Main St 5, Town;48.1;11.5".
                        String data = reference + ";" + hmPlace.get("lat") + ";" + hmPlace.get("lng");
                        String[] COLUMN_VALUES = {strId, reference, data};
                        mc.addRow(COLUMN_VALUES);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                c = mc;
                break;
            case DETAILS:

                String place = selectionArgs[0];
                if (place == null)
                    return null;

                // Data is "<description>;<lat>;<lng>", the description may itself contain ';'
                String[] details = place.split(";");

                mc = new MatrixCursor(new String[]{"description", "lat", "lng"});
                String name = details[0];
                // Only the last two parts are coordinates, and the earlier parts are rejoined with
                // ";" into the name. Example: "A;B;1.0;2.0" splits into four parts, giving name
                // "A;B", lat "1.0" and lng "2.0".
                if (details.length > 3){
                    for (int i = 1; i < details.length - 2; i++){
                        name = name + ";" + details[i];
                    }
                }
                String[] COLUMN_VALUES = {name, details[details.length - 2], details[details.length - 1]};
                mc.addRow(COLUMN_VALUES);

                c = mc;
                break;

            default:

        }
        return c;
    }

    /**
     * The provider only answers queries; these methods return null or 0 and change nothing.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Reads the whole response body, joining lines without their line breaks, which JSON
     * tolerates. Any exception while connecting or reading is logged and yields an empty string,
     * including an HTTP error status raised by getInputStream. Only closing the stream in finally
     * can throw to the caller.
     */
    private String downloadUrl(String strUrl) throws IOException{
        String data= "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try{
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb  = new StringBuffer();
            String line = "";
            while( ( line = br.readLine()) != null){
                sb.append(line);
            }

            data = sb.toString();
            br.close();

        }catch(Exception e){
            Log.d("Debug", "Exception while downloading url"+ e.toString());
        }finally{
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Builds a Google Places details request from a reference and the configured key.
     */
    private String getPlaceDetailsUrl(String ref){
        String reference = "reference="+ref;
        String parameters = reference + "&sensor=false&" + mKey;
        String output = "json";
        return "https://maps.googleapis.com/maps/api/place/details/"+output+"?"+parameters;
    }

    /**
     * URL-encodes the query as q and sets lang. de, en, it and fr pass through; any other device
     * language falls back to en, so es gives lang=en.
     */
    private String getPlacesUrl(String qry){
        String input = qry;
        try {
            input = "q=" + URLEncoder.encode(qry, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String language = Locale.getDefault().getLanguage();

        String parameters = input ;

        if (language.equals("de") || language.equals("en") || language.equals("it") || language.equals("fr"))
            parameters = parameters + "&lang=" + language;
        else
            parameters = parameters + "&lang=en";

        return Configuration.PHOTON_API_URL + "/api/?"+parameters;
    }

    /**
     * Downloads Photon results for the query in selectionArgs[0] and returns an empty string on
     * failure.
     */
    private String getPlaces(String[] selectionArgs){
        String data = "";

        // Obtaining a place name
        String place = selectionArgs[0];

        // Getting url to the Photon search api
        String url = getPlacesUrl(place);

        try {

            // Downloading data
            data = downloadUrl(url);

        } catch (Exception e) {
            Log.d("Background Task", e.toString());
        }
        return data;
    }

    /**
     * Fetches the details JSON for a reference and returns an empty string when the download
     * throws.
     */
    private String getPlaceDetails(String selectionArgs){
        String data = "";

        try{
            String url = getPlaceDetailsUrl(selectionArgs);
            data = downloadUrl(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }
}

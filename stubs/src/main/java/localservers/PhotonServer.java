/*
 * Stand-in for the Photon geocoder (https://photon.komoot.io/api/) that
 * com.lorriro.sketchatrack.placessearch.PlaceProvider calls: a local HTTP server answering
 * GET /api/?q=...&lang=... with a GeoJSON FeatureCollection of Point features whose properties
 * carry name, street, housenumber, postcode, city, state, country and type, as Photon does. The
 * places come from the small list places.txt shipped beside this class: a place matches when every
 * word of the query starts a word of the place (accents and case ignored); places matching more
 * query words in their name come first. Names are given in the requested language where the list
 * has one.
 */
package localservers;

import java.io.IOException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PhotonServer extends LocalServer {

    private static final String[] PROPERTIES = {"name", "street", "housenumber", "postcode", "city", "state", "country"};
    private static final int MAX_RESULTS = 10;

    private final List<String[]> places = new ArrayList<>();

    public PhotonServer() {
        for (String line : readDataLines("places.txt")) {
            places.add(line.split("\t", -1));
        }
    }

    public static void main(String[] args) throws IOException {
        runMain(new PhotonServer(), args);
    }

    @Override
    protected String answer(String path, Map<String, String> params) throws HttpError {
        if (!path.equals("/api/") && !path.equals("/api")) {
            throw new HttpError(404, "{\"message\":\"not found\"}");
        }
        List<String> words = words(params.getOrDefault("q", ""));
        if (words.isEmpty()) {
            throw new HttpError(400, "{\"message\":\"missing search term 'q': /?q=berlin\"}");
        }
        String lang = params.getOrDefault("lang", "");

        // [score, index] of each matching place
        List<int[]> matches = new ArrayList<>();
        for (int i = 0; i < places.size(); i++) {
            String[] place = places.get(i);
            List<String> nameWords = words(place[1]);
            List<String> allWords = words(String.join(" ", Arrays.copyOfRange(place, 1, 1 + PROPERTIES.length)));
            int score = 0;
            boolean all = true;
            for (String word : words) {
                if (startsAny(nameWords, word)) score++;
                else if (!startsAny(allWords, word)) all = false;
            }
            if (all) matches.add(new int[]{score, i});
        }
        matches.sort(Comparator.comparingInt((int[] m) -> -m[0]).thenComparingInt(m -> m[1]));

        StringBuilder sb = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
        for (int m = 0; m < matches.size() && m < MAX_RESULTS; m++) {
            String[] place = places.get(matches.get(m)[1]);
            if (m > 0) sb.append(',');
            sb.append("{\"type\":\"Feature\",\"geometry\":{\"type\":\"Point\",\"coordinates\":[")
                    .append(Double.parseDouble(place[9])).append(',').append(Double.parseDouble(place[8]))
                    .append("]},\"properties\":{\"type\":").append(quote(place[0]));
            for (int p = 0; p < PROPERTIES.length; p++) {
                String value = localized(place[1 + p], lang);
                if (!value.isEmpty()) {
                    sb.append(',').append(quote(PROPERTIES[p])).append(':').append(quote(value));
                }
            }
            sb.append("}}");
        }
        return sb.append("]}").toString();
    }

    /**
     * "München;en=Munich" gives "Munich" for "en" and "München" for any other language.
     */
    private static String localized(String field, String lang) {
        String[] variants = field.split(";");
        for (int i = 1; i < variants.length; i++) {
            if (variants[i].startsWith(lang + "=")) return variants[i].substring(lang.length() + 1);
        }
        return variants[0];
    }

    private static List<String> words(String text) {
        String plain = Normalizer.normalize(text.replaceAll("\\p{Ll}{2}=", " "), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "").replace("ß", "ss").toLowerCase(Locale.ROOT);
        List<String> words = new ArrayList<>();
        for (String word : plain.split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) words.add(word);
        }
        return words;
    }

    private static boolean startsAny(List<String> words, String prefix) {
        for (String word : words) {
            if (word.startsWith(prefix)) return true;
        }
        return false;
    }
}

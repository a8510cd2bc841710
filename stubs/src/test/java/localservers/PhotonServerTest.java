package localservers;

import static org.junit.Assert.assertEquals;

import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class PhotonServerTest {

    @Test
    public void findsThePlacesMatchingEveryQueryWordInTheRequestedLanguage() throws Exception {
        PhotonServer server = new PhotonServer();
        String url = server.start(0);
        try {
            String answer = new String(new URL(url + "/api/?q=" + URLEncoder.encode("marienpl München", "UTF-8") + "&lang=en")
                    .openStream().readAllBytes(), StandardCharsets.UTF_8);

            JSONArray features = new JSONObject(answer).getJSONArray("features");
            assertEquals(1, features.length());
            JSONObject properties = features.getJSONObject(0).getJSONObject("properties");
            assertEquals("Marienplatz", properties.getString("name"));
            assertEquals("Munich", properties.getString("city"));
            assertEquals(48.1374, features.getJSONObject(0).getJSONObject("geometry").getJSONArray("coordinates").getDouble(1), 1e-9);
        } finally {
            server.stop();
        }
    }
}

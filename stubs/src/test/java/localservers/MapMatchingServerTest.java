package localservers;

import static org.junit.Assert.assertEquals;

import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.matching.v5.models.MapMatchingResponse;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class MapMatchingServerTest {

    @Test
    public void splitsTheMatchAtARightAngleTurnIntoSteps() throws Exception {
        MapMatchingServer server = new MapMatchingServer();
        String url = server.start(0);
        try {
            // north for 0.002 degrees (about 222 m), then east; the request as MapboxMapMatching sends it
            String answer = new String(new URL(url + "/matching/v5/mapbox/driving/13,52;13,52.001;13,52.002;13.003,52.002"
                    + "?access_token=pk.local&geometries=polyline6&radiuses=50.0%3B50.0%3B50.0%3B50.0&steps=true"
                    + "&language=en&banner_instructions=true&voice_units=metric&waypoints=0%3B3")
                    .openStream().readAllBytes(), StandardCharsets.UTF_8);
            List<LegStep> steps = MapMatchingResponse.fromJson(answer).matchings().get(0).legs().get(0).steps();

            assertEquals(3, steps.size());
            assertEquals("depart", steps.get(0).maneuver().type());
            assertEquals(222.4, steps.get(0).distance(), 0.1);
            assertEquals("right", steps.get(0).bannerInstructions().get(0).primary().modifier());
            assertEquals("turn", steps.get(1).maneuver().type());
            assertEquals("Turn right", steps.get(1).maneuver().instruction());
            assertEquals(90, steps.get(1).maneuver().bearingAfter(), 0.5);
            assertEquals("arrive", steps.get(2).maneuver().type());
        } finally {
            server.stop();
        }
    }
}

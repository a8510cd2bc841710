package com.lorriro.sketchatrack.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import localservers.ElevationServer;

/**
 * The rules the elevations of a project rest on: every track of the project is queried, its
 * unknown nodes are sent in requests whose URL stays near 2000 characters, each answer is matched
 * to the nodes of its own request in order, batches queued behind a failed request are not lost,
 * and a refresh during a run is served as well.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationRequestManagerTest {

    /** The local elevation server, noting each request's locations and answer; failing on demand. */
    private static class RecordingElevationServer extends ElevationServer {
        final List<String[]> requests = Collections.synchronizedList(new ArrayList<>());
        volatile boolean failing;
        final AtomicInteger failed = new AtomicInteger();

        @Override
        protected String answer(String path, Map<String, String> params) {
            if (failing) {
                failed.incrementAndGet();
                throw new IllegalStateException("the elevation service is down");
            }
            try {
                String answer = super.answer(path, params);
                requests.add(new String[]{params.get("locations"), answer});
                return answer;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static boolean settled(List<Track> tracks, boolean known) {
        TestApp.passTime(20);
        for (Track track : tracks) {
            for (Node n : track.getNodes()) {
                if (n.isElevationRequestInProgress() || known && n.getElevation() == -32768) {
                    return false;
                }
            }
        }
        return true;
    }

    private static String location(Node node) {
        return node.getLatLngMapbox().latitude() + "," + node.getLatLngMapbox().longitude();
    }

    @Test
    public void everyTrackIsQueriedInBoundedRequestsAnsweredInOrder() throws Exception {
        MainActivityMapbox map = TestApp.startOnMap(11.40, 47.26, 12.0);
        String serverUrl = Configuration.ELEVATION_API_URL;
        RecordingElevationServer server = new RecordingElevationServer();
        try {
            // drawn while the web API fails: the requests fail, queued ones too
            server.failing = true;
            Configuration.ELEVATION_API_URL = server.start(0);
            TestApp.drawNewTrack(map, 20, 20, 300, 330);
            TestApp.drawNewTrack(map, 20, 330, 300, 200);
            List<Track> tracks = map.getManager().getProject().trackSet.getTracks();
            TestApp.waitFor("failed requests", () -> server.failed.get() > 1 && settled(tracks, false));
            int nodes = tracks.get(0).getNodes().size() + tracks.get(1).getNodes().size();
            assertTrue(tracks.get(0).getNodes().get(0).getElevation() == -32768 && nodes > 100);

            // with the web API back, a refresh, pressed twice, queries both tracks
            server.failing = false;
            map.findViewById(R.id.refreshBtn).performClick();
            map.findViewById(R.id.refreshBtn).performClick();
            TestApp.waitFor("elevations", () -> settled(tracks, true));

            Map<String, Integer> answered = new HashMap<>();
            Map<String, Integer> position = new HashMap<>();
            for (int k = 0; k < tracks.size(); k++) {
                for (int i = 0; i < tracks.get(k).getNodes().size(); i++) {
                    position.put(location(tracks.get(k).getNodes().get(i)), k * 100000 + i);
                }
            }
            for (String[] request : new ArrayList<>(server.requests)) {
                String url = Configuration.ELEVATION_API_URL + "/api/v1/lookup?locations="
                        + URLEncoder.encode(request[0], "UTF-8") + "&";
                assertTrue(url.length() + " characters", url.length() <= 2048);
                String[] locations = request[0].split("\\|");
                JSONArray results = new JSONObject(request[1]).getJSONArray("results");
                for (int i = 0; i < locations.length; i++) {
                    // the nodes of one request follow each other on one track
                    if (i > 0) {
                        assertEquals(position.get(locations[i - 1]) + 1, (int) position.get(locations[i]));
                    }
                    answered.put(locations[i], results.getJSONObject(i).getInt("elevation"));
                }
            }
            assertTrue(server.requests.size() > 2);
            for (Track track : tracks) {
                for (Node node : track.getNodes()) {
                    assertEquals(answered.get(location(node)), (Integer) node.getElevation());
                }
            }
        } finally {
            Configuration.ELEVATION_API_URL = serverUrl;
            server.stop();
        }
    }
}

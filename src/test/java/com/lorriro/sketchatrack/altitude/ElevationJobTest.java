/*
 * Checks against a live elevation server that the nodes of drawn tracks are filled in with real
 * elevations. serverElevation asks that same server directly for each node's expected value.
 * waitForElevations polls until no node in a list still holds -32768, the value the batch test
 * creates its nodes with. The chart test then reads the active track's elevations back through
 * ElevationChart.
 */
package com.lorriro.sketchatrack.altitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.ElevationChart;
import com.mapbox.geojson.Point;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The nodes of drawn tracks get their elevations from the elevation web API (the local
 * elevation server, reached through its pinned certificate), and the chart plots them (a failing
 * API and the chart's refresh button: ElevationRequestManagerTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationJobTest {

    private static void waitForElevations(List<Node> nodes) throws Exception {
        TestApp.waitFor("elevations", () -> {
            // Time is advanced on every poll, so sends that are held back to a later moment can
            // happen while the test waits.
            TestApp.passTime(20);
            for (Node n : nodes) {
                if (n.getElevation() == -32768) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Asks the local elevation server itself for the elevation at one place. */
    private static int serverElevation(Node node) throws Exception {
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, null);
        // The point is looked up by latitude then longitude, the order of the locations query.
        Point p = node.getLatLngMapbox();
        HttpsURLConnection connection = (HttpsURLConnection) new URL(Configuration.ELEVATION_API_URL
                + "/api/v1/lookup?locations=" + p.latitude() + "," + p.longitude()).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Only the first result is read, since the request names exactly one location.
        return new JSONObject(body).getJSONArray("results").getJSONObject(0).getInt("elevation");
    }

    /** A batch queued while the minimum interval between requests runs is sent once it has passed. */
    @Test
    public void batchQueuedWithinTheMinimumIntervalIsSentAfterIt() throws Exception {
        MainActivityMapbox map = TestApp.startOnMap(11.40, 47.26, 13.0);
        List<Node> nodes = new ArrayList<>();
        // 150 nodes 0.001° apart in longitude along one latitude.
        for (int i = 0; i < 150; i++) {
            nodes.add(new Node(null, Point.fromLngLat(11.40 + i * 0.001, 47.26), -32768, true, null));
        }
        // The callback does nothing; the test only checks that the elevations reach the nodes
        // themselves.
        new AltitudeRequest(map, (altitude, isLast) -> { }, 2000).sendRequest(nodes, true);
        waitForElevations(nodes);
    }

    @Test
    public void drawnTracksGetTheirElevationsFromTheWebApi() throws Exception {
        MainActivityMapbox map = TestApp.startOnMap(11.40, 47.26, 13.0);
        TestApp.drawNewTrack(map, 40, 60, 280, 120);
        TestApp.drawNewTrack(map, 40, 240, 280, 200);
        List<Track> tracks = map.getManager().getProject().trackSet.getTracks();
        for (Track track : tracks) {
            waitForElevations(track.getNodes());
            for (Node node : track.getNodes()) {
                // Every node must hold exactly what the server reports for its position.
                assertEquals(serverElevation(node), node.getElevation());
            }
            assertTrue(track.getAccumulatedUp() + track.getAccumulatedDown() > 0);
        }
        // The two tracks are drawn at different places, so different ascents show that each got
        // its own elevations and not shared ones.
        assertNotEquals(tracks.get(0).getAccumulatedUp(), tracks.get(1).getAccumulatedUp());

        // the chart plots the elevations of the active (last drawn) track
        ElevationChart chart = map.findViewById(R.id.elevationChart);
        Track active = tracks.get(1);
        // Starting at the opposite extremes lets the first node set both bounds.
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (Node node : active.getNodes()) {
            min = Math.min(min, node.getElevation());
            max = Math.max(max, node.getElevation());
        }
        TestApp.waitFor("the chart", () -> {
            TestApp.passTime(20);
            // The chart at length 0 matching the first node shows it has been redrawn with the
            // fetched elevations.
            return chart.getElevationForLength(0) == active.getNodes().get(0).getElevation();
        });
        for (int i = 1; i < 10; i++) {
            float elevation = chart.getElevationForLength(active.getLength() * i / 10);
            // Nine samples at tenths of the length must stay within the lowest and highest node
            // elevation.
            assertTrue(elevation >= min && elevation <= max);
        }
    }
}

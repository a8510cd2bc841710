package com.lorriro.sketchatrack.altitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.TestApp;
import com.lorriro.sketchatrack.activities.main.MainActivityMapbox;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.ui.ElevationChart;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import localservers.ElevationServer;

/**
 * Job 8: the nodes of drawn tracks get their elevations from the elevation web API (the local
 * elevation server, reached through its pinned certificate), and the chart plots them; a track
 * drawn while the API fails gets its elevations through the chart's refresh button.
 */
@RunWith(RobolectricTestRunner.class)
public class ElevationJobTest {

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        idle(20);
    }

    private static void drawNew(MainActivityMapbox map, float x0, float y0, float x1, float y1) {
        View input = map.findViewById(R.id.inputView);
        map.findViewById(R.id.action_btn_draw_new).performClick();
        touch(input, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 8; i++) {
            touch(input, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        }
        touch(input, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void waitForElevations(Track track) throws Exception {
        TestApp.waitFor("elevations", () -> {
            idle(20);
            for (Node n : track.getNodes()) {
                if (n.getElevation() == -32768) {
                    return false;
                }
            }
            return true;
        });
    }

    private static boolean noneAsked(Track track) {
        idle(20);
        for (Node n : track.getNodes()) {
            if (n.isElevationRequestInProgress()) {
                return false;
            }
        }
        return true;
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
        Point p = node.getLatLngMapbox();
        HttpsURLConnection connection = (HttpsURLConnection) new URL(Configuration.ELEVATION_API_URL
                + "/api/v1/lookup?locations=" + p.latitude() + "," + p.longitude()).openConnection();
        connection.setSSLSocketFactory(ssl.getSocketFactory());
        connection.setHostnameVerifier((host, session) -> true);
        String body = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return new JSONObject(body).getJSONArray("results").getJSONObject(0).getInt("elevation");
    }

    @Test
    public void drawnTracksGetTheirElevationsFromTheWebApi() throws Exception {
        TestApp.startLocalServers();
        MainActivityMapbox map = TestApp.start(null, MainActivityMapbox.class);
        idle(5500);
        MapView mapView = map.findViewById(R.id.mapView);
        mapView.getMapboxMap().setCamera(new CameraOptions.Builder()
                .center(Point.fromLngLat(11.40, 47.26)).zoom(13.0).build());
        drawNew(map, 40, 60, 280, 120);
        drawNew(map, 40, 240, 280, 200);
        List<Track> tracks = map.getManager().getProject().trackSet.getTracks();
        for (Track track : tracks) {
            waitForElevations(track);
            for (Node node : track.getNodes()) {
                assertEquals(serverElevation(node), node.getElevation());
            }
            assertTrue(track.getAccumulatedUp() + track.getAccumulatedDown() > 0);
        }
        assertNotEquals(tracks.get(0).getAccumulatedUp(), tracks.get(1).getAccumulatedUp());

        // the chart plots the elevations of the active (last drawn) track
        ElevationChart chart = map.findViewById(R.id.elevationChart);
        Track active = tracks.get(1);
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (Node node : active.getNodes()) {
            min = Math.min(min, node.getElevation());
            max = Math.max(max, node.getElevation());
        }
        TestApp.waitFor("the chart", () -> {
            idle(20);
            return chart.getElevationForLength(0) == active.getNodes().get(0).getElevation();
        });
        for (int i = 1; i < 10; i++) {
            float elevation = chart.getElevationForLength(active.getLength() * i / 10);
            assertTrue(elevation >= min && elevation <= max);
        }

        // a track drawn while the web API fails keeps unknown elevations ...
        AtomicInteger asked = new AtomicInteger();
        ElevationServer failing = new ElevationServer() {
            @Override
            protected String answer(String path, Map<String, String> params) {
                asked.incrementAndGet();
                throw new IllegalStateException("the elevation service is down");
            }
        };
        String url = Configuration.ELEVATION_API_URL;
        Track third;
        try {
            Configuration.ELEVATION_API_URL = failing.start(0);
            drawNew(map, 40, 320, 280, 330);
            third = tracks.get(2);
            TestApp.waitFor("the failed answer", () -> asked.get() > 0 && noneAsked(third));
            for (Node node : third.getNodes()) {
                assertEquals(-32768, node.getElevation());
            }
        } finally {
            Configuration.ELEVATION_API_URL = url;
            failing.stop();
        }
        // ... until the chart's refresh button asks again
        map.findViewById(R.id.refreshBtn).performClick();
        waitForElevations(third);
        for (Node node : third.getNodes()) {
            assertEquals(serverElevation(node), node.getElevation());
        }
    }
}

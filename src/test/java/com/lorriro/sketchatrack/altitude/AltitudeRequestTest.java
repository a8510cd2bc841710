package com.lorriro.sketchatrack.altitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.track.Node;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A response body that isn't JSON goes to onParseError(), and no node gets an elevation (the
 * JSON answers of the elevation web API are read in ElevationJobTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AltitudeRequestTest {
    private final List<Double> altitudes = new ArrayList<>();
    private boolean parseError = false;
    private final List<Node> nodes = Arrays.asList(
            new Node(new LatLng(47.0, 15.0), null, -32768, false, null),
            new Node(new LatLng(47.1, 15.1), null, -32768, false, null));

    private AltitudeRequest newRequest() {
        AltitudeRequest request = new AltitudeRequest(null, new AltitudeRequestListener() {
            @Override
            public void setAltitude(double altitude, boolean mapboxRequired) {
                altitudes.add(altitude);
            }
        }) {
            {
                // as after a request that returned a body
                mHttpRequestSuccessful = true;
            }

            @Override
            protected void onParseError() {
                parseError = true;
            }
        };
        request.nodes = nodes;
        return request;
    }

    @Test
    public void badBodyIsAParseError() {
        newRequest().onPostHttpExecute("<html>502 Bad Gateway</html>");

        assertTrue(parseError);
        assertEquals(-32768, nodes.get(0).getElevation());
        assertTrue(altitudes.isEmpty());
    }
}

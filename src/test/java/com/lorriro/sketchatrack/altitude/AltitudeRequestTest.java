package com.lorriro.sketchatrack.altitude;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
 * XmlRequest hands a JSON response body to parse(), and a body that isn't JSON to onParseError().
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
    public void jsonBodyIsParsed() {
        newRequest().onPostHttpExecute("{\"results\":[{\"elevation\":120},{\"elevation\":135}]}");

        assertFalse(parseError);
        assertEquals(120, nodes.get(0).getElevation());
        assertEquals(135, nodes.get(1).getElevation());
        assertEquals(Arrays.asList(135.0), altitudes);
    }

    @Test
    public void badBodyIsAParseError() {
        newRequest().onPostHttpExecute("<html>502 Bad Gateway</html>");

        assertTrue(parseError);
        assertEquals(-32768, nodes.get(0).getElevation());
        assertTrue(altitudes.isEmpty());
    }
}

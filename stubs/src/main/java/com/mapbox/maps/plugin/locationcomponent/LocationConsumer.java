// Stand-in for the Mapbox Maps SDK v10 (not served here): receives location and bearing updates from a location provider. The
// options, which shape the puck's move animation, may be null.
package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.geojson.Point;

public interface LocationConsumer {
    void onLocationUpdated(Point[] location, Object options);

    void onBearingUpdated(double[] bearing, Object options);
}

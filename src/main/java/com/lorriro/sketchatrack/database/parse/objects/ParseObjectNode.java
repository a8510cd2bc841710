/*
 * Stores one point of an action's path in the server class "Node": a location as a ParseGeoPoint,
 * a sort value that ParseObjectAction.getNodes orders by, and a time.
 */
package com.lorriro.sketchatrack.database.parse.objects;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.lorriro.sketchatrack.database.entities.ActionNode;

@ParseClassName("Node")
public class ParseObjectNode extends ParseObject {

    public ParseObjectNode() {
        // empty constructor demanded by Parse
    }

    public void init(ActionNode node) {
        put("location", new ParseGeoPoint(node.latitude, node.longitude));
        put("sort", node.sort);

        put("time", node.time);

    }

    public LatLng getLatLng() {
        ParseGeoPoint parseGeoPoint = getParseGeoPoint("location");
        // Repacks the stored point as a Google Maps LatLng so it can be drawn on the map.
        return new LatLng(parseGeoPoint.getLatitude(), parseGeoPoint.getLongitude());
    }

    public String getTime() {
        return getString("time");
    }

}

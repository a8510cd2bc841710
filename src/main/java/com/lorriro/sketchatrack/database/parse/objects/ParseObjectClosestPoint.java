/*
 * Stores an action's closest point in the server class "ClosestPoint" as one ParseGeoPoint under
 * "location" plus a radius; the latitude and longitude getters unpack that single point.
 */
package com.lorriro.sketchatrack.database.parse.objects;

import com.parse.ParseClassName;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;
import com.lorriro.sketchatrack.database.entities.ActionClosestPoint;

@ParseClassName("ClosestPoint")
public class ParseObjectClosestPoint extends ParseObject {

    public ParseObjectClosestPoint() {
        // empty constructor demanded by Parse
    }

    public void init(ActionClosestPoint closestPoint) {
        put("location", new ParseGeoPoint(closestPoint.latitude, closestPoint.longitude));
        put("radius", closestPoint.radius);
    }

    public double getLatitude() {
        return getParseGeoPoint("location").getLatitude();
    }

    public double getLongitude() {
        return getParseGeoPoint("location").getLongitude();
    }

    public float getRadius() {
        // getNumber accepts whatever numeric type the server returns, and floatValue narrows it to
        // float.
        return getNumber("radius").floatValue();
    }

}

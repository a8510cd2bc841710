package org.eltalio.gpx.beans;

import java.util.ArrayList;

/**
 * The rte element. The point list stays null until the first rtept is added.
 */
public class Route extends GPXElement {

    private Integer number;

    private ArrayList<GPXWaypoint> routePoints;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public ArrayList<GPXWaypoint> getRoutePoints() {
        return routePoints;
    }

    public void addRoutePoint(GPXWaypoint routePoint) {
        if (routePoints == null) {
            routePoints = new ArrayList<>();
        }
        routePoints.add(routePoint);
    }
}

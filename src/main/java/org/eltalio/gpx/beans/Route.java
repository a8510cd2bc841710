package org.eltalio.gpx.beans;

import java.util.ArrayList;

/**
 * The rte element. The point list stays null until the first rtept is added.
 */
public class Route extends Extension {

    private String name;
    private String comment;
    private String description;
    private String src;
    private Integer number;
    private String type;

    private ArrayList<GPXWaypoint> routePoints;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

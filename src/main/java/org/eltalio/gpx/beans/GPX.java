/*
 * Holds one GPX document's header attributes (version, creator and two visibility flags) and its
 * top-level waypoints, tracks and routes, with per-parser extension data inherited from Extension.
 * Each add method creates its collection on first use and then appends to it.
 */
package org.eltalio.gpx.beans;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The gpx element. The waypoint, track and route collections stay null until the first element of
 * their kind is added, so a null tells that the file had none.
 */
public class GPX extends Extension {

    private String version;
    private String creator;
    private Boolean tracksVisible;
    private Boolean waypointsVisible;

    /**
     * A HashSet keeps no insertion order, and since no class up to Extension overrides equals, it
     * drops only a repeated add of the same instance; tracks and routes are lists that keep order
     * and duplicates.
     */
    private HashSet<GPXWaypoint> waypoints;
    private ArrayList<GPXTrack> tracks;
    private ArrayList<Route> routes;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public Boolean getTracksVisible() {
        return tracksVisible;
    }

    public void setTracksVisible(Boolean tracksVisible) {
        this.tracksVisible = tracksVisible;
    }

    public Boolean getWaypointsVisible() {
        return waypointsVisible;
    }

    public void setWaypointsVisible(Boolean waypointsVisible) {
        this.waypointsVisible = waypointsVisible;
    }

    /**
     * Returns the field itself, not a copy, and null when no waypoint was ever added, so callers
     * must check for null.
     */
    public HashSet<GPXWaypoint> getWaypoints() {
        return waypoints;
    }

    public void addWaypoint(GPXWaypoint waypoint) {
        if (waypoints == null) {
            waypoints = new HashSet<>();
        }
        waypoints.add(waypoint);
    }

    public ArrayList<GPXTrack> getTracks() {
        return tracks;
    }

    public void addTrack(GPXTrack track) {
        if (tracks == null) {
            tracks = new ArrayList<>();
        }
        tracks.add(track);
    }

    public ArrayList<Route> getRoutes() {
        return routes;
    }

    public void addRoute(Route route) {
        if (routes == null) {
            routes = new ArrayList<>();
        }
        routes.add(route);
    }
}

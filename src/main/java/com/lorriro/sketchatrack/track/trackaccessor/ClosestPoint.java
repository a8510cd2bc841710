/*
 * Holds the result of a nearest-point lookup: the lookup position and radius, the distance found
 * and the matched track. A point on a segment also carries the segment's two nodes and a virtual
 * node at the matched point. A track end carries only START or END, and its nodes are null.
 */
package com.lorriro.sketchatrack.track.trackaccessor;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;

public class ClosestPoint {
    /**
     * The constructor sets UNKNOWN; only getClosestEndPointOnTrack sets START or END.
     */
    public enum Position {
        START,
        END,
        UNKNOWN
    }

    private ClosestPointLookup lookup;
    /**
     * Distance in meters from the lookup position to the matched point or end node.
     */
    private float distanceToLookup = 0;
    /**
     * Null for track-end results, where nodeA and nodeB are also null.
     */
    private Node virtualNode;
    private Track track;
    private Node nodeA;
    private Node nodeB;
    private Position position;

    public ClosestPoint(LatLng lookupPos, float radius, float distanceToLookup, Node virtualNode, Track track, Node nodeA, Node nodeB) {
        this.lookup = new ClosestPointLookup(lookupPos, radius);
        this.distanceToLookup = distanceToLookup;
        this.virtualNode = virtualNode;
        this.track = track;
        this.nodeA = nodeA;
        this.nodeB = nodeB;
        this.position = Position.UNKNOWN;
    }

    public Node getVirtualNode() {
        return virtualNode;
    }

    public float getDistanceToLookup() {
        return distanceToLookup;
    }

    public void setNodeA(Node pNodeA) {
        nodeA = pNodeA;
    }

    public void setNodeB(Node pNodeB) {
        nodeB = pNodeB;
    }

    public Node getNodeA() {
        return nodeA;
    }

    public Node getNodeB() {
        return nodeB;
    }

    public Track getTrack() {
        return track;
    }

    public void setTrack(Track pTrack) {
        track = pTrack;
    }

    public ClosestPointLookup getLookup() {
        return lookup;
    }

    public void setPosition(Position pPosition) {
        position = pPosition;
    }

    public Position getPosition() {
        return position;
    }
}

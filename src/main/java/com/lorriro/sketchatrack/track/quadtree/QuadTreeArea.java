/*
 * Base for rectangles kept in QuadTree: a subclass supplies the south-west corner and the size,
 * and the tree stores in leafNode the node that holds the area.
 */
package com.lorriro.sketchatrack.track.quadtree;

import com.google.android.gms.maps.model.LatLng;

public abstract class QuadTreeArea {
    private QuadTree leafNode;

    public double getX() {
        return getLatLng().longitude;
    }

    public double getY() {
        return getLatLng().latitude;
    }

    abstract protected LatLng getLatLng();

    abstract public double getWidth();

    abstract public double getHeight();

    public void setLeafNode(QuadTree pLeafNode) {
        leafNode = pLeafNode;
    }

    public QuadTree getLeafNode() {
        return leafNode;
    }

}

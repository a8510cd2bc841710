package com.lorriro.sketchatrack.track.quadtree;

/**
 * Mutable pair of doubles; QuadTree keeps its size in it (x = width in longitude, y = height in
 * latitude).
 */
public class Vector2 {
    public double x;
    public double y;

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }
}

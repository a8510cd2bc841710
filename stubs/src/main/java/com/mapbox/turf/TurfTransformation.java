// Stand-in for mapbox-sdk-turf's TurfTransformation: the served 5.8.0 lacks simplify, which the app
// calls. This class takes the served one's place when the stubs come first on the class path; the
// app calls no other member of it.
package com.mapbox.turf;

import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

public final class TurfTransformation {

    /**
     * Drops points that lie within tolerance (in degrees) of the line through their neighbours
     * (Douglas-Peucker). Without highQuality, points closer than tolerance to the last kept point
     * are dropped first. The result keeps the first and last point and the order of the original.
     */
    public static List<Point> simplify(List<Point> original, double tolerance, boolean highQuality) {
        if (original.size() <= 2) {
            return new ArrayList<>(original);
        }
        double sqTolerance = tolerance * tolerance;
        List<Point> points = highQuality ? original : radialDistance(original, sqTolerance);
        boolean[] keep = new boolean[points.size()];
        keep[0] = true;
        keep[points.size() - 1] = true;
        douglasPeucker(points, 0, points.size() - 1, sqTolerance, keep);
        List<Point> simplified = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            if (keep[i]) {
                simplified.add(points.get(i));
            }
        }
        return simplified;
    }

    private static List<Point> radialDistance(List<Point> points, double sqTolerance) {
        List<Point> kept = new ArrayList<>();
        Point last = points.get(0);
        kept.add(last);
        for (int i = 1; i < points.size(); i++) {
            Point point = points.get(i);
            double dx = point.longitude() - last.longitude();
            double dy = point.latitude() - last.latitude();
            if (dx * dx + dy * dy > sqTolerance) {
                kept.add(point);
                last = point;
            }
        }
        if (last != points.get(points.size() - 1)) {
            kept.add(points.get(points.size() - 1));
        }
        return kept;
    }

    private static void douglasPeucker(List<Point> points, int first, int last, double sqTolerance, boolean[] keep) {
        double maxSqDistance = sqTolerance;
        int index = -1;
        for (int i = first + 1; i < last; i++) {
            double sqDistance = sqSegmentDistance(points.get(i), points.get(first), points.get(last));
            if (sqDistance > maxSqDistance) {
                maxSqDistance = sqDistance;
                index = i;
            }
        }
        if (index >= 0) {
            keep[index] = true;
            douglasPeucker(points, first, index, sqTolerance, keep);
            douglasPeucker(points, index, last, sqTolerance, keep);
        }
    }

    private static double sqSegmentDistance(Point p, Point a, Point b) {
        double x = a.longitude();
        double y = a.latitude();
        double dx = b.longitude() - x;
        double dy = b.latitude() - y;
        if (dx != 0 || dy != 0) {
            double t = ((p.longitude() - x) * dx + (p.latitude() - y) * dy) / (dx * dx + dy * dy);
            if (t > 1) {
                x = b.longitude();
                y = b.latitude();
            } else if (t > 0) {
                x += dx * t;
                y += dy * t;
            }
        }
        dx = p.longitude() - x;
        dy = p.latitude() - y;
        return dx * dx + dy * dy;
    }
}

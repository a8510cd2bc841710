/*
 * Finds the point on a set of tracks nearest to a lookup position within a radius in meters.
 * getClosestPointOnTrack asks the project's quadtree for line segments near a box around the
 * lookup circle and drops those failing the editable, visible or track-list filters. It projects
 * the lookup onto each remaining segment and keeps the nearest hit, favouring a preferred track.
 * It then builds a virtual node whose distance, ups and downs are interpolated along the segment.
 * getClosestEndPointOnTrack instead checks only the first and last nodes of each track. The
 * candidate list and the distance buffer are instance fields reused by every call, so calls on one
 * instance must not overlap.
 */
package com.lorriro.sketchatrack.track.trackaccessor;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.track.LineSegment;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.quadtree.QuadTreeRect;

import java.util.ArrayList;
import java.util.List;

public class ClosestPointFetcher {
    /**
     * Filled by the quadtree query, which adds the stored areas without a type check; they are
     * read back as LineSegment.
     */
    private List<LineSegment> lineSegmentCandidates = new ArrayList<>();
    /**
     * Location.distanceBetween writes the distance in meters into index 0.
     */
    private float[] distanceResult = new float[1];

    public ClosestPoint getClosestPointOnTrack(Project project, List<Track> tracks, double pLat, double pLng, float radius, boolean onlyEditableTracks, boolean onlyVisibleTracks, Track preferredTrack) {
        // retrieve only appends, so results from the previous call must be cleared first.
        lineSegmentCandidates.clear();
        float minDistance = Float.MAX_VALUE;
        float minDistancePreferredTrack = Float.MAX_VALUE;
        float distanceToLookup = 0;

        // Bounding box of the lookup circle, used only to narrow the candidates; the exact radius
        // test comes later.
        QuadTreeRect lookupRect = new QuadTreeRect(pLat, pLng, radius);

        // With the intersection test on, only segments whose own boxes overlap the lookup box come
        // back.
        project.trackSet.getQuadTree().retrieve(lineSegmentCandidates, lookupRect, true);

        LatLng resultPoint = null;
        boolean firstResultSet = false;
        boolean firstResultSetPreferredTrack = false;
        Track resultTrack = null;
        Node resultNodeA = null;
        Node resultNodeB = null;

        for (int i = 0; i < lineSegmentCandidates.size(); i++) {
            LineSegment lineSegment = lineSegmentCandidates.get(i);

            if (onlyEditableTracks && !lineSegment.getTrack().isEditable())
                continue;

            if (onlyVisibleTracks && !lineSegment.getTrack().isVisible().getValue())
                continue;
            // A null list means segments on any track are accepted.
            if (tracks != null && !tracks.contains(lineSegment.getTrack())) {
                continue;
            }

            LatLng p;
            // Planar projection on raw latitude and longitude, then a geodesic distance in meters
            // to check it against the radius.
            p = calculateClosestPointOnSegment(lineSegment.getNodeA().getLatLng(), lineSegment.getNodeB().getLatLng(), lineSegment.getNodeA().getLatLngMapbox(), lineSegment.getNodeB().getLatLngMapbox(), pLat, pLng);
            Location.distanceBetween(pLat, pLng, p.latitude, p.longitude, distanceResult);
            // Once a preferred-track hit exists, segments from other tracks are rejected even if
            // closer. A preferred-track segment is accepted if it is nearer than the best
            // preferred hit so far, even when a closer hit on another track was found first.
            // Example: another track at 5 m, then the preferred track at 8 m, is accepted since 8
            // is less than the preferred minimum.
            if (distanceResult[0] <= radius && (
                    (distanceResult[0] < minDistance && (lineSegment.getTrack() == preferredTrack || !firstResultSetPreferredTrack))
                            || (distanceResult[0] < minDistancePreferredTrack && lineSegment.getTrack() == preferredTrack))
            ) {
                if (lineSegment.getTrack() == preferredTrack) {
                    minDistancePreferredTrack = distanceResult[0];
                    firstResultSetPreferredTrack = true;
                }

                // Set to the accepted distance even when it is larger, as in the 8 m case, so
                // later hits are compared against the preferred result.
                minDistance = distanceResult[0];

                firstResultSet = true;
                resultPoint = p;
                resultTrack = lineSegment.getTrack();

                resultNodeA = lineSegment.getNodeA();
                resultNodeB = lineSegment.getNodeB();
                distanceToLookup = minDistance;
            }
        }

        if (firstResultSet) {
            Point mapboxPoint = Point.fromLngLat(resultPoint.longitude, resultPoint.latitude);
            // A new node at the projected point, carrying both the Google and the Mapbox form of
            // the position.
            Node virtualNode = new Node(resultPoint, mapboxPoint, -32768, false, null);
            if (resultNodeA != null && resultNodeB != null) {
                float distanceToNodeA;
                float distanceNodeAToNodeB;

                // A node may lack its Google position, in which case its Mapbox point is used.
                if (resultNodeA.getLatLng() != null) {
                    Location.distanceBetween(resultNodeA.getLatLng().latitude, resultNodeA.getLatLng().longitude, resultPoint.latitude, resultPoint.longitude, distanceResult);
                } else {
                    Location.distanceBetween(resultNodeA.getLatLngMapbox().latitude(), resultNodeA.getLatLngMapbox().longitude(), resultPoint.latitude, resultPoint.longitude, distanceResult);
                }

                distanceToNodeA = distanceResult[0];
                if (resultNodeA.getLatLng() != null) {
                    Location.distanceBetween(resultNodeA.getLatLng().latitude, resultNodeA.getLatLng().longitude, resultNodeB.getLatLng().latitude, resultNodeB.getLatLng().longitude, distanceResult);
                } else {
                    Location.distanceBetween(resultNodeA.getLatLngMapbox().latitude(), resultNodeA.getLatLngMapbox().longitude(), resultNodeB.getLatLngMapbox().latitude(), resultNodeB.getLatLngMapbox().longitude(), distanceResult);
                }
                distanceNodeAToNodeB = distanceResult[0];

                // interpolate distance, ups and downs between node A and node B, relative to the track start
                float intermediateSteps = distanceToNodeA / distanceNodeAToNodeB;
                // Linear blend by the fraction of the segment length in meters. Example: A at 100
                // and B at 200 with the point a quarter of the way along gives 125; if the track's
                // first node is at 100, the stored distance is 25.
                float newDistance = (resultNodeA.getDistance() * (1 - intermediateSteps)) + (resultNodeB.getDistance() * intermediateSteps);
                float distanceOnTrack = newDistance - resultTrack.getNodes().get(0).getDistance();
                virtualNode.setDistance(distanceOnTrack);
                // The cast truncates toward zero, so A with 10 ups and B with 13 at the midpoint
                // gives 11.
                int newUps = (int) ((resultNodeA.getUps() * (1 - intermediateSteps)) + (resultNodeB.getUps() * intermediateSteps));
                int upsOnTrack = newUps - resultTrack.getNodes().get(0).getUps();
                virtualNode.setUps(upsOnTrack);
                int newDowns = (int) ((resultNodeA.getDowns() * (1 - intermediateSteps)) + (resultNodeB.getDowns() * intermediateSteps));
                int downsOnTrack = newDowns - resultTrack.getNodes().get(0).getDowns();
                virtualNode.setDowns(downsOnTrack);
            }
            // Position stays UNKNOWN, and the lookup keeps the original coordinates rather than
            // the point on the track.
            return new ClosestPoint(new LatLng(pLat, pLng), radius, distanceToLookup, virtualNode, resultTrack, resultNodeA, resultNodeB);
        } else {
            return null;
        }
    }

    /**
     * Unlike getClosestPointOnTrack, this scans tracks directly and needs a non-null list.
     */
    public ClosestPoint getClosestEndPointOnTrack(List<Track> tracks, double lat, double lng, float radius, boolean onlyEditableTracks, boolean onlyVisibleTracks) {
        float distanceToLookup = Float.MAX_VALUE;
        int trackIndex = -1;
        boolean resultAtTrackEnd = false;
        boolean resultSet = false;
        for (int i = 0; i < tracks.size(); i++) {
            Track track = tracks.get(i);
            if (onlyEditableTracks && !track.isEditable())
                continue;

            if (onlyVisibleTracks && !track.isVisible().getValue())
                continue;

            // The node list is read while holding the track's lock.
            synchronized (track) {
                List<Node> nodes = track.getNodes();
                if (nodes.size() > 0) {
                    LatLng pos = nodes.get(0).getLatLng();
                    Point posMapbox = nodes.get(0).getLatLngMapbox();

                    // In preview mode, the end being extended is measured at its neighbouring node
                    // instead of the outermost one, provided the track has at least two nodes.
                    if (track.isInPreviewMode() && !track.isAddingNodesAtTheEnd() && nodes.size() > 1) {
                        pos = nodes.get(1).getLatLng();
                        posMapbox = nodes.get(1).getLatLngMapbox();
                    }
                    if (pos != null) {
                        Location.distanceBetween(pos.latitude, pos.longitude, lat, lng, distanceResult);
                    } else {
                        Location.distanceBetween(posMapbox.latitude(), posMapbox.longitude(), lat, lng, distanceResult);
                    }

                    // Ties keep the earlier hit; start is tested before end, so a one-node track
                    // matches as START because the equal end distance is not strictly less.
                    if (distanceResult[0] <= radius && distanceResult[0] < distanceToLookup) {
                        distanceToLookup = distanceResult[0];
                        trackIndex = i;
                        resultAtTrackEnd = false;
                        resultSet = true;
                    }

                    pos = nodes.get(nodes.size() - 1).getLatLng();
                    posMapbox = nodes.get(nodes.size() - 1).getLatLngMapbox();
                    if (track.isInPreviewMode() && track.isAddingNodesAtTheEnd() && nodes.size() > 1) {
                        pos = nodes.get(nodes.size() - 2).getLatLng();
                        posMapbox = nodes.get(nodes.size() - 2).getLatLngMapbox();
                    }

                    if (pos != null) {
                        Location.distanceBetween(pos.latitude, pos.longitude, lat, lng, distanceResult);
                    } else {
                        Location.distanceBetween(posMapbox.latitude(), posMapbox.longitude(), lat, lng, distanceResult);
                    }
                    if (distanceResult[0] <= radius && distanceResult[0] < distanceToLookup) {
                        distanceToLookup = distanceResult[0];
                        trackIndex = i;
                        resultAtTrackEnd = true;
                        resultSet = true;
                    }
                }
            }
        }

        if (resultSet) {
            // trackIndex is always set whenever resultSet is true.
            ClosestPoint result = new ClosestPoint(new LatLng(lat, lng), radius, distanceToLookup, null, tracks.get(trackIndex), null, null);
            if (resultAtTrackEnd) {
                result.setPosition(ClosestPoint.Position.END);
            } else {
                result.setPosition(ClosestPoint.Position.START);
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * Calculate the closest Point on the line of Point A to Point B
     *
     * @param nodeA the initial position in the trackline
     * @param nodeB the end position in the trackline
     * @param nodeAMapbox the initial position in the trackline in mapbox format
     * @param nodeBMapbox the end position in the trackline in mapbox format
     * @param lat   the latitude of the lookup position
     * @param lng   the longitude of the lookup position
     * @return the closest point on the segment
     */
    private LatLng calculateClosestPointOnSegment(LatLng nodeA, LatLng nodeB, Point nodeAMapbox, Point nodeBMapbox, double lat, double lng) {
        // Here X holds latitude and Y holds longitude, the reverse of QuadTree, and degrees are
        // treated as flat coordinates.
        double segmentX = 0;
        double segmentY = 0;
        double segmentVectorX = 0;
        double segmentVectorY = 0;
        double distanceToPositionX = 0;
        double distanceToPositionY = 0;

        // When nodeA has no Google position, the Mapbox points of both nodes are used.
        if (nodeA != null) {
            distanceToPositionX = lat - nodeA.latitude;
            distanceToPositionY = lng - nodeA.longitude;
            segmentVectorX = nodeB.latitude - nodeA.latitude;
            segmentVectorY = nodeB.longitude - nodeA.longitude;
        } else {
            distanceToPositionX = lat - nodeAMapbox.latitude();
            distanceToPositionY = lng - nodeAMapbox.longitude();
            segmentVectorX = nodeBMapbox.latitude() - nodeAMapbox.latitude();
            segmentVectorY = nodeBMapbox.longitude() - nodeAMapbox.longitude();
        }

        // t is where the lookup projects onto the segment, with 0 at A and 1 at B. Example: A
        // (0,0), B (0,2) and lookup (1,1) give t = 2 / 4 = 0.5, so the point is (0,1).
        double t = (distanceToPositionX * segmentVectorX + distanceToPositionY * segmentVectorY) / (segmentVectorX * segmentVectorX + segmentVectorY * segmentVectorY);

        // The clamp keeps the point on the segment: a lookup at (0,3) gives t 1.5, which becomes
        // 1, so the result is B.
        if (t < 0) {
            t = 0;
        } else if (t > 1) {
            t = 1;
        }

        if (nodeA != null) {
            segmentX = nodeA.latitude + segmentVectorX * t;
            segmentY = nodeA.longitude + segmentVectorY * t;
        } else {
            segmentX = nodeAMapbox.latitude() + segmentVectorX * t;
            segmentY = nodeAMapbox.longitude() + segmentVectorY * t;
        }

        return new LatLng(segmentX, segmentY);
    }
}

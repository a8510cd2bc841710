/*
 * Snaps a geographic point to the nearest road drawn on a Mapbox map. transformNode builds a small
 * screen box around the point's pixel and queries rendered features from a fixed list of road,
 * bridge and tunnel layers in a larger box around it. It splits their geometry into line strings
 * with bounding boxes and reuses them while the camera centre stays put and later boxes fit
 * inside. A background thread keeps the line strings whose bounds overlap the small box, finds
 * each one's nearest point to the node, picks the closest and answers the listener on the main
 * looper. One request runs at a time: calls made while busy are queued and started as earlier ones
 * finish, and init must supply the map before any matching happens.
 */
package com.lorriro.sketchatrack.snaptoroad;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.bindgen.Expected;
import com.mapbox.geojson.BoundingBox;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.MultiLineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.CoordinateBounds;
import com.mapbox.maps.MapView;
import com.mapbox.maps.MapboxMap;
import com.mapbox.maps.QueriedFeature;
import com.mapbox.maps.QueryFeaturesCallback;
import com.mapbox.maps.RenderedQueryGeometry;
import com.mapbox.maps.RenderedQueryOptions;
import com.mapbox.maps.ScreenBox;
import com.mapbox.maps.ScreenCoordinate;
import com.mapbox.maps.plugin.delegates.listeners.OnMapIdleListener;
import com.mapbox.turf.TurfMeasurement;
import com.mapbox.turf.TurfMisc;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.debuglogging.SnapToRoadLog;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.LatLngUtils;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SnapToRoadManager {
    private double MAX_NUM_POINTS = 100;

    private Context context;
    private MapboxMap map;
    private MapView mapView;
    /**
     * Built once in the constructor and reused for every rendered-feature query.
     */
    private RenderedQueryOptions queryOptions;

    private ArrayList<Track> currentMapMatchingTracks = new ArrayList<>();
    private boolean featuresNeedUpdate = true;
    private List<SnapToRoadCandidate> mapMatchingCandidates;
    // In screen space in pixels
    float queryLeftExtended;
    float queryRightExtended;
    float queryTopExtended;
    float queryBottomExtended;
    /**
     * Camera centre at the last query; any change invalidates the cache because screen positions
     * no longer map to the same places.
     */
    private Point lastMapCenter;
    private boolean doMapMatching = false;
    private final int MAP_MATCHING_RADIUS = 60; // distance from transformed node in density-independent pixels
    /**
     * Line strings from the last query with their bounds; cleared and refilled in place, so the
     * list returned by getLineStringCandidates is this same object.
     */
    private List<LineStringWithBBox> lineStringCandidates;
    /**
     * Working list rebuilt for each snap with the line strings whose bounds touch the node box.
     */
    private List<LineString> bboxedLineStringCandidates;
    /**
     * True from the start of a snap until its result is posted on the main looper; requests
     * arriving meanwhile go to queueCalls.
     */
    private boolean busy = false;
    /**
     * Requests deferred while busy, started in arrival order after each finished snap.
     */
    private List<SnapToRoadCall> queueCalls = new ArrayList<>();
    private boolean debug = false;
    /**
     * Features from the last successful query; null forces a fresh query.
     */
    private List<QueriedFeature> lastQueriedFeatures = null;

    public SnapToRoadManager(Context context) {
        this.context = context;
        lineStringCandidates = new ArrayList<>();
        bboxedLineStringCandidates = new ArrayList<>();
        mapMatchingCandidates = new ArrayList<>();
        initQueryOptions();
    }

    /**
     * Restricts queries to these style layers, so only tunnel, surface road and bridge lines can
     * become candidates.
     */
    private void initQueryOptions() {
        // Set query options
        List<String> layerIds = new ArrayList<String>();
        layerIds.add("tunnel-street-minor-low"); // Tunnel
        layerIds.add("tunnel-path"); // Tunnel
        layerIds.add("tunnel-steps"); // Tunnel
        layerIds.add("tunnel-major-link"); // Tunnel
        layerIds.add("tunnel-street-minor"); // Tunnel
        layerIds.add("tunnel-primary-secondary-tertiary"); // Tunnel
        layerIds.add("tunnel-motorway-trunk"); // Tunnel
        layerIds.add("road-minor-low"); // Surface road
        layerIds.add("road-street-low"); // Surface road
        layerIds.add("road-path"); // Surface road
        layerIds.add("road-steps"); // Surface road
        layerIds.add("road-major-link"); // Surface road
        layerIds.add("road-minor"); // Surface road
        layerIds.add("road-street"); // Surface road
        layerIds.add("road-secondary-tertiary"); // Surface road
        layerIds.add("road-motorway-trunk"); // Surface road
        layerIds.add("road-primary"); // Surface road
        layerIds.add("bridge-street-minor-low"); // Bridge
        layerIds.add("bridge-path"); // Bridge
        layerIds.add("bridge-steps"); // Bridge
        layerIds.add("bridge-major-link"); // Bridge
        layerIds.add("bridge-street-minor"); // Bridge
        layerIds.add("bridge-primary-secondary-tertiary"); // Bridge
        layerIds.add("bridge-motorway-trunk"); // Bridge
        // A null filter adds nothing beyond the layer list.
        queryOptions = new RenderedQueryOptions(layerIds, null);
    }

    /**
     * Returns true when the answer will come later, because a snap was started or the call was
     * queued, and false when the listener was already answered with the raw node because matching
     * is off or no map view is set. The queue drain in snapFeatures relies on this to know when to
     * stop.
     */
    public boolean transformNode(final LatLng node, final android.graphics.Point nodeScreenSpace, final SnapToRoadListener listener) {
        if (doMapMatching && mapView != null && busy == false) {
            busy = true;
            final float leftBoundary = mapView.getLeft();
            final float topBoundary = mapView.getTop();
            final float rightBoundary = mapView.getRight();
            final float bottomBoundary = mapView.getBottom();

            // Example: with a radius of 120 px and a node at (100, 100) in a view spanning 0..200,
            // the node box is 40..160 on each axis (half the radius each side), while the query
            // box below is 0..200, clipped from -20..220.
            float radius = Utils.getPixelFromDensityPixel(context, MAP_MATCHING_RADIUS);
            final float queryLeft = Math.max(leftBoundary, nodeScreenSpace.x - 0.5f * radius);
            final float queryRight = Math.min(rightBoundary, nodeScreenSpace.x + 0.5f * radius);
            final float queryTop = Math.max(topBoundary, nodeScreenSpace.y - 0.5f * radius);
            final float queryBottom = Math.min(bottomBoundary, nodeScreenSpace.y + 0.5f * radius);

            // The node box converted to a geographic bounding box, later used to drop line strings
            // that cannot be near the node.
            final BoundingBox inputBBox = generateInputBBox(queryLeft, queryRight, queryTop, queryBottom);

            // The comparison below is exact, so any camera move at all triggers a new query.
            Point mapCenter = mapView.getMapboxMap().getCameraState().getCenter();

            // Query again only when the map moved or the node leaves the previously queried area
            if (lastMapCenter == null || lastMapCenter.longitude() != mapCenter.longitude() || lastMapCenter.latitude() != mapCenter.latitude() || lastQueriedFeatures == null || queryLeft < queryLeftExtended || queryRight > queryRightExtended || queryTop < queryTopExtended || queryBottom > queryBottomExtended) {
                lastMapCenter = Point.fromLngLat(mapCenter.longitude(), mapCenter.latitude());
                // The query box spans a full radius, twice the node box, so nearby later nodes
                // under the same camera fall inside it.
                queryLeftExtended = Math.max(leftBoundary, nodeScreenSpace.x - radius);
                queryRightExtended = Math.min(rightBoundary, nodeScreenSpace.x + radius);
                queryTopExtended = Math.max(topBoundary, nodeScreenSpace.y - radius);
                queryBottomExtended = Math.min(bottomBoundary, nodeScreenSpace.y + radius);

                ScreenBox screenBox = new ScreenBox(new ScreenCoordinate(queryLeftExtended, queryTopExtended), new ScreenCoordinate(queryRightExtended, queryBottomExtended));
                RenderedQueryGeometry queryGeometry = new RenderedQueryGeometry(screenBox);
                // Both branches of the callback reach snapFeatures, which is where busy gets
                // cleared.
                map.queryRenderedFeatures(queryGeometry, queryOptions, new QueryFeaturesCallback() {
                    @Override
                    public void run(@NonNull Expected<String, List<QueriedFeature>> expected) {
                        if (!expected.isError()) {
                            lastQueriedFeatures = expected.getValue();
                            lineStringCandidates = getLineStringCandidates(lastQueriedFeatures);

                            snapFeatures(node, listener, inputBBox, false);

                        } else {
                            lastQueriedFeatures = null;
                            // With no candidates the raw node is answered and the queue moves on.
                            lineStringCandidates.clear();
                            snapFeatures(node, listener, inputBBox, false);
                        }
                    }
                });
            } else {
                // Cache still valid: skip the query and filter the stored line strings directly.
                snapFeatures(node, listener, inputBBox, true);
            }
            return true;
        } else {
            // A snap is running: the request is stored and started from snapFeatures once that
            // snap's result has been posted.
            if (busy) {
                synchronized (queueCalls) {
                    queueCalls.add(new SnapToRoadCall(node, nodeScreenSpace, listener));
                }
                return true;
            } else {
                // Reached when matching is off or init has not supplied a map view; the raw node
                // is answered immediately.
                if (listener.isDebugging()) {
                    SnapToRoadLog snapToRoadLog = new SnapToRoadLog();
                    snapToRoadLog.mapViewIsNull = mapView == null;
                    snapToRoadLog.busy = busy;
                    snapToRoadLog.doMapMatching = doMapMatching;
                    snapToRoadLog.rawLatitude = node.latitude;
                    snapToRoadLog.rawLongitude = node.longitude;
                    listener.log(context, snapToRoadLog);
                }

                listener.onFinishedSnapped(node);
            }
        }
        return false;
    }

    /**
     * Runs candidate selection on a new thread and answers the listener on the main looper;
     * reuseFeatures only reaches the debug log. The shared candidate lists are filled on that
     * thread and read again in the posted result.
     */
    private void snapFeatures(final LatLng node, final SnapToRoadListener listener, final BoundingBox inputBBox, final boolean reuseFeatures) {

        new Thread("TT.snapFeatures") {
            public void run() {
                Point point = Point.fromLngLat(node.longitude, node.latitude);

                mapMatchingCandidates.clear();
                // This local shadows the field but holds the same list, which the filter returns.
                List<LineString> bboxedLineStringCandidates = getBBoxedLineStringCandidates(inputBBox);
                for (int i = 0; i < bboxedLineStringCandidates.size(); i++) {
                    LineString bboxedLineStringCandidate = bboxedLineStringCandidates.get(i);
                    // Turf's nearestPointOnLine returns a point Feature on the line whose "dist"
                    // property is its distance from the node, which chooseBest compares.
                    Feature candidate = TurfMisc.nearestPointOnLine(point, bboxedLineStringCandidate.coordinates());
                    SnapToRoadCandidate snapToRoadCandidate = new SnapToRoadCandidate(bboxedLineStringCandidate, candidate);
                    mapMatchingCandidates.add(snapToRoadCandidate);
                }
                final LatLng transformedNode = chooseBest(node, mapMatchingCandidates);

                Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before answering so the listener and the queue drain below can
                        // start a new snap.
                        busy = false;

                        if (listener.isDebugging()) {
                            SnapToRoadLog snapToRoadLog = new SnapToRoadLog();
                            snapToRoadLog.reusedFeatures = reuseFeatures;
                            snapToRoadLog.candidatesCount = mapMatchingCandidates.size();
                            snapToRoadLog.rawLatitude = node.latitude;
                            snapToRoadLog.rawLongitude = node.longitude;
                            snapToRoadLog.transformedLatitude = transformedNode.latitude;
                            snapToRoadLog.transformedLongitude = transformedNode.longitude;
                            listener.log(context, snapToRoadLog);
                        }

                        listener.onFinishedSnapped(transformedNode);

                        // Starts queued calls until one runs asynchronously. The rest are started
                        // by later completions.
                        synchronized (queueCalls) {
                            while (queueCalls.size() > 0) {
                                SnapToRoadCall snapToRoadCall = queueCalls.get(0);
                                // With busy false this either starts a snap and returns true,
                                // ending the loop, or answers at once with the raw node and
                                // returns false, so the next entry is tried.
                                boolean pending = transformNode(snapToRoadCall.latLng, snapToRoadCall.screenSpacePosition, snapToRoadCall.listener);
                                queueCalls.remove(0);
                                if (pending) {
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Returns the candidate point with the smallest "dist"; with no candidates the raw node comes
     * back unchanged. Example: distances 0.03, 0.01, 0.01 pick index 1, since only a strictly
     * smaller distance replaces the current choice.
     */
    private LatLng chooseBest(LatLng raw, List<SnapToRoadCandidate> candidates) {
        LatLng transformed = raw;
        if (candidates.size() > 0) {
            double min = Double.MAX_VALUE;
            int chosenIndex = 0;
            for (int i = 0; i < candidates.size(); i++) {
                SnapToRoadCandidate candidate = candidates.get(i);
                double distance = candidate.getDistance();

                if (distance < min) {
                    chosenIndex = i;
                    min = distance;
                }
            }
            transformed = candidates.get(chosenIndex).getLatLng();
        }

        return transformed;
    }

    /**
     * Flattens queried features into line strings with their bounds: a LineString is treated as a
     * one-line MultiLineString and any other geometry type is skipped. Refills and returns the
     * lineStringCandidates field itself.
     */
    private List<LineStringWithBBox> getLineStringCandidates(List<QueriedFeature> features) {
        lineStringCandidates.clear();
        for (int i = 0; i < features.size(); i++) {
            Feature feature = features.get(i).getFeature();
            final com.mapbox.geojson.Geometry geometry = feature.geometry();
            MultiLineString ml = null;
            switch (geometry.type()) {
                case "LineString":
                    ml = MultiLineString.fromLineString((LineString) geometry);
                    break;
                case "MultiLineString":
                    ml = (MultiLineString) geometry;
                    break;
            }
            if (ml != null) {
                List<LineString> lineStrings = ml.lineStrings();
                for (int j = 0; j < lineStrings.size(); j++) {
                    LineString ls = lineStrings.get(j);
                    // Turf bbox order is west, south, east, north, the order doBBoxOverlap
                    // receives below.
                    double[] bbox = TurfMeasurement.bbox(ls);
                    lineStringCandidates.add(new LineStringWithBBox(ls, bbox));
                }
            }
        }
        return lineStringCandidates;
    }

    /**
     * Keeps line strings whose bounds overlap the node box; the test is on bounds only, so a kept
     * line may still run well outside the box.
     */
    private List<LineString> getBBoxedLineStringCandidates(BoundingBox inputBBox) {
        bboxedLineStringCandidates.clear();
        for (int i = 0; i < lineStringCandidates.size(); i++) {
            LineStringWithBBox lineStringWithBBox = lineStringCandidates.get(i);
            if (LatLngUtils.doBBoxOverlap(inputBBox, lineStringWithBBox.bbox[0], lineStringWithBBox.bbox[1], lineStringWithBBox.bbox[2], lineStringWithBBox.bbox[3])) {
                bboxedLineStringCandidates.add(lineStringWithBBox.lineString);
            }
        }
        return bboxedLineStringCandidates;
    }

    /**
     * Converts all four corners of the screen box to map coordinates and takes their hull, so the
     * result encloses the box even when the camera is rotated or tilted and the corners do not
     * line up with latitude and longitude.
     */
    private BoundingBox generateInputBBox(float queryLeft, float queryRight, float queryTop, float queryBottom) {
        Point topLeft = map.coordinateForPixel(new ScreenCoordinate(queryLeft, queryTop));
        Point bottomRight = map.coordinateForPixel(new ScreenCoordinate(queryRight, queryBottom));
        CoordinateBounds concatenatedCoordinateBounds = CoordinateBounds.hull(topLeft, bottomRight);
        Point topRight = map.coordinateForPixel(new ScreenCoordinate(queryRight, queryTop));
        concatenatedCoordinateBounds = concatenatedCoordinateBounds.extend(topRight);
        Point bottomLeft = map.coordinateForPixel(new ScreenCoordinate(queryLeft, queryBottom));
        concatenatedCoordinateBounds = concatenatedCoordinateBounds.extend(bottomLeft);
        // BoundingBox order: west, south, east, north.
        return BoundingBox.fromLngLats(concatenatedCoordinateBounds.getSouthwest().longitude(), concatenatedCoordinateBounds.getSouthwest().latitude(), concatenatedCoordinateBounds.getNortheast().longitude(), concatenatedCoordinateBounds.getNortheast().latitude());
    }

    /**
     * Must be called before transformNode can match; until then mapView is null and every node is
     * returned raw.
     */
    public void init(MapView mapView, MapboxMap map) {
        this.mapView = mapView;
        this.map = map;
    }

    /**
     * When false, transformNode answers every node with itself.
     */
    public void setDoMapMatching(boolean doMapMatching) {
        this.doMapMatching = doMapMatching;
    }

    public boolean isDoMapMatching() {
        return doMapMatching;
    }

    /**
     * Callback for one snap request: subclasses receive the result in onFinishedSnapped and turn
     * debug logging on through isDebugging.
     */
    public abstract static class SnapToRoadListener {
        /**
         * Set by PassiveMapSnapper while it waits for the map to go idle, so its timeout can
         * remove the pending listener.
         */
        protected OnMapIdleListener onMapViewDidBecomeIdleListener;

        /**
         * Stamps the log with getLoggingId and the current time on the calling thread, then
         * inserts it from a new thread so the database write stays off the caller's thread.
         */
        protected void log(Context context, SnapToRoadLog snapToRoadLog) {
            final AppDatabase database = AppDatabase.getDatabase(context);
            snapToRoadLog.loggingId = getLoggingId();
            snapToRoadLog.timestamp = System.currentTimeMillis();
            new Thread("TT.SnapToRoadListener.log") {
                public void run() {
                    database.snapToRoadLogDao().insert(snapToRoadLog);
                }
            }.start();
        }

        /**
         * Default id written into logs; subclasses override it to tag their entries.
         */
        protected String getLoggingId() {
            return "notSet";
        }

        public abstract void onFinishedSnapped(LatLng transformed);
        public abstract boolean isDebugging();
    }

    /**
     * A line string with its Turf bounds, computed once per query and reused for every node that
     * shares the cache.
     */
    private class LineStringWithBBox {
        public LineString lineString;
        public double[] bbox;

        public LineStringWithBBox(LineString lineString, double[] bbox) {
            this.lineString = lineString;
            this.bbox = bbox;
        }
    }

    /**
     * A request deferred while busy, holding the arguments later passed again to transformNode.
     */
    private class SnapToRoadCall {
        public LatLng latLng;
        public android.graphics.Point screenSpacePosition;
        public SnapToRoadListener listener;

        public SnapToRoadCall(LatLng latLng, android.graphics.Point screenSpacePosition, SnapToRoadListener listener) {
            this.latLng = latLng;
            this.screenSpacePosition = screenSpacePosition;
            this.listener = listener;
        }
    }
}

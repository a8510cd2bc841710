/*
 * Snaps a track's unmatched key nodes to roads through Mapbox map matching with the cycling
 * profile. mapMatch gathers those nodes in an index range, simplifies them, maps each kept point
 * back to its node index, and splits the points into nearly equal chunks sent as asynchronous
 * requests. Each successful response replaces its node range in the track with the returned
 * geometry, after shifting that range by the node-count changes recorded from results applied
 * earlier. When every request of one call has answered, finalizeMapMatching reports any error and,
 * once no track is pending, finishes the elevation, undo and wait-view steps.
 */
package com.lorriro.sketchatrack.mapmatching;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.api.matching.v5.MapboxMapMatching;
import com.mapbox.api.matching.v5.models.MapMatchingMatching;
import com.mapbox.api.matching.v5.models.MapMatchingResponse;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapMatchingManagerOld {

    /**
     * Upper bound on coordinates per request; mapMatch derives the chunk size actually used from
     * it so the chunks come out nearly equal.
     */
    private double MAX_NUM_POINTS = 100; // max number of points per request

    // use a radius of 35 m around each point
    private final double MAP_MATCHING_RADIUS = 35;

    private MapboxMap map;
    private MapView mapView;

    /**
     * Tracks with a run in progress; final bookkeeping waits until this list is empty, so several
     * tracks can run at once. A track started twice appears twice, and each finalization removes
     * one occurrence.
     */
    private ArrayList<Track> currentMapMatchingTracks = new ArrayList<>();

    public void init(MapView mapView, MapboxMap map) {
        this.mapView = mapView;
        this.map = map;
    }

    /**
     * Passing -1 makes the other overload use the track's full node range.
     */
    public void mapMatch(Track track, MainActivity activity, boolean liveEditing) {
        mapMatch(track, -1, -1, activity, liveEditing);
    }


    /**
     * fromIndex and toIndex are inclusive node indices; only fromIndex is tested for -1, which
     * selects the whole track. liveEditing suppresses the wait view, the error snackbar and the
     * final elevation and undo steps.
     */
    public void mapMatch(Track track, int fromIndex, int toIndex, MainActivity activity, boolean liveEditing) {

        if (!liveEditing) {
            activity.showWaitView(R.string.snaptoroadprogress);
        }

        Utils.log(Utils.LOG_TAG, "mapMatch: " + track.getId());

        // Registered before the early returns, because finalizeMapMatching removes it again.
        currentMapMatchingTracks.add(track);

        List<Node> nodes = track.getNodes();
        // With fewer than two nodes nothing can be matched, so the run finishes at once without an
        // error and the wait view is released.
        if (nodes.size() < 2) {
            finalizeMapMatching(track, activity, liveEditing, false);
            return;
        }

        if (fromIndex == -1) {
            fromIndex = 0;
            toIndex = nodes.size() - 1;
        }

        List<Point> pointList = new ArrayList<>();
        List<Integer> pointIndicesList = new ArrayList<>();

        List<Integer> indexMapping = new ArrayList<>();

        for (int i = fromIndex; i <= toIndex; i++) {
            Node node = nodes.get(i);
            // Only key nodes not yet matched are sent; pointIndicesList holds each point's track
            // index at the same position as pointList.
            if (node.isKeyNode() && !node.isMapMatched()) {
                pointList.add(Point.fromLngLat(node.getLatLngMapbox().longitude(),
                        node.getLatLngMapbox().latitude()));
                pointIndicesList.add(i);
            }
        }

        // simplify the point list to save some requests when there are many points
        List<Point> simplifiedPointList = PolylineUtils.simplify(pointList, 0.0001, true);
        Utils.log(Utils.LOG_TAG, "simplified: " + pointList.size() + " vs " + simplifiedPointList.size());

        // now get a mapping from the indices of the simplified point list to the
        // indices of the corresponding nodes in the track
        int lastFoundIndex = 0;
        // The simplified list keeps a subset of the input points in order, so a forward scan
        // resuming after the last hit finds each one. Example: node indices [0, 2, 5, 7] with the
        // 1st, 3rd and 4th points kept give indexMapping [0, 5, 7].
        for (int geometryIndex = 0; geometryIndex < simplifiedPointList.size(); geometryIndex++) {
            Point geometryPoint = simplifiedPointList.get(geometryIndex);
            for (int pointIndex = lastFoundIndex; pointIndex < pointList.size(); pointIndex++) {
                Point point = pointList.get(pointIndex);
                if (geometryPoint.equals(point)) {
                    indexMapping.add(pointIndicesList.get(pointIndex));
                    lastFoundIndex = pointIndex + 1;
                    break;
                }
            }
        }
        // Example: 250 simplified points need ceil(250 / 100) = 3 requests, and maxNumPoints =
        // ceil(250 / 3) = 84, giving chunks 0–83, 84–167 and 168–249.
        int requiredRequestsCount = (int) Math.ceil((double) simplifiedPointList.size() / MAX_NUM_POINTS);
        // No points left means no request is sent, so the run is finalized directly.
        if (requiredRequestsCount == 0) {
            finalizeMapMatching(track, activity, liveEditing, false);
            return;
        }
        int maxNumPoints = (int) (Math.ceil(((double) simplifiedPointList.size()) / requiredRequestsCount));

        // One-element arrays let the anonymous callbacks update counters shared by all requests of
        // this call.
        final int[] receivedResults = new int[] {0};
        final boolean[] errorOccurred = new boolean[] {false};

        // Shared by this call's callbacks: one entry per applied result, used to shift the ranges
        // of results that arrive later.
        final List<MapMatchingDistortion> mapMatchingDistortions = new ArrayList<>();

        Utils.log(Utils.LOG_TAG, "simplifiedPointsList.size(): " + simplifiedPointList.size() +
            ", requiredRequestsCount: " + requiredRequestsCount + ", maxNodesPerRequest: " + maxNumPoints);

        for (int currentRequest = 0; currentRequest < requiredRequestsCount; currentRequest++) {

            Utils.log(Utils.LOG_TAG, "request " + currentRequest);

            List<Point> points = new ArrayList<>();

            // startIndex and endIndex are inclusive positions in the simplified list.
            final int startIndex = currentRequest * maxNumPoints;
            final int endIndex = Math.min((currentRequest + 1) * maxNumPoints - 1, simplifiedPointList.size() - 1);

            // each following request starts at the last node of the previous one
            final int realStart, realEnd;
            // For later chunks realStart is the node of the previous chunk's last point, so
            // consecutive replaced ranges touch. Example: the chunk starting at 84 replaces from
            // node indexMapping[83].
            if (startIndex == 0) {
                realStart = indexMapping.get(startIndex);
            } else {
                realStart = indexMapping.get(startIndex - 1);
            }
            realEnd = indexMapping.get(endIndex);

            // One radius per coordinate, so the array length matches the number of points in this
            // chunk.
            Double[] radiuses = new Double[endIndex - startIndex + 1];
            int currentRadius = 0;

            for (int i = startIndex; i <= endIndex; i++) {
                points.add(simplifiedPointList.get(i));

                radiuses[currentRadius] = MAP_MATCHING_RADIUS;
                currentRadius++;
            }

            Utils.log(Utils.LOG_TAG, "request map matching for " + startIndex + "(" + realStart +
            ") - " + endIndex + "(" + indexMapping.get(endIndex) + "): ");

            // Objects.requireNonNull throws before any request is sent when no Mapbox access token
            // is set.
            MapboxMapMatching client = MapboxMapMatching.builder()
                    .accessToken(Objects.requireNonNull(Mapbox.getAccessToken()))
                    .profile("cycling")
                    .coordinates(points)
                    .radiuses(radiuses)
                    .build();

            // Responses may come back in any order; completion is detected only by counting them
            // against requiredRequestsCount.
            client.enqueueCall(new Callback<MapMatchingResponse>() {
                @Override
                public void onResponse(Call<MapMatchingResponse> call, Response<MapMatchingResponse> response) {
                    // Locking on the manager serializes counter updates and track edits between
                    // responses handled here.
                    synchronized (MapMatchingManagerOld.this) {
                        receivedResults[0]++;
                        Utils.log(Utils.LOG_TAG, "receivedResult: " + receivedResults[0]);
                        if (response.isSuccessful()) {

                            List<MapMatchingMatching> resultMatchings = response.body().matchings();
                            // An empty match counts as an error but still counts as received;
                            // because of the early return, the completion check is repeated here.
                            if (resultMatchings == null || resultMatchings.isEmpty()) {
                                errorOccurred[0] = true;
                                if (receivedResults[0] == requiredRequestsCount) {
                                    finalizeMapMatching(track, activity, liveEditing, errorOccurred[0]);
                                }
                                return;
                            }
                            MapMatchingMatching resultMatching = resultMatchings.get(0);
                            // The route geometry is decoded as a polyline with precision 6.
                            List<Point> pointList = PolylineUtils.decode(resultMatching.geometry(), 6);

                            Utils.log(Utils.LOG_TAG, "got map matching result for " + startIndex + "(" + realStart + ") - " + endIndex + "(" + realEnd + "): " + pointList.size());

                            // If the activity is gone the result is dropped, yet it still counts
                            // toward completion below.
                            if (activity != null && !activity.isFinishing()) {

                                int adjustedRealStart = realStart;
                                int adjustedRealEnd = realEnd;

                                // shift the indices by the size changes caused by earlier results
                                int sum = 0;
                                // Each earlier result replaced originalEnd - originalStart + 1
                                // nodes with realSize nodes. Example: range 10–20 (11 nodes)
                                // replaced by 30 nodes shifts every range starting after node 10
                                // by 30 - 10 - 1 = 19.
                                for (int i = 0; i < mapMatchingDistortions.size(); i++) {
                                    MapMatchingDistortion distortion = mapMatchingDistortions.get(i);

                                    if (distortion.originalStart < adjustedRealStart) {
                                        sum += (distortion.realSize - (distortion.originalEnd - distortion.originalStart)) - 1;
                                    }
                                }

                                adjustedRealStart += sum;
                                adjustedRealEnd += sum;

                                Utils.log(Utils.LOG_TAG, "orig: " + realStart + " - " + realEnd + ", distorted: " + adjustedRealStart + " - " + adjustedRealEnd + ", delta: " + sum);

                                int addedNodesCount = updateTrackWithResult(track, pointList, adjustedRealStart, adjustedRealEnd, activity.getManager());
                                Utils.log(Utils.LOG_TAG, "added nodes: " + addedNodesCount + " vs result.size(): " + pointList.size());

                                // Stored with unshifted indices, because later comparisons are
                                // made against other unshifted starts.
                                mapMatchingDistortions.add(new MapMatchingDistortion(realStart, realEnd, addedNodesCount));
                            }
                        } else {
                            // An HTTP error marks the run failed; the response body is read only
                            // to log it.
                            errorOccurred[0] = true;

                            try {
                                Utils.log(Utils.LOG_TAG, "got matching result: error, " + response.message() +
                                        ", " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Only the last response to arrive finalizes, with the error flag gathered
                        // from all of them.
                        if (receivedResults[0] == requiredRequestsCount) {
                            finalizeMapMatching(track, activity, liveEditing, errorOccurred[0]);
                        }
                    }
                }

                @Override
                public void onFailure(Call<MapMatchingResponse> call, Throwable throwable) {
                    // A transport failure counts as a received result and marks the run failed.
                    receivedResults[0]++;
                    errorOccurred[0] = true;
                    Utils.log(Utils.LOG_TAG, "got matching result: error, " + throwable.getMessage());

                    Utils.log(Utils.LOG_TAG, call.request().url().toString());

                    if (receivedResults[0] == requiredRequestsCount) {
                        finalizeMapMatching(track, activity, liveEditing, errorOccurred[0]);
                    }
                }
            });
        }
    }

    /**
     * Called once per mapMatch run. The error snackbar appears only when not live editing and the
     * activity is still running; elevations, undo and the wait view are handled only after the
     * last pending track finishes.
     */
    private void finalizeMapMatching(Track track, MainActivity activity, boolean liveEditing, boolean errorOccurred) {
        Utils.log(Utils.LOG_TAG, "finalizeMapMatching: " + track.getId());

        if (errorOccurred) {
            if (activity != null && !activity.isFinishing()) {

                if (!liveEditing) {
                    activity.showSnackbar(R.string.snaptoroaderror, R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }

        currentMapMatchingTracks.remove(track);
        if (currentMapMatchingTracks.size() == 0) {
            Utils.log(Utils.LOG_TAG, "all tracks finalized");

            if (activity != null && !activity.isFinishing()) {
                if (!liveEditing) {
                    activity.getManager().requestElevations();

                    activity.getManager().getUndoManager().finishedInput();

                    activity.hideWaitView();
                }
            }
        }
    }


    /**
     * Replaces nodes adjustedRealStart..adjustedRealEnd with the matched points, keeps the nodes
     * after that range, and returns the sum of the counts reported by
     * addKeyNodeWithAntimeridianCrossingCheck.
     */
    private int updateTrackWithResult(final Track track,
                                      List<Point> point6List,
                                      final int adjustedRealStart,
                                      final int adjustedRealEnd,
                                      MainManager manager) {

        synchronized (track) {

            // The adding-at-end flag is forced on while nodes are appended and restored
            // afterwards.
            boolean oldAddingNodesAtTheEnd = track.isAddingNodesAtTheEnd();
            track.setAddingNodesAtTheEnd(true);

            int color = track.getColor().getValue();

            // Logged when the replaced range does not reach the last node, so nodes after it must
            // be appended again.
            if (adjustedRealEnd < track.getNodes().size() - 1) {
                Utils.log(Utils.LOG_TAG, "multisegment map matching!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }

            Utils.log(Utils.LOG_TAG, "remove from: " + adjustedRealStart + ", size = " + track.getNodes().size());

            // The nodes after the matched range are kept, to be appended again after the matched
            // points.
            List<Node> nodesAfterRange = new ArrayList<>(track.getNodes().subList(adjustedRealEnd + 1, track.getNodes().size()));

            // All nodes after adjustedRealStart are removed before the matched points are appended.
            track.removeFrom(adjustedRealStart, manager);


            // Counts the nodes the matched geometry produced; the caller records it as realSize
            // for later index shifts.
            int addedNodesCount = 0;

            for (int pointIndex = 0; pointIndex < point6List.size(); pointIndex++) {

                Point mapboxPoint = point6List.get(pointIndex);
                LatLng latLng = new LatLng(mapboxPoint.latitude(), mapboxPoint.longitude());

                addedNodesCount += track.addKeyNodeWithAntimeridianCrossingCheck(latLng, manager, color, null, null);
            }

            // The saved nodes are rebuilt as new imported nodes, keeping their elevation, key flag
            // and time.
            for (Node node : nodesAfterRange) {
                track.addNodeFromImport(new LatLng(node.getLatitude(), node.getLongitude()), node.getElevation(), node.isKeyNode(), node.getTime(), manager, manager.getProject(), null);
            }

            // The UI is refreshed before the polyline is rebuilt from the new node list.
            manager.updateUI();

            track.updatePolyline(manager);

            track.setAddingNodesAtTheEnd(oldAddingNodesAtTheEnd);

            return addedNodesCount;
        }
    }

    /**
     * Records a replaced range in unshifted node indices together with how many nodes replaced it.
     */
    class MapMatchingDistortion {

        int originalStart;
        int originalEnd;
        int realSize;

        /**
         * The boxed Integer arguments are unboxed into int fields, so a null argument would throw
         * here.
         */
        public MapMatchingDistortion(Integer realStart, Integer realEnd, int realSize) {
            this.originalStart = realStart;
            this.originalEnd = realEnd;
            this.realSize = realSize;
        }
    }
}

/*
 * Snaps a track's key nodes onto roads with the Mapbox Map Matching API. mapMatch collects the
 * unmatched key nodes in an index range, thins them with Turf simplification and maps each kept
 * point back to its node index. It then splits the points into near-equal requests of at most 100
 * points and enqueues them asynchronously. The callbacks of one call share a counter and a result
 * list; after the last answer the track leaves currentMapMatchingTracks and the listener gets the
 * collected matchings. Private helpers rewrite a track's nodes from matched points and finish UI
 * work once no track is pending.
 */
package com.lorriro.sketchatrack.mapmatching;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.api.matching.v5.MapboxMapMatching;
import com.mapbox.api.matching.v5.models.MapMatchingMatching;
import com.mapbox.api.matching.v5.models.MapMatchingResponse;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.utils.PolylineUtils;
import com.mapbox.turf.TurfTransformation;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.UnitFormatter;
import com.lorriro.sketchatrack.navigation.NavigationManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapMatchingManager {

    /**
     * Holds a start and end index of the original node list plus a size; the constructor unboxes
     * its two Integer arguments, so null throws NullPointerException.
     */
    class MapMatchingDistortion {
        int originalStart;
        int originalEnd;
        int realSize;

        public MapMatchingDistortion(Integer originalStart, Integer originalEnd, int realSize) {
            this.originalStart = originalStart;
            this.originalEnd = originalEnd;
            this.realSize = realSize;
        }
    }

    /**
     * Per-point snap radius in meters, replaced by the radius argument on each mapMatch call.
     */
    private double mapMatchingRadius = 50.0;
    /**
     * A double, so the request count is divided in floating point before Math.ceil.
     */
    private double MAX_NUM_POINTS = 100;
    /**
     * Tracks with a match in progress; removed when their match ends, and finalizeMapMatching does
     * the final UI work only when this becomes empty.
     */
    private ArrayList<Track> currentMapMatchingTracks = new ArrayList<>();

    /**
     * Overwritten by each call; the callbacks use their own call's listener parameter, which
     * shadows this field.
     */
    private MapMatchingListener listener;

    public void mapMatch(
            Context context,
            Track track,
            double radius,
            String mapboxProfile,
            MapMatchingListener listener)
    {
        mapMatch(context, track, radius, mapboxProfile, listener, -1, -1);
    }

    /**
     * startIndex and endIndex are inclusive node indices; a startIndex of -1 selects the whole
     * track and overrides endIndex. With fewer than two nodes it returns without calling the
     * listener, and the same holds when no point survives simplification.
     */
    public void mapMatch(
            Context context,
            Track track,
            double radius,
            String mapboxProfile,
            MapMatchingListener listener,
            int startIndex,
            int endIndex)
    {
        this.listener = listener;
        this.mapMatchingRadius = radius;

        Utils.log(Utils.LOG_TAG, "mapMatch: " + track.getId());
        // The track is registered before the size check, so the early return must remove it again.
        currentMapMatchingTracks.add(track);
        List<Node> nodes = track.getNodes();
        if (nodes.size() < 2) {
            currentMapMatchingTracks.remove(track);
            return;
        }

        if (startIndex == -1) {
            startIndex = 0;
            endIndex = nodes.size() - 1;
        }

        // only key nodes, and exclude already map matched nodes
        List<Point> pointsList = new ArrayList<>();
        // Entry k is the node index behind pointsList entry k.
        List<Integer> indicesOfOriginalList = new ArrayList<>();
        List<Integer> keyNodesIndicesList = new ArrayList<>();

        for (int i = startIndex; i <= endIndex; i++) {
            Node node = nodes.get(i);
            if (node.isKeyNode() && !node.isMapMatched()) {
                pointsList.add(Point.fromLngLat(
                        node.getLatLngMapbox().longitude(),
                        node.getLatLngMapbox().latitude()
                ));
                indicesOfOriginalList.add(i);
            }
        }

        // Returns the kept points as a subset of pointsList in their original order, which the
        // index search below relies on; the tolerance 0.0001 is in coordinate units, here degrees.
        List<Point> simplifiedPointsList = TurfTransformation.simplify(pointsList, 0.0001, true);
        Utils.log(Utils.LOG_TAG, "simplified: " + pointsList.size() + " vs " + simplifiedPointsList.size());

        // now we need to find indices of the simplified points
        int offset = 0;
        // Greedy forward search: each kept point is looked for only after the previous match, so a
        // repeated coordinate maps to its next occurrence. For example, points A,B,C,D at nodes
        // 3,5,8,9 simplified to A,D give node indices 3 and 9.
        for (int i = 0; i < simplifiedPointsList.size(); i++) {
            Point p = simplifiedPointsList.get(i);
            for (int j = offset; j < pointsList.size(); j++) {
                if (p.equals(pointsList.get(j))) {
                    keyNodesIndicesList.add(indicesOfOriginalList.get(j));
                    offset = j + 1;
                    break;
                }
            }
        }

        // note: we can only snap about 100 points per request
        // we need multiple requests if nodes are more
        // NOTE: here we neglect, that the mapmatching will rearrange some points
        // if points are very close together
        // NOTE we also neglect that the route can look differently if points are added or removed at some points
        int requiredRequestsCount = (int) Math.ceil(((double) simplifiedPointsList.size() / MAX_NUM_POINTS));
        // Example: 250 kept points give ceil(2.5) = 3 requests of ceil(250 / 3) = 84 points,
        // covering 0-83, 84-167 and 168-249. With zero points both values are 0, because the NaN
        // from 0/0 casts to 0.
        int maxNodesPerRequest = (int) Math.ceil(((double) simplifiedPointsList.size() / requiredRequestsCount));
        // Nothing to send: the track is unregistered here, no request is built and the listener is
        // never called.
        if (requiredRequestsCount == 0) {
            currentMapMatchingTracks.remove(track);
        }

        // One-element arrays let the anonymous callbacks update values that must be effectively
        // final; all callbacks of this call share them.
        int[] receivedResults = {0}; // so we can access in onResponse
        boolean[] hadErrorAtMapmatching = {false};
        // Filled in arrival order, not request order, and only by successful responses that
        // contain a matching.
        List<MapMatchingMatching> mapMatchingCallResult = new ArrayList<>();

        Utils.log(Utils.LOG_TAG, "simplifiedPointsList.size(): " + simplifiedPointsList.size()
        + ", requiredRequestsCount: " + requiredRequestsCount
        + ", maxNodesPerRequest: " + maxNodesPerRequest);

        List<MapboxMapMatching> mapMatchingRequests = new ArrayList<>();
        UnitFormatter unitFormatter = new UnitFormatter(context);
        for (int i = 0; i < requiredRequestsCount; i++) {
            List<Point> requestPoints = new ArrayList<>();
            // calc indices: this.. to this..-1
            int fromInclusive = i * maxNodesPerRequest;
            int toInclusive = Math.min(
                    ((i + 1) * maxNodesPerRequest) - 1,
                    simplifiedPointsList.size() - 1
            );


            // Chunks after the first start at the node of the previous chunk's last point, so
            // neighbouring ranges share a boundary node; with 84 points per chunk, chunk 1 starts
            // at the node of kept point 83.
            int startOfOriginalRange = fromInclusive == 0 ? keyNodesIndicesList.get(fromInclusive) : keyNodesIndicesList.get(fromInclusive-1);
            int endOfOriginalRange = keyNodesIndicesList.get(toInclusive);


            // Mapbox expects one radius per coordinate, so the length equals the chunk's point
            // count.
            Double[] radiuses = new Double[toInclusive - fromInclusive + 1];
            int iRadius = 0;
            // The builder below marks only the first and last points as waypoints, so each request
            // returns a single leg between them.
            for (int j = fromInclusive; j <= toInclusive; j++) {
                requestPoints.add(simplifiedPointsList.get(j));
                radiuses[iRadius] = mapMatchingRadius;
                iRadius++;
            }
            // Build the request
            mapMatchingRequests.add(MapboxMapMatching.builder()
                    .baseUrl(Configuration.MAPBOX_API_URL)
                    .accessToken(Utils.getStringFromResource(R.string.mapbox_access_token, context))
                    .profile(mapboxProfile)
                    .coordinates(requestPoints)
                    .radiuses(radiuses)
                    .steps(true)
                    .waypointIndices(0, requestPoints.size() - 1)
                    .language(Utils.getAppLocale(context))
                    .bannerInstructions(true)
                    .voiceUnits(unitFormatter.isMetricSystem() ? "metric" : "imperial")
                    .build());

            // Make the call to Mapbox Map Matching API
            mapMatchingRequests.get(i).enqueueCall(new Callback<MapMatchingResponse>() {
                @Override
                public void onResponse(Call<MapMatchingResponse> call, Response<MapMatchingResponse> response) {
                    // Locks the manager so answers to different requests update the counter and
                    // the result list one at a time.
                    synchronized (MapMatchingManager.this) {
                        receivedResults[0]++;

                        if (response.isSuccessful()) {
                            if (response.body() != null
                                    && response.body().matchings() != null
                                    && response.body().matchings().size() > 0) {
                                mapMatchingCallResult.add(response.body().matchings().get(0));

                                List<Point> resultPointsList = PolylineUtils.decode(response.body().matchings().get(0).geometry(), 6);
                                if (NavigationManager.DEBUG) {
                                }
                            }
                        } else {
                            // An HTTP error response still counts toward completion; its message
                            // and error body are only logged.
                            hadErrorAtMapmatching[0] = true;
                            try {
                                Utils.log(Utils.LOG_TAG, "got matching result: error, " + response.message() + ", " + response.errorBody().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // On the last answer the listener gets whatever matched, which can be
                        // fewer matchings than requests or an empty list.
                        if (receivedResults[0] == requiredRequestsCount) {
                            currentMapMatchingTracks.remove(track);
                            listener.onResult(mapMatchingCallResult);
                        }
                    }
                }

                @Override
                public void onFailure(Call<MapMatchingResponse> call, Throwable t) {
                    // Transport failure; it is counted like a response so the listener still fires
                    // after the last request.
                    receivedResults[0]++;
                    hadErrorAtMapmatching[0] = true;
                    Utils.log(Utils.LOG_TAG, "got matching result: error, " + t.getMessage());
                    Utils.log(Utils.LOG_TAG, call.request().url().toString());

                    if (receivedResults[0] == requiredRequestsCount) {
                        currentMapMatchingTracks.remove(track);
                        listener.onResult(mapMatchingCallResult);
                    }
                }
            });
        }
    }

    private void debugPrintSteps(List<RouteLeg> steps) {
        for (int iLeg = 0; iLeg < steps.size(); iLeg++) {
            RouteLeg leg = steps.get(iLeg);

            for (int i = 0; i < leg.steps().size(); i++) {
                Utils.log(Utils.LOG_TAG, "step " + i + ": " + leg.steps().get(i).maneuver().instruction() + "; " + leg.steps().get(i).maneuver().location().latitude() + ", " + leg.steps().get(i).maneuver().location().longitude() + "; " + leg.steps().get(i).distance() + ", " + leg.steps().get(i).maneuver().type() + ", banner: " );
            }
        }
    }

    /**
     * Shows an error snackbar only for a live activity outside startup loading, then unregisters
     * the track. The elevation request, undo completion and hiding of the wait view run only when
     * the last pending track finishes.
     */
    private void finalizeMapMatching(Track processedTrack, MainActivity activity, boolean fromLoadOnStartup, boolean error) {
        Utils.log(Utils.LOG_TAG, "finalizeMapMatching: " + processedTrack.getId());

        if(error && activity != null && !activity.isFinishing() && !fromLoadOnStartup) {
            activity.showSnackbar(R.string.snaptoroaderror, R.string.ok, view -> {});
        }
        currentMapMatchingTracks.remove(processedTrack);
        if(currentMapMatchingTracks.size() == 0) {
            Utils.log(Utils.LOG_TAG, "all tracks finalized");
            if(activity != null && !activity.isFinishing() && !fromLoadOnStartup) {
                activity.getManager().requestElevations();
                activity.getManager().getUndoManager().finishedInput();
                activity.hideWaitView();
            }
        }
    }

    /**
     * Replaces the track's nodes from indexStart onward with the matched points, each appended as
     * a key node in the track's colour. It returns the sum of the counts reported by
     * addKeyNodeWithAntimeridianCrossingCheck.
     */
    private int updateTrackWithResult(Track trackToUpdate, List<Point> resultPointsList, int indexStart, int indexEnd, MainManager manager) {
        // Holding the track's lock keeps other code that synchronizes on it out between the
        // removal and the re-adding.
        synchronized (trackToUpdate) {
            boolean oldAtTheEndSetting = trackToUpdate.isAddingNodesAtTheEnd();
            // New nodes must go on the end after the cut; the previous setting is restored before
            // returning.
            trackToUpdate.setAddingNodesAtTheEnd(true);
            int color = trackToUpdate.getColor().getValue();

            if (indexEnd < trackToUpdate.getNodes().size() - 1) {
                Utils.log(Utils.LOG_TAG, "multisegment map matching!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }

            Utils.log(Utils.LOG_TAG, "remove from: " + indexStart + ", size = " + trackToUpdate.getNodes().size());

            // note: this could be faster in most cases if we first check if we have the same prefix
            // now replace nodes from indexStart on
            trackToUpdate.removeFrom(indexStart, manager);
            int numNewNodesAdded = 0;
            for (int i = 0; i < resultPointsList.size(); i++) {
                Point p = resultPointsList.get(i);
                numNewNodesAdded += trackToUpdate.addKeyNodeWithAntimeridianCrossingCheck(
                        new LatLng(p.latitude(), p.longitude()),
                        manager,
                        color,
                        null,
                        null
                );
            }
            manager.updateUI();
            trackToUpdate.updatePolyline(manager);
            trackToUpdate.setAddingNodesAtTheEnd(oldAtTheEndSetting);
            return numNewNodesAdded;
        }
    }

}

/*
 * Decides, on each location update, how the user stands relative to a guided track and whether the
 * UI needs refreshing. onUpdate takes the closest point on the map-matched route and computes
 * three bearings: toward the route, along the route segment, and the user's travel direction from
 * recent fixes. It places the off-route distance into one of the distance steps built in the
 * constructor and derives a RelationState from the step and how it changed. While on track it
 * hands the point to NavigationStateMapMatchingStepsManager for step and banner instructions, and
 * otherwise resets that manager. initWithTrack supplies the track length used to detect the end,
 * so it belongs before updates; counters, the previous step index and the last warning time carry
 * over between calls.
 */
package com.lorriro.sketchatrack.navigation.service;

import android.content.Context;
import android.location.Location;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.manager.UnitFormatter;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationState {

    /**
     * Minimum distance in meters between a past fix and the latest one before the bearing between
     * them is taken as the travel direction.
     */
    private final float BEARING_DISTANCE_THRESHOLD = 10f;
    /**
     * Age limit in ms for that past fix, enforced only once wrongDirectionCounter reaches
     * MIN_WRONG_DIRECTION_WARNING_COUNT.
     */
    private final long BEARING_TIME_THRESHOLD = 120000L;
    private final int MIN_WRONG_DIRECTION_WARNING_COUNT = 2;

    /**
     * Number of wrong-direction warnings issued; it returns to 0 when travel stops opposing the
     * route or the user is inside a distance step.
     */
    private int wrongDirectionCounter = 0;
    private final long WRONG_DIRECTION_REPEAT_INTERVAL = 10000L; // every 10 seconds, warn again
    /**
     * Wall-clock time of the last warning; starting at 0 lets the first warning fire at once.
     */
    private long lastWrongDirectionTime = 0L;

    /**
     * Stays 0 until initWithTrack runs; compared with the virtual node's distance along the route.
     */
    private float trackLength = 0f;
    private final float TRACK_END_DISTANCE_THRESHOLD = 25f;
    private boolean reachedEnd = false;


    /**
     * START comes only from the first update, ON_TRACK and END from being under the first step's
     * lower bound, DEVIATING and APPROACHING from moving between steps, and TOO_FAR_AWAY from
     * being beyond the last step's lower bound.
     */
    public enum RelationState {
        START,
        ON_TRACK,
        DEVIATING,
        APPROACHING,
        END,
        TOO_FAR_AWAY,
    }

    // -2: no update yet, -1: on track, -3: no matching distance step
    private int currentOffRouteDistanceStepIndex;

    /**
     * Ordered by ascending lower bound in meters; entry 0's lower bound is the on-route threshold,
     * and onUpdate compares the last entry's lower bound only.
     */
    private ArrayList<DistanceStep> offRouteDistanceSteps = new ArrayList<>();

    /**
     * Bearing in degrees from the latest location to the virtual node on the route.
     */
    private float directionToRoute;
    private float travelDirection;
    /**
     * Bearing of the route segment from node A to node B, kept in [0, 360).
     */
    private float routeDirection;
    private boolean foundTravelDirection = false;
    private boolean wrongDirection = false;

    /**
     * Null until the first onUpdate, which uses the null to detect the first call.
     */
    private RelationState relationState = null;

    /**
     * Off-route distance in meters, truncated from getDistanceToLookup.
     */
    private int exactDistance;

    private int activeMapMatchingStepIndex;
    private String mapMatchingStepInstruction;
    private BannerInstructions bannerInstruction;
    private int bannerInstructionDistance;

    private NavigationStateMapMatchingStepsManager mapMatchingStepsManager;


    /**
     * The steps are windows [from, to) in meters paired with a label and unit, e.g. the imperial
     * 20–33 m window shows "70" feet. The windows leave gaps: metric 35–50 m matches no step.
     */
    public NavigationState(Context context, boolean metricSystem) {
        currentOffRouteDistanceStepIndex = -2;

        mapMatchingStepsManager = new NavigationStateMapMatchingStepsManager(context);

        if (metricSystem) {
            offRouteDistanceSteps.add(new DistanceStep(20, 35,"20", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(50, 75,"50", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(100, 150,"100", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(150, 175,"150", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(200, 250,"200", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(300, 350,"300", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(400, 450,"400", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(500, 650,"500", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(800, 900,"800", Utils.getStringFromResource(R.string.meters, context),true));
            offRouteDistanceSteps.add(new DistanceStep(1000, Utils.getStringFromResource(R.string.one_km, context),Utils.getStringFromResource(R.string.kilometer, context)));
        } else {
            offRouteDistanceSteps.add(new DistanceStep(20, 33,"70", Utils.getStringFromResource(R.string.feet, context),true));
            offRouteDistanceSteps.add(new DistanceStep(46, 68,"150", Utils.getStringFromResource(R.string.feet, context),true));
            offRouteDistanceSteps.add(new DistanceStep(91, 122,"300", Utils.getStringFromResource(R.string.feet, context),true));
            offRouteDistanceSteps.add(new DistanceStep(152, 175,"500", Utils.getStringFromResource(R.string.feet, context),true));
            offRouteDistanceSteps.add(new DistanceStep(198, 252,"650", Utils.getStringFromResource(R.string.feet, context),true));
            offRouteDistanceSteps.add(new DistanceStep(305, 354,"1000", Utils.getStringFromResource(R.string.feet, context),true));
            offRouteDistanceSteps.add(new DistanceStep(402, 422,Utils.getStringFromResource(R.string.a_quarter, context), Utils.getStringFromResource(R.string.mile, context),false));
            offRouteDistanceSteps.add(new DistanceStep(483, 644,"0.3", Utils.getStringFromResource(R.string.miles, context),true));
            offRouteDistanceSteps.add(new DistanceStep(805, 825,Utils.getStringFromResource(R.string.half_a, context), Utils.getStringFromResource(R.string.mile, context),false));
            offRouteDistanceSteps.add(new DistanceStep(966, 1086,"0.6", Utils.getStringFromResource(R.string.miles, context),true));
            offRouteDistanceSteps.add(new DistanceStep(1207, 1227,Utils.getStringFromResource(R.string.three_quarters_of_a, context), Utils.getStringFromResource(R.string.mile, context),false));
            offRouteDistanceSteps.add(new DistanceStep(1609, Utils.getStringFromResource(R.string.one_mi, context), Utils.getStringFromResource(R.string.mile, context)));
        }
    }


    /**
     * Gives the steps manager its distance steps for the unit system and the track's directions
     * profile, and stores the track length for end detection.
     */
    public void initWithTrack(Context context, Track track) {
        UnitFormatter unitFormatter = new UnitFormatter(context);
        getMapMatchingStepsManager().initDistanceSteps(context, unitFormatter.isMetricSystem(), track.getDirectionsProfile());
        trackLength = track.getLength();
    }


    /**
     * Returns true when a significant event happened, like a warning has to be repeated,
     * the distance step changed or a new map matching step was reached.
     */
    public boolean onUpdate(ClosestPoint closestMapMatchingStepPoint, Location latestLocation, List<Location> previousLocations) {
        // Without a closest point nothing is recomputed and every field keeps its previous value.
        if (closestMapMatchingStepPoint == null) {
            return false;
        }

        boolean hasChangedRelationState = false;

        // Snapshots taken so the end of the method can tell whether the step index or end flag
        // changed.
        int previousOffRouteDistanceStepIndex = currentOffRouteDistanceStepIndex;
        boolean previousReachedEnd = reachedEnd;

        // The empty-provider Location objects exist only to use bearingTo and distanceTo.
        Location virtualLocation = new Location("");
        virtualLocation.setLatitude(closestMapMatchingStepPoint.getVirtualNode().getLatLng().latitude);
        virtualLocation.setLongitude(closestMapMatchingStepPoint.getVirtualNode().getLatLng().longitude);

        directionToRoute = latestLocation.bearingTo(virtualLocation);

        Location nodeA = new Location("");
        Location nodeB = new Location("");
        nodeA.setLatitude(closestMapMatchingStepPoint.getNodeA().getLatitude());
        nodeA.setLongitude(closestMapMatchingStepPoint.getNodeA().getLongitude());
        nodeB.setLatitude(closestMapMatchingStepPoint.getNodeB().getLatitude());
        nodeB.setLongitude(closestMapMatchingStepPoint.getNodeB().getLongitude());
        // Brings negative bearings into range, e.g. -90 becomes 270.
        routeDirection = (nodeA.bearingTo(nodeB) % 360);
        if (routeDirection < 0) routeDirection += 360;


        // Walks the caller's list from newest to oldest. The first fix more than 10 m away that
        // passes the age check sets travelDirection, and every older fix after it is removed from
        // that list. Example: fixes at 3 m, 8 m and 15 m give the bearing from the 15 m fix.
        foundTravelDirection = false;
        if (previousLocations != null) {
            for (int i = previousLocations.size() - 1; i >= 0; i--) {
                Location location = previousLocations.get(i);
                // older points are removed once the travel direction is known
                float distanceBetweenLocationAndCurrLocation = latestLocation.distanceTo(location);
                if (!foundTravelDirection && distanceBetweenLocationAndCurrLocation > BEARING_DISTANCE_THRESHOLD) {
                    long timeDifference = latestLocation.getTime() - location.getTime();
                    // Fixes older than two minutes count only until two warnings have been issued,
                    // so old history stops driving repeated warnings after that.
                    if (timeDifference < BEARING_TIME_THRESHOLD || wrongDirectionCounter < MIN_WRONG_DIRECTION_WARNING_COUNT) {
                        travelDirection = location.bearingTo(latestLocation);
                        // don't warn if we haven't clearly determined the travel direction yet
                        foundTravelDirection = true;
                    }
                } else if (foundTravelDirection) {
                    previousLocations.remove(i);
                }
            }
        }

        // Truncation shifts a boundary case, e.g. 19.9 m becomes 19 and stays below the metric 20
        // m threshold.
        exactDistance = (int) closestMapMatchingStepPoint.getDistanceToLookup();
        wrongDirection = false;

        // The first update sets only START or TOO_FAR_AWAY, since DEVIATING and APPROACHING need a
        // previous step to compare with.
        if (relationState == null) {
            // first update, we've never had a relation state yet
            relationState = RelationState.START;
            if (exactDistance < offRouteDistanceSteps.get(0).getDistanceInMetersFrom()) {
                currentOffRouteDistanceStepIndex = -1;
            } else if (exactDistance > offRouteDistanceSteps.get(offRouteDistanceSteps.size() - 1).getDistanceInMetersFrom()) {
                relationState = RelationState.TOO_FAR_AWAY;
                currentOffRouteDistanceStepIndex = offRouteDistanceSteps.size() - 1;
            } else {
                for (int i = 0; i < offRouteDistanceSteps.size(); i++) {
                    if (exactDistance >= offRouteDistanceSteps.get(i).getDistanceInMetersFrom()
                            && exactDistance < offRouteDistanceSteps.get(i).getDistanceInMetersTo()) {
                        currentOffRouteDistanceStepIndex = i;
                        break;
                    }
                    // Reached only when the last step did not match, so a distance in a gap
                    // between steps gives -3.
                    if (i == offRouteDistanceSteps.size() - 1) {
                        currentOffRouteDistanceStepIndex = -3;
                    }
                }
            }

        } else {
            // Under the first step's lower bound counts as on the route, which sets index -1.
            if (exactDistance < offRouteDistanceSteps.get(0).getDistanceInMetersFrom()) {
                relationState = RelationState.ON_TRACK;
                currentOffRouteDistanceStepIndex = -1;

                float routeDistance = closestMapMatchingStepPoint.getVirtualNode().getDistance();
                Utils.log(Utils.LOG_TAG, "trackLength: " + trackLength + ", userDistance: " + routeDistance);
                // Example: trackLength 1200 and routeDistance 1180 leave 20 m, under 25, so the
                // state becomes END.
                if (trackLength - routeDistance < TRACK_END_DISTANCE_THRESHOLD) {
                    relationState = RelationState.END;
                }

                // A difference of 135–225 degrees means travel roughly opposes the route, e.g.
                // route 10 and travel -170 give 180. It is flagged only when this update found a
                // travel direction; outside the window the counter resets.
                float degreeDiff = (routeDirection - travelDirection) % 360;
                if (degreeDiff < 0) { degreeDiff += 360f; }
                if (degreeDiff >= 135f && degreeDiff <= 225) {
                    if (foundTravelDirection) {
                        wrongDirection = true;
                    }
                } else {
                    wrongDirectionCounter = 0;
                }


            } else if (exactDistance > offRouteDistanceSteps.get(offRouteDistanceSteps.size() - 1).getDistanceInMetersFrom()) {
                relationState = RelationState.TOO_FAR_AWAY;
                currentOffRouteDistanceStepIndex = offRouteDistanceSteps.size() - 1;

            } else {
                // A higher step than before means DEVIATING, except when coming from -3, and a
                // lower one means APPROACHING; the same step keeps the state. Leaving the route
                // (-1 to 0) counts as deviating. A distance in a gap matches no step, so the index
                // and state keep their previous values.
                wrongDirectionCounter = 0;
                for (int i = 0; i < offRouteDistanceSteps.size(); i++) {
                    if (exactDistance >= offRouteDistanceSteps.get(i).getDistanceInMetersFrom()
                            && exactDistance < offRouteDistanceSteps.get(i).getDistanceInMetersTo()) {
                        if (i > currentOffRouteDistanceStepIndex && currentOffRouteDistanceStepIndex != -3) { // deviating
                            relationState = RelationState.DEVIATING;
                        } else if (i < currentOffRouteDistanceStepIndex) { // approaching
                            relationState = RelationState.APPROACHING;
                        }

                        currentOffRouteDistanceStepIndex = i;
                        break;
                    }
                }
            }
        }

        // Mirrors END so the change check below can compare it with its value before the update.
        if (relationState == RelationState.END) {
            reachedEnd = true;
        } else {
            reachedEnd = false;
        }

        // it might be distracting to be warned every 1 second
        if (wrongDirection && System.currentTimeMillis() > lastWrongDirectionTime + WRONG_DIRECTION_REPEAT_INTERVAL) {
            hasChangedRelationState = true;
            lastWrongDirectionTime = System.currentTimeMillis();
            wrongDirectionCounter += 1;

            return hasChangedRelationState;
        }

        if (currentOffRouteDistanceStepIndex != previousOffRouteDistanceStepIndex || reachedEnd != previousReachedEnd) {
            // if the distance step has changed, return true to change UI
            hasChangedRelationState = true;
        }

        boolean mapMatchingStepChanged = false;
        // wrongDirection can still be true here when a warning was suppressed by the repeat
        // interval, and END also fails this test.
        if (relationState == RelationState.ON_TRACK && !wrongDirection) {
            mapMatchingStepChanged = getMapMatchingStepsManager().checkSteps(closestMapMatchingStepPoint);

            activeMapMatchingStepIndex = getMapMatchingStepsManager().getActiveStepIndex();
            bannerInstruction = getMapMatchingStepsManager().getBannerInstruction();
            bannerInstructionDistance = getMapMatchingStepsManager().getBannerInstructionDistance();

            // An instruction is delivered only when a step change is the sole event. For example,
            // returning onto the route changes the index to -1, which sets
            // hasChangedRelationState, so the instruction is null.
            if (!hasChangedRelationState && mapMatchingStepChanged) {
                mapMatchingStepInstruction = getMapMatchingStepsManager().getStepInstruction();
            } else {
                mapMatchingStepInstruction = null;
            }
        } else {
            // Off the route or at the end, the manager's last step is reset and the step index and
            // banner fields are cleared.
            getMapMatchingStepsManager().resetLastMapMatchingStep();
            activeMapMatchingStepIndex = -1;
            bannerInstruction = null;
            mapMatchingStepInstruction = null;
        }

        if (mapMatchingStepChanged) {
            // a new map matching step also counts as a change
            hasChangedRelationState = true;
        }

        return hasChangedRelationState;
    }

    public NavigationStateMapMatchingStepsManager getMapMatchingStepsManager() {
        return mapMatchingStepsManager;
    }

    public RelationState getRelationState() {
        return relationState;
    }

    /**
     * Returns null for the special indexes -1, -2 and -3.
     */
    public DistanceStep getCurrentDistanceStep() {
        if (currentOffRouteDistanceStepIndex >= 0) {
            return offRouteDistanceSteps.get(currentOffRouteDistanceStepIndex);
        } else {
            return null;
        }
    }

    /**
     * True at END as well, because END is only set on the -1 path.
     */
    public boolean isOnTrack() {
        return currentOffRouteDistanceStepIndex == -1;
    }

    public int getExactDistance() {
        return exactDistance;
    }

    /**
     * Null unless the last update found a travel direction, even if an older value is still
     * stored.
     */
    public Float getTravelDirection() {
        if (!foundTravelDirection) {
            return null;
        }
        return travelDirection;
    }

    public float getDirectionToRoute() {
        return directionToRoute;
    }

    public float getRouteDirection() {
        return routeDirection;
    }

    public boolean isWrongDirection() {
        return wrongDirection;
    }

    /**
     * The lower bound of the first step, 20 m in both unit systems.
     */
    public int getOnRouteThreshold() {
        return offRouteDistanceSteps.get(0).getDistanceInMetersFrom();
    }

    public int getActiveMapMatchingStepIndex() {
        return activeMapMatchingStepIndex;
    }

    public String getMapMatchingStepInstruction() {
        return mapMatchingStepInstruction;
    }

    public BannerInstructions getBannerInstruction() {
        return bannerInstruction;
    }

    public int getBannerInstructionDistance() {
        return bannerInstructionDistance;
    }

    public String getDrivingSide() {
        return getMapMatchingStepsManager().getDrivingSide();
    }
}

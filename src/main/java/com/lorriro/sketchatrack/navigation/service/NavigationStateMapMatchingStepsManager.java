/*
 * Turns a map-matching result into a list of maneuver steps placed at distances along the
 * project's track. As the user's snapped position advances, it picks the next step, that step's
 * banner and a distance phrase. initDistanceSteps and initMapMatchingSteps must run before
 * checkSteps. checkSteps sets nextMapMatchingStep and userToStepDistance, which the update methods
 * and the getters then read. lastMapMatchingStep and currentMapMatchingDistanceStepIndex carry
 * state between calls, so checkSteps returns true only when the distance bucket index changes;
 * resetLastMapMatchingStep clears that state.
 */
package com.lorriro.sketchatrack.navigation.service;

import android.content.Context;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.api.directions.v5.models.LegStep;
import com.mapbox.api.directions.v5.models.RouteLeg;
import com.mapbox.api.matching.v5.models.MapMatchingMatching;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPointFetcher;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NavigationStateMapMatchingStepsManager {

    /**
     * Remaining distance to the next step, truncated to int when a banner was selected, otherwise
     * 0.
     */
    private int bannerInstructionDistance;
    private BannerInstructions bannerInstruction;
    private String distanceInstruction;
    /**
     * Index into mapMatchingSteps of the next step ahead. It is -1 until checkSteps first finds
     * one and is left unchanged when none lies ahead.
     */
    private int activeStepIndex;
    private float userToStepDistance;
    private NavigationMapMatchingStep nextMapMatchingStep = null;
    private List<NavigationMapMatchingStep> mapMatchingSteps = new ArrayList<NavigationMapMatchingStep>();
    private NavigationMapMatchingStep lastMapMatchingStep = null;
    private Context context;
    /**
     * Thresholds run from largest to smallest. updateInstructions depends on this order and treats
     * the last entry as the closest zone.
     */
    private ArrayList<DistanceStep> mapMatchingDistanceSteps;
    /**
     * -1 before any threshold is reached for the current step, 1 inside a spoken threshold, 0
     * inside the last one.
     */
    private int currentMapMatchingDistanceStepIndex;
    private ClosestPointFetcher closestPointFetcher;

    public NavigationStateMapMatchingStepsManager(Context context) {
        this.activeStepIndex = -1;
        this.context = context;
        mapMatchingDistanceSteps = new ArrayList<DistanceStep>();
        closestPointFetcher = new ClosestPointFetcher();
    }

    /**
     * The first DistanceStep argument is a threshold in meters, compared with userToStepDistance;
     * the other two are the value and unit to speak. The imperial list keeps meter thresholds but
     * speaks rounded feet, so 91 is spoken as 300 feet.
     */
    public void initDistanceSteps(Context context, boolean isMetricsSystem, String directionsProfile) {
        currentMapMatchingDistanceStepIndex = -1;
        if (isMetricsSystem) {
            mapMatchingDistanceSteps.add(new DistanceStep(100, "100", Utils.getStringFromResource(R.string.meters, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(90, "90", Utils.getStringFromResource(R.string.meters, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(80, "80", Utils.getStringFromResource(R.string.meters, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(70, "70", Utils.getStringFromResource(R.string.meters, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(60, "60", Utils.getStringFromResource(R.string.meters, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(50, "50", Utils.getStringFromResource(R.string.meters, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(40, "40", Utils.getStringFromResource(R.string.meters, context)));
            // The last entry has no text, so within 25 the distance phrase becomes empty.
            mapMatchingDistanceSteps.add(new DistanceStep(25, "", ""));
        } else {
            mapMatchingDistanceSteps.add(new DistanceStep(91, "300", Utils.getStringFromResource(R.string.feet, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(79, "260", Utils.getStringFromResource(R.string.feet, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(70, "230", Utils.getStringFromResource(R.string.feet, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(61, "200", Utils.getStringFromResource(R.string.feet, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(52, "170", Utils.getStringFromResource(R.string.feet, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(40, "130", Utils.getStringFromResource(R.string.feet, context)));
            mapMatchingDistanceSteps.add(new DistanceStep(25, "", ""));
        }
    }

    /**
     * Each maneuver of every leg of every match is snapped onto the project track within
     * maxSnappingDistance. If it lands, a step is appended at its distance along the track,
     * carrying the banner instructions of the kept step before it. If it cannot be snapped, the
     * previously kept step is dropped, and the next kept step gets no banners.
     */
    public void initMapMatchingSteps(List<MapMatchingMatching> matches, Project project, int maxSnappingDistance) {

        for (int i = 0; i < matches.size(); i++) {

            List<RouteLeg> legs = matches.get(i).legs();

            // Banner instructions of a step are shown while approaching the following step
            List<BannerInstructions> bannerInstructions = null;
            // Allows only one removal for a run of consecutive unsnapped maneuvers; the next
            // snapped maneuver resets it.
            boolean leg_removed = false;

            for (int j = 0; j < legs.size(); j++) {
                RouteLeg leg = legs.get(j);

                for (int k = 0; k < leg.steps().size(); k++) {
                    LegStep step = leg.steps().get(k);

                    Point point = Point.fromLngLat(leg.steps().get(k).maneuver().location().longitude(), step.maneuver().location().latitude());
                    ClosestPoint closestPoint = closestPointFetcher.getClosestPointOnTrack(project, null, point.latitude(), point.longitude(), maxSnappingDistance, false, true, null);

                    if (closestPoint != null) {
                        NavigationMapMatchingStep newStep = new NavigationMapMatchingStep(point, closestPoint.getVirtualNode().getDistance(), step.maneuver().instruction(), bannerInstructions, step.drivingSide());
                        this.mapMatchingSteps.add(newStep);
                        bannerInstructions = step.bannerInstructions();
                        leg_removed = false;
                    } else {
                        // Example: A and B kept, C fails, so B is removed, each banner of A is
                        // replaced by a copy with sub set to null, and leg_removed is set. D also
                        // fails, so nothing more is removed. E snaps and is added with null
                        // banners.
                        if (this.mapMatchingSteps.size() > 0 && !leg_removed) {
                            this.mapMatchingSteps.remove(this.mapMatchingSteps.size() - 1);
                            if (this.mapMatchingSteps.size() > 0) {
                                List<BannerInstructions> bktrackingBannerInstructions = this.mapMatchingSteps.get(this.mapMatchingSteps.size() - 1).getBannerInstructions();
                                if (bktrackingBannerInstructions != null) {
                                    for (int l = 0; l < bktrackingBannerInstructions.size(); l++) {
                                        bktrackingBannerInstructions.set(l, bktrackingBannerInstructions.get(l).toBuilder().sub(null).build());
                                    }
                                }
                            }
                            leg_removed = true;
                            bannerInstructions = null;
                        }
                    }
                }
            }
        }
    }

    public List<NavigationMapMatchingStep> getMapMatchingSteps() {
        return mapMatchingSteps;
    }

    /**
     * Takes the user's distance along the track and finds the first step, in list order, that
     * still lies ahead. It stores that step and the remaining distance, refreshes the banner, and
     * returns whether the bucket changed. Example: steps at 200 and 500 with the user at 230 give
     * index 1 and userToStepDistance 270. When no step lies ahead it returns false and leaves
     * activeStepIndex and the banner unchanged.
     */
    protected boolean checkSteps(ClosestPoint cp) {
        float distance = cp.getVirtualNode().getDistance();
        nextMapMatchingStep = null;
        // Progress steps
        for (int i = 0; i < mapMatchingSteps.size(); i++) {
            float distanceStep = mapMatchingSteps.get(i).getDistanceOnRoute();

            if (distance < distanceStep) {
                this.activeStepIndex = i;
                this.nextMapMatchingStep = mapMatchingSteps.get(i);
                this.userToStepDistance = (distanceStep - distance);
                updateBannerInstructions();
                return updateInstructions();
            }
        }
        return false;
    }

    protected int getActiveStepIndex() {
        return this.activeStepIndex;
    }

    protected BannerInstructions getBannerInstruction() {
        return this.bannerInstruction;
    }

    protected int getBannerInstructionDistance() {
        return this.bannerInstructionDistance;
    }

    /**
     * Prefixes the step text with the current distance phrase. For an arrival banner with a
     * non-empty phrase, the end-of-route resource replaces the step text. Inside the last
     * threshold the phrase is empty and the plain step text follows a space.
     */
    protected String getStepInstruction() {

        if (getBannerInstruction() == null || getBannerInstruction().primary() == null) {
            return distanceInstruction + " " + nextMapMatchingStep.getInstruction();
        } else if (getBannerInstruction().primary().type().equals("arrive")) {
            if (!this.distanceInstruction.equals("")) {
                return distanceInstruction + " " + Utils.getStringFromResource(R.string.tts_end_distance, context);
            } else {
                return distanceInstruction + " " + nextMapMatchingStep.getInstruction();
            }
        }
        return distanceInstruction + " " + nextMapMatchingStep.getInstruction();
    }

    protected String getDrivingSide() {
        if (nextMapMatchingStep == null) {
            return null;
        } else {
            return nextMapMatchingStep.getDrivingSide();
        }
    }

    /**
     * Walks the next step's banners from last to first and keeps the first whose
     * distanceAlongGeometry exceeds the remaining distance. Example: with banners at 500 and 100,
     * remaining 80 picks the 100 one, remaining 300 picks the 500 one, and remaining 600 leaves
     * null and 0.
     */
    private void updateBannerInstructions() {
        this.bannerInstruction = null;
        this.bannerInstructionDistance = 0;

        if (nextMapMatchingStep == null) {
            return;
        }
        if (nextMapMatchingStep.getBannerInstructions() == null) {
            return;
        }

        for (int i = nextMapMatchingStep.getBannerInstructions().size() - 1; i >= 0; i--) {
            BannerInstructions bi = nextMapMatchingStep.getBannerInstructions().get(i);
            if (userToStepDistance < bi.distanceAlongGeometry()) {
                this.bannerInstruction = bi;
                this.bannerInstructionDistance = (int) userToStepDistance;
                return;
            }
        }
    }

    /**
     * When the step differs from the previous call, the bucket is reset first. Thresholds are then
     * scanned from smallest to largest, taking the first one the remaining distance is under.
     * Example (metric): remaining 55 skips 25, 40 and 50 and matches 60, giving bucket 1. Every
     * spoken threshold maps to bucket 1, so true is returned only on entering a new step or
     * crossing between a spoken threshold and the last one. Beyond the largest threshold nothing
     * changes and false is returned.
     */
    private boolean updateInstructions() {

        int oldMapMatchingDistanceStepIndex = this.currentMapMatchingDistanceStepIndex;

        if (lastMapMatchingStep != nextMapMatchingStep) {
            currentMapMatchingDistanceStepIndex = -1;
            oldMapMatchingDistanceStepIndex = -1;
            lastMapMatchingStep = nextMapMatchingStep;
        }

        for (int i = mapMatchingDistanceSteps.size() - 1; i >= 0; i--) {
            DistanceStep distanceNavigationStep = mapMatchingDistanceSteps.get(i);
            if (userToStepDistance < distanceNavigationStep.getDistanceInMetersFrom()) {

                if (i == mapMatchingDistanceSteps.size() - 1) {
                    this.currentMapMatchingDistanceStepIndex = 0;
                    distanceInstruction = "";
                } else {
                    this.currentMapMatchingDistanceStepIndex = 1;

                    DistanceStep currentDistanceStep = mapMatchingDistanceSteps.get(i);
                    String distanceStepDistance = currentDistanceStep.getValueToSpeak() + " " + currentDistanceStep.getUnitToSpeak();

                    distanceInstruction = Utils.getStringFromResource(R.string.tts_distance_instruction, context);
                    // Fills the %distanceText% placeholder with the value and unit, for example
                    // "60 meters".
                    distanceInstruction = distanceInstruction.replace("%distanceText%", distanceStepDistance);
                }

                if (oldMapMatchingDistanceStepIndex == this.currentMapMatchingDistanceStepIndex) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Makes the next updateInstructions treat the current step as new, so it returns true again
     * once the user is within the largest threshold.
     */
    public void resetLastMapMatchingStep() {
        lastMapMatchingStep = null;
    }
}

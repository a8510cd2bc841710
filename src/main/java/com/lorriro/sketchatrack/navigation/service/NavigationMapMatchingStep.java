package com.lorriro.sketchatrack.navigation.service;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * One point of a map-matched route with its instruction data. There are no setters, so the fields
 * change only in the constructor.
 */
public class NavigationMapMatchingStep {

    private Point latLng;
    private float distanceOnRoute;
    private String instruction;
    /**
     * The empty-list default is always overwritten by the constructor, so the field holds whatever
     * the caller passed, null included.
     */
    private List<BannerInstructions> bannerInstructions = new ArrayList<>();
    private String drivingSide;

    /**
     * @param latLng                The latLng of this route point returned by map matching
     * @param distanceOnRoute       The distance on the route until this step
     * @param instruction           the instruction of this route point returned by map matching
     * @param bannerInstructions    the banner instruction for this route point returned by map matching
     * @param drivingSide           the driving side returned by the map matching
     */
    public NavigationMapMatchingStep(Point latLng, float distanceOnRoute, String instruction,
                                     List<BannerInstructions> bannerInstructions, String drivingSide) {
        this.latLng = latLng;
        this.distanceOnRoute = distanceOnRoute;
        this.instruction = instruction;
        // The list is stored by reference, so later changes by the caller show through
        // getBannerInstructions.
        this.bannerInstructions = bannerInstructions;
        this.drivingSide = drivingSide;
    }

    public Point getLatLng() {
        return latLng;
    }

    public float getDistanceOnRoute() {
        return distanceOnRoute;
    }

    public String getInstruction() {
        return instruction;
    }

    public List<BannerInstructions> getBannerInstructions() {
        return bannerInstructions;
    }

    public String getDrivingSide() {
        return drivingSide;
    }
}

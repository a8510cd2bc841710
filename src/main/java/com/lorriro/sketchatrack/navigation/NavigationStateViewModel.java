/*
 * Holds the latest navigation state for the UI in plain fields with getters and setters. Only the
 * centered flag is LiveData that observers can watch; nothing else notifies anyone when it
 * changes, so readers must poll the getters. The coordinate setters create their Location objects
 * on first use and then overwrite them in place, so a Location returned earlier by a getter
 * reflects later updates. As an AndroidViewModel, it keeps this state across configuration changes
 * of its owner.
 */
package com.lorriro.sketchatrack.navigation;

import android.app.Application;
import android.location.Location;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.track.Track;

public class NavigationStateViewModel extends AndroidViewModel {

    private MutableLiveData<Track> activeNavigationTrack = new MutableLiveData<>();
    /**
     * Starts as true, so isCentered returns true before any call to setCentered.
     */
    private MutableLiveData<Boolean> centered = new MutableLiveData<>(true);

    /**
     * Null until one of the setUserLocation overloads has run; getUserLocation returns it as is.
     */
    private Location lastLocation;
    private Location closestPoint;
    private float traveledDistance;
    private boolean wrongDirection;
    private float directionToRoute;
    private float directionOfRoute;
    private int distanceToRoute;
    private boolean onTrack;
    private BannerInstructions bannerInstruction;
    private int bannerInstructionDistance;
    private String drivingSide;
    private boolean reachedEnd;

    public NavigationStateViewModel(Application application) {
        super(application);
    }

    /**
     * Stores the caller's own Location object; later calls to the other overload then write into
     * that same object.
     */
    public void setUserLocation(Location location) {
        this.lastLocation = location;
    }

    /**
     * Creates a Location with provider "navigation" only when none exists, then sets latitude,
     * longitude, bearing and altitude; every other property keeps its previous value.
     */
    public void setUserLocation(Point userLatLng, float travelDirection, double altitude) {
        if (lastLocation == null) {
            lastLocation = new Location("navigation");
        }
        this.lastLocation.setLatitude(userLatLng.latitude());
        this.lastLocation.setLongitude(userLatLng.longitude());
        this.lastLocation.setBearing(travelDirection);
        this.lastLocation.setAltitude(altitude);
    }

    public Location getUserLocation() {
        return lastLocation;
    }

    /**
     * Uses the same in-place pattern as setUserLocation: a "closestPoint" Location is created on
     * the first call, and afterwards only latitude, longitude and bearing change.
     */
    public void setClosestPoint(Point closetPointLocation, float bearingOfClosestPoint) {
        if (closestPoint == null) {
            closestPoint = new Location("closestPoint");
        }
        this.closestPoint.setLatitude(closetPointLocation.latitude());
        this.closestPoint.setLongitude(closetPointLocation.longitude());
        this.closestPoint.setBearing(bearingOfClosestPoint);
    }

    /**
     * Null until setClosestPoint has run at least once.
     */
    public Location getClosestPoint() {
        return closestPoint;
    }

    public void setTraveledDistance(float traveledDistance) {
        this.traveledDistance = traveledDistance;
    }

    public float getTraveledDistance() {
        return traveledDistance;
    }

    public void setWrongDirection(boolean wrongDirection) {
        this.wrongDirection = wrongDirection;
    }

    public boolean getWrongDirection() {
        return wrongDirection;
    }

    public void setDirectionToRoute(float directionToRoute) {
        this.directionToRoute = directionToRoute;
    }

    public float getDirectionToRoute() {
        return directionToRoute;
    }

    public void setDirectionOfRoute(float directionOfRoute) {
        this.directionOfRoute = directionOfRoute;
    }

    public float getDirectionOfRoute() {
        return directionOfRoute;
    }

    public void setDistanceToRoute(int distanceToRoute) {
        this.distanceToRoute = distanceToRoute;
    }

    public int getDistanceToRoute() {
        return distanceToRoute;
    }

    public void setOnTrack(boolean onTrack) {
        this.onTrack = onTrack;
    }

    public boolean getOnTrack() {
        return onTrack;
    }

    public void setBannerInstruction(BannerInstructions closestBannerInstruction) {
        this.bannerInstruction = closestBannerInstruction;
    }

    public BannerInstructions getBannerInstruction() {
        return bannerInstruction;
    }

    public void setBannerInstructionDistance(int closestBannerInstructionDistance) {
        this.bannerInstructionDistance = closestBannerInstructionDistance;
    }

    public int getBannerInstructionDistance() {
        return bannerInstructionDistance;
    }

    public void setDrivingSide(String drivingSide) {
        this.drivingSide = drivingSide;
    }

    public String getDrivingSide() {
        return drivingSide;
    }

    public void setReachedEnd(boolean reachedEnd) {
        this.reachedEnd = reachedEnd;
    }

    public boolean getReachedEnd() {
        return this.reachedEnd;
    }

    /**
     * LiveData.setValue must be called on the main thread.
     */
    public void setCentered(boolean centered) {
        this.centered.setValue(centered);
    }

    /**
     * Unboxes the LiveData value, which starts as true and is only ever set from a primitive, so
     * it is never null here.
     */
    public boolean isCentered() {
        return this.centered.getValue();
    }

    public LiveData<Boolean> getCentered(){
        return this.centered;
    }
}

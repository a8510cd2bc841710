/*
 * Holds activity-scoped recording and navigation state: the user's last location, the closest
 * route point, and route metrics such as traveled distance, direction, banner instruction, driving
 * side and whether the end was reached. Most fields are plain values behind getters and setters,
 * so readers must poll them. Only the centered flag is exposed as LiveData for observers. The
 * Point-based setters reuse a single Location object each, so a reference taken from a getter
 * changes in place with later updates.
 */
package com.lorriro.sketchatrack.recording;

import android.app.Application;
import android.location.Location;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mapbox.api.directions.v5.models.BannerInstructions;
import com.mapbox.geojson.Point;
import com.lorriro.sketchatrack.navigation.service.NavigationState;
import com.lorriro.sketchatrack.track.Track;

public class RecordingStateViewModel extends AndroidViewModel {

    /**
     * Null until the first setClosestPoint call, which creates it; later calls overwrite that same
     * object.
     */
    private Location closestPoint;

    /**
     * Null until a location is set; RecordingManager uses that null to decide whether to wait.
     */
    private Location lastLocation;

    private float traveledDistance;
    private boolean wrongDirection;

    private NavigationState.RelationState relationState;
    private float directionToRoute;
    private float directionOfRoute;
    private int distanceToRoute;
    private boolean onTrack;
    private BannerInstructions bannerInstruction;
    private int bannerInstructionDistance;
    private boolean reachedEnd;
    private String drivingSide;

    private MutableLiveData<Track> activeNavigationTrack;

    /**
     * Starts as true. setCentered uses setValue, so it must be called on the main thread.
     */
    private MutableLiveData<Boolean> centered;

    public RecordingStateViewModel(Application application) {
        super(application);
        activeNavigationTrack = new MutableLiveData<>();
        centered = new MutableLiveData<>(true);
    }

    public void setUserLocation(Location location) {
        lastLocation = location;
    }

    /**
     * If a Location was passed in earlier through the other overload, that same object is
     * overwritten here, including for any caller still holding it. Fields not set here, such as
     * accuracy, speed and time, keep their previous values.
     */
    public void setUserLocation(Point userLatLng, float heading, double altitude) {
        if (lastLocation == null) {
            lastLocation = new Location("navigation");
        }
        lastLocation.setLatitude(userLatLng.latitude());
        lastLocation.setLongitude(userLatLng.longitude());
        lastLocation.setBearing(heading);
        lastLocation.setAltitude(altitude);
    }

    public Location getUserLocation() {
        return lastLocation;
    }

    public void setClosestPoint(Point closetPointLocation, float bearing) {
        if (closestPoint == null) {
            closestPoint = new Location("closestPoint");
        }
        closestPoint.setLatitude(closetPointLocation.latitude());
        closestPoint.setLongitude(closetPointLocation.longitude());
        closestPoint.setBearing(bearing);
    }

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

    /**
     * valueOf needs the exact constant name: an unknown name throws IllegalArgumentException, and
     * null throws NullPointerException.
     */
    public void setRelationState(String relationState) {
        this.relationState = NavigationState.RelationState.valueOf(relationState);
    }

    public NavigationState.RelationState getRelationState() {
        return relationState;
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

    public void setBannerInstruction(BannerInstructions bannerInstruction) {
        this.bannerInstruction = bannerInstruction;
    }

    public BannerInstructions getBannerInstruction() {
        return bannerInstruction;
    }

    public void setBannerInstructionDistance(int distance) {
        this.bannerInstructionDistance = distance;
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
        return reachedEnd;
    }

    public void setCentered(boolean centered) {
        this.centered.setValue(centered);
    }

    /**
     * The unboxing cannot meet null, because the value starts as true and setCentered only accepts
     * a primitive.
     */
    public boolean isCentered() {
        return this.centered.getValue();
    }

    public LiveData<Boolean> getCentered() {
        return this.centered;
    }
}

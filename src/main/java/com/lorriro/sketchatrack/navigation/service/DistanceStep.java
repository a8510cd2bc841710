/*
 * Immutable description of a distance threshold in meters and how to announce it. It holds a start
 * distance, an optional end distance, a fixed value and unit to speak, and a flag that tells
 * NavigationInstructionsBuilder to speak the exact distance instead.
 */
package com.lorriro.sketchatrack.navigation.service;

public class DistanceStep {

    private int distanceInMetersFrom;
    private int distanceInMetersTo;
    private String valueToSpeak;
    private String unitToSpeak;
    /**
     * When true, NavigationInstructionsBuilder ignores valueToSpeak and unitToSpeak and formats
     * the exact distance.
     */
    private boolean allowDynamicValueToSpeak;

    public DistanceStep(int distanceInMeters, String valueToSpeak, String unitToSpeak) {
        // Single-distance form: the end distance is set to -1 and dynamic speech is off, so the
        // fixed value and unit are always spoken.
        this(distanceInMeters, -1, valueToSpeak, unitToSpeak, false);
    }

    public DistanceStep(int distanceInMetersFrom, int distanceInMetersTo, String valueToSpeak, String unitToSpeak, boolean allowDynamicValueToSpeak){
        this.distanceInMetersFrom = distanceInMetersFrom;
        this.distanceInMetersTo = distanceInMetersTo;
        this.valueToSpeak = valueToSpeak;
        this.unitToSpeak = unitToSpeak;
        this.allowDynamicValueToSpeak = allowDynamicValueToSpeak;
    }

    public int getDistanceInMetersFrom() {
        return distanceInMetersFrom;
    }

    public int getDistanceInMetersTo() {
        return distanceInMetersTo;
    }

    public String getValueToSpeak() {
        return valueToSpeak;
    }

    public String getUnitToSpeak() {
        return unitToSpeak;
    }

    public boolean isAllowDynamicValueToSpeak() {
        return allowDynamicValueToSpeak;
    }
}

package org.eltalio.gpx.beans;

/**
 * The GPX 1.1 fixType values; toString gives the value as written in the file.
 */
public enum FixType {
    NONE("none"),
    TWO_D("2d"),
    THREE_D("3d"),
    DGPS("dgps"),
    PPS("pps");

    private final String value;

    FixType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}

/*
 * Carries each attribute and child value of one GPX point in a nullable wrapper field with a plain
 * getter and setter, so an unset value stays null and can be told apart from zero or false. The
 * text fields come from GPXElement, and extension data from Extension.
 */
package org.eltalio.gpx.beans;

/**
 * One wpt, rtept or trkpt. Fields left null are not written. key (key node) and visible are the
 * app's own attributes, written only for its internal files.
 */
public class GPXWaypoint extends GPXElement {

    private Boolean visible;
    /**
     * Latitude and longitude are Double wrappers too; nothing here checks that they are set or in
     * range, so a point may hold null for either.
     */
    private Double latitude;
    private Double longitude;
    private Boolean keyNode;
    private Double elevation;
    /**
     * The time is kept as the text it was given and is not parsed into a date type here.
     */
    private String time;
    private Double magneticDeclination;
    private Double geoidHeight;
    private String sym;
    /**
     * FixType's toString gives the GPX text, for example "2d" for TWO_D and "dgps" for DGPS.
     */
    private FixType fix;
    /**
     * sat and dgpsid are Integer, while hdop, vdop, pdop and ageOfGPSData are Double; each stays
     * null when not set.
     */
    private Integer sat;
    private Double hdop;
    private Double vdop;
    private Double pdop;
    private Double ageOfGPSData;
    private Integer dgpsid;

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Boolean getKeyNode() {
        return keyNode;
    }

    /**
     * Passing null clears the flag back to unset rather than setting it to false.
     */
    public void setKeyNode(Boolean keyNode) {
        this.keyNode = keyNode;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(Double elevation) {
        this.elevation = elevation;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Double getMagneticDeclination() {
        return magneticDeclination;
    }

    public void setMagneticDeclination(Double magneticDeclination) {
        this.magneticDeclination = magneticDeclination;
    }

    public Double getGeoidHeight() {
        return geoidHeight;
    }

    public void setGeoidHeight(Double geoidHeight) {
        this.geoidHeight = geoidHeight;
    }

    public String getSym() {
        return sym;
    }

    public void setSym(String sym) {
        this.sym = sym;
    }

    public FixType getFix() {
        return fix;
    }

    public void setFix(FixType fix) {
        this.fix = fix;
    }

    public Integer getSat() {
        return sat;
    }

    public void setSat(Integer sat) {
        this.sat = sat;
    }

    public Double getHdop() {
        return hdop;
    }

    public void setHdop(Double hdop) {
        this.hdop = hdop;
    }

    public Double getVdop() {
        return vdop;
    }

    public void setVdop(Double vdop) {
        this.vdop = vdop;
    }

    public Double getPdop() {
        return pdop;
    }

    public void setPdop(Double pdop) {
        this.pdop = pdop;
    }

    public Double getAgeOfGPSData() {
        return ageOfGPSData;
    }

    public void setAgeOfGPSData(Double ageOfGPSData) {
        this.ageOfGPSData = ageOfGPSData;
    }

    public Integer getDgpsid() {
        return dgpsid;
    }

    public void setDgpsid(Integer dgpsid) {
        this.dgpsid = dgpsid;
    }
}

/*
 * Stores the five optional text fields that GPXWaypoint, GPXTrack and Route have in common, as
 * nullable strings with plain getters and setters, adding no behavior beyond Extension's
 * per-parser data map.
 */
package org.eltalio.gpx.beans;

/**
 * The text elements that wpt, rte and trk share: name, cmt, desc, src and type.
 */
public class GPXElement extends Extension {

    private String name;
    /**
     * comment holds the cmt text and description the desc text; each field stays null until its
     * setter is called.
     */
    private String comment;
    private String description;
    private String src;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

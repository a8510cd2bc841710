package org.eltalio.gpx.beans;

import com.lorriro.sketchatrack.track.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The trk element. Read tracks hold their points as segments; a track written from a TrackSet
 * holds the app's nodes instead, which the writer turns into one more trkseg.
 */
public class GPXTrack extends Extension {

    private String name;
    private String comment;
    private String description;
    private String src;
    private Integer number;
    private String type;
    private Boolean visible;
    private Boolean locked;
    private Boolean recordingActive;

    private ArrayList<ArrayList<GPXWaypoint>> trackSegments = new ArrayList<>();
    private List<Node> nodes;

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

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getLocked() {
        return locked;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public Boolean getRecordingActive() {
        return recordingActive;
    }

    public void setRecordingActive(Boolean recordingActive) {
        this.recordingActive = recordingActive;
    }

    /**
     * The parsers call this once per trkseg, so each call adds the points as one more segment.
     */
    public void setTrackPoints(ArrayList<GPXWaypoint> trackPoints) {
        trackSegments.add(trackPoints);
    }

    public ArrayList<ArrayList<GPXWaypoint>> getTrackSegments() {
        return trackSegments;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public void setNodes(List<Node> nodes) {
        this.nodes = nodes;
    }
}

package org.eltalio.gpx.beans;

import com.lorriro.sketchatrack.track.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The trk element. Read tracks hold their points as segments; a track written from a TrackSet
 * holds the app's nodes instead, which the writer turns into one more trkseg.
 */
public class GPXTrack extends GPXElement {

    private Integer number;
    private Boolean visible;
    private Boolean locked;
    private Boolean recordingActive;

    private ArrayList<ArrayList<GPXWaypoint>> trackSegments = new ArrayList<>();
    private List<Node> nodes;

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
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

/*
 * Holds one recorded edit; its mode selects the undo or redo branch, which reads only the fields
 * that mode needs.
 */
package com.lorriro.sketchatrack.manager.undo;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.waypoints.Waypoint;

public class UndoableAction {
    public Node node;

    public MainManager.Mode mode;
    /**
     * front picks which end of track the node belongs to; MERGE also uses front2 to decide whether
     * the restored track is reversed.
     */
    public boolean front;
    public boolean front2;

    public Track track;
    /**
     * Second track in MERGE and SPLIT.
     */
    public Track track2;

    public Waypoint waypoint;

    /**
     * Where redo of SPLIT cuts the track again.
     */
    public ClosestPoint closestPoint;

    public int undoIndex;

    public int color;
    public int oldColor;
    /**
     * For waypoints, text and oldText hold a name, description, symbol or color, chosen by mode.
     */
    public String text;
    public String oldText;
    public LatLng position;
    /**
     * Undo of LOCATION is skipped when oldPosition is null.
     */
    public LatLng oldPosition;

    public UndoableAction(Node node, MainManager.Mode mode, boolean front, boolean front2, Track track, Track track2,
                 Waypoint waypoint, ClosestPoint closestPoint, int color, int oldColor, String text, String oldText,
                 LatLng position, LatLng oldPosition, int undoIndex) {
        this.node = node;
        this.mode = mode;
        this.front = front;
        this.front2 = front2;
        this.track = track;
        this.track2 = track2;
        this.waypoint = waypoint;
        this.closestPoint = closestPoint;
        this.undoIndex = undoIndex;
        this.color = color;
        this.oldColor = oldColor;
        this.text = text;
        this.oldText = oldText;
        this.position = position;
        this.oldPosition = oldPosition;
    }
}

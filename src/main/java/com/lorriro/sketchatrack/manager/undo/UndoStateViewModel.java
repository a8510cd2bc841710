/*
 * Stores the undo history as a flat list of recorded edits, each tagged with the step index that
 * was current when it was recorded. currentUndoIndex is the step that new recordings join.
 * finishedInput closes it, undo moves back one step and reverts that step's edits newest first,
 * and redo reapplies the step at the index in recorded order and moves forward. The first
 * recording after a step change trims the list, dropping undone steps and steps older than the
 * five-step window. During a replay, edits are grouped into actions-manager actions, and helpers
 * update recorded references when a replay swaps in a new track or waypoint object.
 */
package com.lorriro.sketchatrack.manager.undo;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.manager.mapoverlays.trackline.TrackLine;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class UndoStateViewModel extends AndroidViewModel {
    /**
     * Undo is offered while currentUndoIndex is above minUndoIndex. Redo is offered while
     * currentUndoIndex is at most maxUndoIndex, the last closed step.
     */
    private int currentUndoIndex = 0;
    private int maxUndoIndex = 0;
    private int minUndoIndex = 0;
    /**
     * Trimming keeps steps from currentUndoIndex - 4 up to the current step.
     */
    private final int MAX_UNDO_STEPS = 5;
    /**
     * The step at which the list was last trimmed. It is set to -1 after every replay, so the next
     * recording always trims.
     */
    private int lastCleaned = 0;
    private LinkedList<UndoableAction> actions;
    private List<TrackLine> trackLinesToRemove;
    private UndoTrackActions undoTrackActions;
    private UndoWaypointActions undoWaypointActions;

    public UndoStateViewModel(Application application) {
        super(application);
        actions = new LinkedList<>();
        trackLinesToRemove = new ArrayList<>();
        undoTrackActions = new UndoTrackActions();
        undoWaypointActions = new UndoWaypointActions();
    }

    public synchronized void discard() {
        actions.clear();
        lastCleaned = 0;
        currentUndoIndex = 0;
        maxUndoIndex = 0;
        minUndoIndex = 0;
    }

    /**
     * Example: after the first gesture records at step 0, this sets maxUndoIndex to 0 and
     * currentUndoIndex to 1, so undo becomes available (1 > 0).
     */
    public synchronized void finishedInput() {
        maxUndoIndex = currentUndoIndex;
        currentUndoIndex++;
    }

    public synchronized boolean isUndoAvailable() {
        return currentUndoIndex > minUndoIndex;
    }

    /**
     * After that undo, currentUndoIndex is 0 and maxUndoIndex is 0, so redo is offered as long as
     * the list is not empty.
     */
    public synchronized boolean isRedoAvailable() {
        return currentUndoIndex <= maxUndoIndex && actions.size() > 0;
    }

    /**
     * Picks the actions-manager action that a draw or erase edit is replayed into. On undo the
     * mode is flipped, because reverting a draw is an erase. The target is the track's start or
     * end revision element, chosen by the front flag. An open action is kept if its mode, element
     * UUID and revision element UUID are the same objects as the ones needed; otherwise it is
     * ended and a new action is begun and targeted. Any other mode ends the open action and
     * returns null.
     */
    private ActionAndActionNodes keepOrNewAction(MainManager manager, UndoableAction undoNode, ActionAndActionNodes action, boolean undo) {
        if (undoNode.mode == MainManager.Mode.DRAW || undoNode.mode == MainManager.Mode.ERASE) {
            String revisionElementUUID = undoNode.front ? Track.REVISION_ELEMENT_START : Track.REVISION_ELEMENT_END;
            MainManager.Mode mode = undoNode.mode;
            if (undo) {
                mode = undoNode.mode == MainManager.Mode.DRAW ? MainManager.Mode.ERASE : MainManager.Mode.DRAW;
            }
            if (action == null) {
                action = manager.getActionsManager().getTrackActions().beginAction(manager.getProject(), mode, ActionsManager.ActionSource.INPUT, "keepOrNewAction-null");
                manager.getActionsManager().setTarget(action, MainManager.ElementType.TRACK, undoNode.track.getUUID(), undoNode.track.getRevisionElementUUIDs().get(revisionElementUUID), "keepOrNewAction-null");
            } else if (action.action.mode != mode || action.action.elementUUID != undoNode.track.getUUID() || action.action.revisionElementUUID != undoNode.track.getRevisionElementUUIDs().get(revisionElementUUID)) {
                manager.getActionsManager().endAction(action, "keepOrNewAction");
                action = manager.getActionsManager().getTrackActions().beginAction(manager.getProject(), mode, ActionsManager.ActionSource.INPUT, "keepOrNewAction");
                manager.getActionsManager().setTarget(action, MainManager.ElementType.TRACK, undoNode.track.getUUID(), undoNode.track.getRevisionElementUUIDs().get(revisionElementUUID), "keepOrNewAction");
            }
        } else if (action != null) {
            manager.getActionsManager().endAction(action, "keepOrNewAction-not-draw-erase");
            action = null;
        }
        return action;
    }

    public synchronized void undo(MainManager manager) {
        currentUndoIndex--;
        lastCleaned = -1;
        // Newest first, so edits within the step are reverted in the reverse of their recorded
        // order. Steps above the target are skipped, and the loop stops at the first step below
        // it.
        Iterator<UndoableAction> i = actions.descendingIterator();
        FirebaseCrashlytics.getInstance().log("undo.startWhile");
        ActionAndActionNodes action = null;
        undoTrackActions.beginUndoRedo();
        undoWaypointActions.beginUndoRedo();
        while (i.hasNext()) {
            UndoableAction undoNode = i.next();
            if (undoNode.undoIndex == currentUndoIndex) {
                action = keepOrNewAction(manager, undoNode, action, true);
                if (undoNode.track != null) {
                    // Track undo can return a different action, so its result replaces the open
                    // one.
                    action = undoTrackActions.undo(manager, this, undoNode, action);
                } else if (undoNode.waypoint != null) {
                    undoWaypointActions.undo(manager.getActivity(), this, undoNode, action);
                }
            } else if (undoNode.undoIndex < currentUndoIndex) {
                break;
            }
        }
        undoTrackActions.endUndoRedo(true, manager.getActivity());
        undoWaypointActions.endUndoRedo(true, manager.getActivity());
        FirebaseCrashlytics.getInstance().log("undo.finishedWhile");
        // Ends the action still open after the last edit.
        if (action != null) {
            manager.getActionsManager().endAction(action, "undo");
        }
    }

    public synchronized void redo(MainActivity activity) {
        lastCleaned = -1;
        // Oldest first, so the step's edits are reapplied in recorded order. Earlier steps are
        // skipped, and the loop stops at the first later step.
        Iterator<UndoableAction> i = actions.iterator();
        ActionAndActionNodes action = null;
        undoTrackActions.beginUndoRedo();
        undoWaypointActions.beginUndoRedo();
        while (i.hasNext()) {
            UndoableAction undoNode = i.next();
            if (undoNode.undoIndex == currentUndoIndex) {
                action = keepOrNewAction(activity.getManager(), undoNode, action, false);
                if (undoNode.track != null) {
                    undoTrackActions.redo(activity, this, undoNode, action);
                } else if (undoNode.waypoint != null) {
                    undoWaypointActions.redo(activity, this, undoNode, action);
                }
            } else if (undoNode.undoIndex > currentUndoIndex)
                break;
        }
        undoTrackActions.endUndoRedo(false, activity);
        undoWaypointActions.endUndoRedo(false, activity);
        if (action != null) {
            activity.getManager().getActionsManager().endAction(action, "redo");
        }
        // Moved forward only after the replay, so the next redo targets the following step.
        currentUndoIndex += 1;
    }

    /**
     * Locks the list rather than the view model, so it can run while a replay holds the view
     * model's lock. Each queued line is disposed and then the queue is emptied.
     */
    public void removeTrackLines(MainActivity activity) {
        synchronized (trackLinesToRemove) {
            for (int i = 0; i < trackLinesToRemove.size(); i++) {
                trackLinesToRemove.get(i).dispose(activity);
            }
            trackLinesToRemove.clear();
        }
    }

    public void addTrackLineToRemove(TrackLine trackLine) {
        synchronized (trackLinesToRemove) {
            trackLinesToRemove.add(trackLine);
        }
    }

    /**
     * Used when a replay swaps in a new track object. Every recorded action that points to the old
     * object, as its track, second track or closest-point track, is switched to the new one, so
     * later steps edit the live object.
     */
    protected synchronized void replaceTrack(Track oldTrack, Track newTrack, ActionAndActionNodes actionAndActionNodes, String debugString) {
        FirebaseCrashlytics.getInstance().log("replaceTrack - " + debugString + ": " + (newTrack != null));
        for (UndoableAction action : actions) {
            if (action.track == oldTrack) {
                action.track = newTrack;
            }
            if (action.track2 == oldTrack) {
                action.track2 = newTrack;
            }
            if (action.closestPoint != null && action.closestPoint.getTrack() == oldTrack) {
                action.closestPoint.setTrack(newTrack);
            }
        }

        // The open action is switched to the new track too. Its revision element UUID is matched
        // by key: if it was the old track's start element, it becomes the new track's start
        // element.
        if (actionAndActionNodes != null) {
            actionAndActionNodes.action.elementUUID = newTrack.getUUID();
            oldTrack.getRevisionElementUUIDs().forEach((key, value) -> {
                if (value.equals(actionAndActionNodes.action.revisionElementUUID))
                    actionAndActionNodes.action.revisionElementUUID = newTrack.getRevisionElementUUIDs().get(key);
            });
        }
    }

    /**
     * Does the same switch for waypoint references in the history.
     */
    protected synchronized void replaceWaypoint(Waypoint oldWaypoint, Waypoint newWaypoint, String debugString) {
        FirebaseCrashlytics.getInstance().log("replaceWaypoint - " + debugString + ": " + (newWaypoint != null));
        for (UndoableAction action : actions) {
            if (action.waypoint == oldWaypoint) {
                action.waypoint = newWaypoint;
            }
        }
    }

    private synchronized void cleanUndoActions() {
        FirebaseCrashlytics.getInstance().log("undo.cleanUndoActions");
        // Example: at step 7, minUndoIndex becomes max(0, 7 + 1 - 5) = 3, so steps 3 to 6 stay
        // undoable alongside step 7.
        minUndoIndex = Math.max(0, currentUndoIndex + 1 - MAX_UNDO_STEPS);
        int i = actions.size() - 1;
        // Removes every action at or past the current step from the tail, dropping undone steps
        // before a new edit takes their place.
        while (i >= 0 && actions.get(i).undoIndex >= currentUndoIndex) {
            actions.remove(i);
            i--;
        }

        // Then removes actions of steps below the window from the head.
        while (actions.size() > 0 && actions.get(0).undoIndex < minUndoIndex)
            actions.remove(0);
    }

    public synchronized void recordAction(Node newNode, MainManager.Mode mode, boolean front, boolean front2, Track track, Track track2, Waypoint waypoint, ClosestPoint closestPoint, int color, int oldColor, String name, String previousName, LatLng position, LatLng previousPosition) {
        // Trims once per step, on that step's first recording.
        if (lastCleaned != currentUndoIndex) {
            cleanUndoActions();
            lastCleaned = currentUndoIndex;
        }

        UndoableAction undoNode = new UndoableAction(newNode, mode, front, front2, track, track2, waypoint, closestPoint, color, oldColor, name, previousName, position, previousPosition, currentUndoIndex);
        actions.add(undoNode);
    }

    /**
     * Debug log that lists each action as "step:mode, ", for example "0:DRAW, 1:ERASE, ", along
     * with the track set's length and the index bounds.
     */
    private void printUndoNodes(MainManager manager) {
        MainManager.Mode firstNodeMode = null;
        if (actions.size() > 0)
            firstNodeMode = actions.get(0).mode;
        String str = "";
        for (int i = 0; i < actions.size(); i++) {
            str += actions.get(i).undoIndex + ":" + actions.get(i).mode + ", ";
        }
        Utils.log("Debug", "undolist (" + currentUndoIndex + "): " + str + " : length = " + manager.getProject().trackSet.getLength() + ", minUndoIndex = " + minUndoIndex + ", maxUndoIndex = " + maxUndoIndex);
    }

}

/*
 * Runs undo and redo for the main screen. Callers record edits and mark the end of each input
 * gesture, and the activity-scoped view model keeps the history. Undo and redo replay that history
 * on a background thread while a wait view shows. They then switch back to the UI thread to clear
 * the busy flag, dispose old track lines, redraw affected tracks and refresh the project, the
 * elevation chart and the buttons. While the busy flag is set, new recordings and overlapping
 * replays are blocked, and init must run before any method that updates the buttons.
 */
package com.lorriro.sketchatrack.manager.undo;

import android.widget.ImageButton;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.mapoverlays.trackline.TrackLine;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.track.trackaccessor.ClosestPoint;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.List;

public class UndoManager {

    private MainActivity activity;

    /**
     * True from the start of an undo or redo until its UI-thread follow-up runs. While it is true,
     * recordings and finishedInput calls are dropped, so edits made by the replay itself never
     * enter the history.
     */
    private boolean unOrReDoing = false;
    /**
     * Changed by disableRecord and enableRecord so callers can make edits that are not recorded.
     */
    private boolean actionRecordingEnabled = true;

    private ImageButton undoBtn;
    private ImageButton redoBtn;

    private UndoStateViewModel undoStateViewModel;

    public UndoManager(MainActivity activity) {
        this.activity = activity;
        // A ViewModelProvider scoped to the activity returns the same view model for as long as
        // the activity scope lives, so the history survives configuration changes.
        this.undoStateViewModel = new ViewModelProvider(this.activity).get(UndoStateViewModel.class);
    }

    /**
     * Finds the toolbar buttons. updateUI uses them, so discard, finishedInput, undo and redo all
     * need this to have run first.
     */
    public void init() {
        undoBtn = activity.findViewById(R.id.action_btn_undo);
        redoBtn = activity.findViewById(R.id.action_btn_redo);

        updateUI();
    }

    public void discard() {
        undoStateViewModel.discard();
        updateUI();
    }

    /**
     * Closes the current gesture so the next recordings form a new undo step. It is ignored while
     * a replay runs.
     */
    public void finishedInput() {
        if (unOrReDoing == false) {
            undoStateViewModel.finishedInput();
            updateUI();
        }
    }

    public void recordWaypointAction(MainManager.Mode mode, Waypoint waypoint, String name, String previousName, LatLng position, LatLng previousPosition) {
        // Waypoint actions carry no track data: front flags false, colours 0.
        recordAction(null, mode, /*front*/false, /*front2*/false, null, null, waypoint, null, 0, 0, name, previousName, position, previousPosition);
    }

    public void recordTrackAction(MainManager.Mode mode, Track track, String name, String previousName) {
        recordAction(null, mode, /*front*/false, /*front2*/false, track, null, null, null, 0, 0, name, previousName, null, null);
    }

    public void recordTrackAction(Node newNode, MainManager.Mode mode, boolean front, Track track, Track track2, ClosestPoint closestPoint, int color, int oldColor) {
        recordAction(newNode, mode, front, false, track, track2, null, closestPoint, color, oldColor, null, null, null, null);
    }

    public void recordTrackAction(Node newNode, MainManager.Mode mode, boolean front, boolean front2, Track track, Track track2, ClosestPoint closestPoint, int color, int oldColor) {
        recordAction(newNode, mode, front, front2, track, track2, null, closestPoint, color, oldColor, null, null, null, null);
    }

    /**
     * Dropped when recording is disabled or a replay is running; otherwise stored by the view
     * model under the current step.
     */
    public void recordAction(Node newNode, MainManager.Mode mode, boolean front, boolean front2, Track track, Track track2, Waypoint waypoint, ClosestPoint closestPoint, int color, int oldColor, String name, String previousName, LatLng position, LatLng previousPosition) {
        if (isActionRecordingEnabled() && !isUnOrReDoing())
            undoStateViewModel.recordAction(newNode, mode, front, front2, track, track2, waypoint, closestPoint, color, oldColor, name, previousName, position, previousPosition);
    }

    public boolean isUndoAvailable() {
        return undoStateViewModel.isUndoAvailable();
    }

    public boolean isRedoAvailable() {
        return undoStateViewModel.isRedoAvailable();
    }

    public boolean isUnOrReDoing() {
        return unOrReDoing;
    }

    public boolean isActionRecordingEnabled() {
        return actionRecordingEnabled;
    }

    public void undo() {
        if (!isUndoAvailable() || isUnOrReDoing())
            return;
        FirebaseCrashlytics.getInstance().log("undo");
        // Set on the UI thread before the worker starts, so a second tap stops at the check above.
        unOrReDoing = true;
        activity.showWaitView(R.string.defaultprogress, 500);
        // The history replay runs off the UI thread; all view work below is posted back to it.
        new Thread("TT.undo") {
            @Override
            public void run() {
                undoStateViewModel.undo(activity.getManager());
                activity.getManager().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The follow-up disposes track lines queued during the replay, then
                        // refreshes the project and affected polylines, and updates the buttons
                        // last so they match the new indices.
                        unOrReDoing = false;
                        undoStateViewModel.removeTrackLines(activity);
                        activity.getManager().updateUI();
                        activity.getManager().getProject().onModified();
                        updateAffectedTracks();
                        activity.getManager().updateElevationChart();
                        activity.getManager().requestElevations();
                        activity.getManager().getTrackLineManager().showEndMarker();
                        updateUI();
                        activity.hideWaitView();
                    }
                });
            }
        }.start();
    }

    public void redo() {
        if (!isRedoAvailable() || isUnOrReDoing()) {
            return;
        }
        FirebaseCrashlytics.getInstance().log("redo");
        unOrReDoing = true;
        activity.showWaitView(R.string.defaultprogress, 500);
        new Thread("TT.redo") {
            @Override
            public void run() {
                // Redo gets the activity instead of the manager; otherwise its follow-up is the
                // same as for undo.
                undoStateViewModel.redo(activity);
                activity.getManager().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        unOrReDoing = false;
                        undoStateViewModel.removeTrackLines(activity);
                        activity.getManager().updateUI();
                        activity.getManager().getProject().onModified();
                        updateAffectedTracks();
                        activity.getManager().updateElevationChart();
                        activity.getManager().requestElevations();
                        activity.getManager().getTrackLineManager().showEndMarker();
                        updateUI();
                        activity.hideWaitView();
                    }
                });
            }
        }.start();
    }

    /**
     * Redraws only the tracks the replay marked and clears each mark, so the next replay starts
     * with no tracks marked.
     */
    private void updateAffectedTracks() {
        List<Track> tracks = activity.getManager().getProject().trackSet.getTracks();
        for (int t = 0; t < tracks.size(); t++) {
            Track track = tracks.get(t);
            if (track.isAffectedByUndoRedo()) {
                track.updatePolyline(activity.getManager());
                track.setAffectedByUndoRedo(false);
            }
        }
    }

    /**
     * Queued lines are disposed on the UI thread after the next undo or redo finishes.
     */
    public void addTrackLineToRemove(TrackLine trackLine) {
        undoStateViewModel.addTrackLineToRemove(trackLine);
    }

    /**
     * Enables each button from the view model's current indices.
     */
    private void updateUI() {
        undoBtn.setEnabled(isUndoAvailable());
        redoBtn.setEnabled(isRedoAvailable());
    }

    public void disableRecord() {
        actionRecordingEnabled = false;
    }

    public void enableRecord() {
        actionRecordingEnabled = true;
    }
}

package com.lorriro.sketchatrack.manager.undo;

import android.widget.Toast;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.track.Track;

/**
 * Implement the actions of undo and redo for tracks.
 */
public class UndoTrackActions {

    // variables used to determine if the "toast" must be shown or hidden.
    private boolean forceHideToast;
    /**
     * Set by a NAME undo or redo and cleared in beginUndoRedo. endUndoRedo shows the name toast
     * only when this is set and forceHideToast is not.
     */
    private boolean changedName;

    /**
     * Carry out an undo action.
     *
     * @param mainManager current instance of main manager
     * @param undoStateViewModel view model to use to replace entities
     * @param undoAction undo action to carry out
     * @param actionAndActionNodes current action to write into
     * @return Action being written into.
     */
    protected ActionAndActionNodes undo( MainManager mainManager, UndoStateViewModel undoStateViewModel, UndoableAction undoAction, ActionAndActionNodes actionAndActionNodes) {
        // mark the tracks as affected by undo/redo
        if(undoAction.track != null) undoAction.track.setAffectedByUndoRedo(true);
        // Both tracks are flagged before the switch, so a track that a case then removes or
        // replaces is flagged too. The null checks cover modes that store only one track.
        if(undoAction.track2 != null) undoAction.track2.setAffectedByUndoRedo(true);

        // actions depend on the mode of undo/redo
        switch (undoAction.mode) {
            case FILL: {
                undoAction.track.setColor(undoAction.oldColor);
                // FILL undo restores oldColor and redo applies color, so each record must hold
                // both.
                mainManager.getActionsManager().getTrackActions().captureColor(mainManager.getProject(), undoAction.track, undoAction.oldColor);
                break;
            }
            case DRAW: {
                // The node is taken off the end it was drawn on, chosen by front, and the current
                // action counts one more removed node.
                undoAction.track.removeNode(undoAction.node, undoAction.front, mainManager);
                mainManager.getActionsManager().incrementCount(actionAndActionNodes, 1);
                break;
            }
            case DRAW_NEW: {
                // DRAW_NEW undo drops the whole track and records the deletion; redo then builds a
                // fresh Track object.
                mainManager.getProject().trackSet.removeTrack(undoAction.track, mainManager);
                mainManager.getActionsManager().getTrackActions().captureDeleteTrack(mainManager.getProject(), undoAction.track);
                break;
            }

            case MERGE: {
                // create a new track and copy the merged part of the track into it
                Track undoneTrack = new Track(mainManager.getProject().trackSet.getNextTrackId(), true, mainManager);
                // The restored track gets the next free id, is added to the set and is recorded as
                // new before any nodes or colour are written into it.
                undoneTrack.setAffectedByUndoRedo(true);
                mainManager.getProject().trackSet.getTracks().add(undoneTrack);
                mainManager.getActionsManager().getTrackActions().captureNewTrack(mainManager.getProject(), null, null, false, ActionsManager.ActionSource.INPUT, undoneTrack);

                // front selects the helper: copyFrom when false, copyTo when true, each at the
                // index of the stored node in the merged track.
                if(!undoAction.front) {
                    // indexOf returns -1 when the stored node is no longer in the merged track,
                    // and that value is passed on unchecked.
                    int nodeIndex = undoAction.track.getNodes().indexOf(undoAction.node);
                    undoneTrack.copyFrom(undoAction.track, nodeIndex, mainManager);

                    // reverse direction if necessary
                    if (!undoAction.front2) {
                        // The reversal conditions are opposite in the two branches: here when
                        // front2 is false, below when front2 is true.
                        mainManager.reverseTrackDirection(undoneTrack);
                    }
                }
                else{
                    int nodeIndex = undoAction.track.getNodes().indexOf(undoAction.node);
                    undoneTrack.copyTo(undoAction.track, nodeIndex, mainManager);

                    // reverse direction if necessary
                    if (undoAction.front2) {
                        mainManager.reverseTrackDirection(undoneTrack);
                    }
                }
                // set the old color
                undoneTrack.setColor(undoAction.oldColor);
                mainManager.getActionsManager().getTrackActions().captureColor(mainManager.getProject(), undoneTrack, undoAction.oldColor);

                // replace the merged track with the undone one
                undoStateViewModel.replaceTrack( undoAction.track2, undoneTrack, actionAndActionNodes, "undoMerge");

                break;
            }
            case SPLIT: {
                // SPLIT undo removes only the split-off track2; track itself is not changed here.
                mainManager.getProject().trackSet.removeTrack(undoAction.track2, mainManager);
                // write into the track split off
                mainManager.getActionsManager().getTrackActions().captureDeleteTrack(mainManager.getProject(), undoAction.track2);

                // Identity comparison. The active track is moved back to track so it does not
                // refer to the removed track2.
                if(mainManager.getProject().trackSet.getActiveTrack(mainManager) == undoAction.track2){
                    mainManager.getProject().trackSet.setActiveTrack(undoAction.track, mainManager);
                }
                break;
            }
            case REVERSE: {
                // Reversing is its own inverse, so undo and redo make the same call.
                mainManager.reverseTrackDirection(undoAction.track);
                break;
            }
            case DELETE: {
                // copy the deleted track to a new track
                Track undoneTrack = new Track(mainManager.getProject().trackSet.getNextTrackId(), true, mainManager);
                undoneTrack.setAffectedByUndoRedo(true);
                mainManager.getProject().trackSet.getTracks().add(undoneTrack);
                mainManager.getActionsManager().getTrackActions().captureNewTrack(mainManager.getProject(), null, null, false, ActionsManager.ActionSource.INPUT, undoneTrack);
                // Nodes are copied from index 0, the start of the deleted track.
                undoneTrack.copyFrom(undoAction.track, 0, mainManager);
                // set the old color and old name
                undoneTrack.setColor(undoAction.track.getColor().getValue());
                // Name and colour come from the deleted track object itself, not from oldText or
                // oldColor.
                undoneTrack.setName(undoAction.track.getName().getValue());
                mainManager.getActionsManager().getTrackActions().captureName(mainManager.getProject(), undoneTrack, undoAction.track.getName().getValue());
                mainManager.getActionsManager().getTrackActions().captureColor(mainManager.getProject(), undoneTrack, undoAction.track.getColor().getValue());

                // replace the track with the undone one
                undoStateViewModel.replaceTrack( undoAction.track, undoneTrack, actionAndActionNodes, "undoDelete");
                break;
            }
            case ERASE: {
                // check if the exact track still exists
                if(!mainManager.getProject().trackSet.getTracks().contains(undoAction.track)){
                    // create a new track and replace the track with it
                    Track undoneTrack = new Track(mainManager.getProject().trackSet.getNextTrackId(), true, mainManager);
                    // The exact track object is gone, so a new one is created and replaceTrack
                    // gets the old and the new object. If the track is still present, the node
                    // goes straight back into it.
                    undoneTrack.setAffectedByUndoRedo(true);
                    mainManager.getProject().trackSet.getTracks().add(undoneTrack);
                    mainManager.getActionsManager().getTrackActions().captureNewTrack(mainManager.getProject(), null, null, false, ActionsManager.ActionSource.INPUT, undoneTrack);

                    // replace the track with the undone one
                    undoStateViewModel.replaceTrack( undoAction.track, undoneTrack, actionAndActionNodes, "undoErase");

                    // start a new action for the track
                    if(actionAndActionNodes != null) {
                        // Only when an action was passed in: a new DRAW action is begun, aimed at
                        // the element of the previous action, and returned from this method so
                        // later nodes are recorded in it.
                        ActionAndActionNodes newAction = mainManager.getActionsManager().getTrackActions().beginAction(mainManager.getProject(), MainManager.Mode.DRAW, ActionsManager.ActionSource.INPUT, "undoErase");
                        mainManager.getActionsManager().setTarget(newAction, MainManager.ElementType.TRACK, actionAndActionNodes.action.elementUUID, actionAndActionNodes.action.revisionElementUUID, "undoErase");
                        actionAndActionNodes = newAction;
                    }
                }

                // Must come before addKeyNode so the node goes back onto the end it was erased
                // from.
                undoAction.track.setAddingNodesAtTheEnd(!undoAction.front);
                undoAction.track.addKeyNode(undoAction.node, undoAction.color, mainManager, actionAndActionNodes);
                // The colour goes into the action addKeyNode recorded into, which may be the one
                // begun above.
                mainManager.getActionsManager().setColor(actionAndActionNodes, undoAction.color);

                break;
            }
            case NAME: {
                undoAction.track.setName(undoAction.oldText);
                mainManager.getActionsManager().getTrackActions().captureName(mainManager.getProject(), undoAction.track, undoAction.oldText);

                changedName = true;
                break;
            }
            default: {
                break;
            }
        }

        // return the current action
        return(actionAndActionNodes);
    }

    /**
     * Carry out a redo action.
     *
     * @param mainActivity main activity
     * @param undoStateViewModel view model to use to replace entities
     * @param undoAction undo action to carry out
     * @param actionAndActionNodes current action for recording
     */
    protected void redo(MainActivity mainActivity, UndoStateViewModel undoStateViewModel, UndoableAction undoAction, ActionAndActionNodes actionAndActionNodes) {
        // mark the tracks as affected by undo/redo
        if (undoAction.track != null) undoAction.track.setAffectedByUndoRedo(true);
        if (undoAction.track2 != null) undoAction.track2.setAffectedByUndoRedo(true);

        // actions depend on the mode of undo/redo
        switch (undoAction.mode) {
            case FILL: {
                undoAction.track.setColor(undoAction.color);
                mainActivity.getManager().getActionsManager().getTrackActions().captureColor(mainActivity.getManager().getProject(), undoAction.track, undoAction.color);
                break;
            }
            case DRAW: {
                // DRAW redo mirrors ERASE undo: the colour is set on the action, the end is chosen
                // by front, then the key node is added.
                mainActivity.getManager().getActionsManager().setColor(actionAndActionNodes, undoAction.color);
                undoAction.track.setAddingNodesAtTheEnd(!undoAction.front);
                undoAction.track.addKeyNode(undoAction.node, undoAction.color, mainActivity.getManager(), actionAndActionNodes);
                break;
            }

            case DRAW_NEW: {
                // just create a new track (the old one will have been deleted)
                Track newTrack = mainActivity.getManager().getProject().trackSet.createTrack(mainActivity, true);
                // The deleted object is not revived; a new track takes its place and is recorded
                // as new only after replaceTrack.
                newTrack.setAffectedByUndoRedo(true);

                // replace the track with the new track
                undoStateViewModel.replaceTrack(undoAction.track, newTrack, actionAndActionNodes,"redoDraw_NEW");

                mainActivity.getManager().getActionsManager().getTrackActions().captureNewTrack(mainActivity.getManager().getProject(), null, null, false, ActionsManager.ActionSource.INPUT, newTrack);

                break;
            }
            case MERGE: {
                // just delete the merged track, as the first track will already be the merged track
                mainActivity.getManager().getProject().trackSet.removeTrack(undoAction.track2, mainActivity.getManager());
                // write into the track deleted
                mainActivity.getManager().getActionsManager().getTrackActions().captureDeleteTrack(mainActivity.getManager().getProject(), undoAction.track2);

                // if the deleted track is the active track then make the first track active
                if(mainActivity.getManager().getProject().trackSet.getActiveTrack(mainActivity.getManager()) == undoAction.track2){
                    // Identity comparison. This keeps the active track from referring to the
                    // removed track2.
                    mainActivity.getManager().getProject().trackSet.setActiveTrack(undoAction.track, mainActivity.getManager());
                }
                break;
            }
            case SPLIT: {
                // split the track again at the stored point
                Track removedTrack = mainActivity.getManager().getProject().trackSet.splitTrackAtClosestPoint(undoAction.closestPoint, true, mainActivity.getManager());
                // The result is used without a null check, so the stored closestPoint must still
                // split a track.
                removedTrack.setAffectedByUndoRedo(true);

                // replace the split-off track with the new one
                undoStateViewModel.replaceTrack(undoAction.track2, removedTrack, actionAndActionNodes,"redoSplit");
                break;
            }
            case REVERSE: {
                mainActivity.getManager().reverseTrackDirection(undoAction.track);
                break;
            }
            case DELETE: {
                // DELETE redo calls deleteTrack, not the removeTrack used by the other cases.
                mainActivity.getManager().getProject().trackSet.deleteTrack(undoAction.track, mainActivity.getManager());
                // write into the track deleted
                mainActivity.getManager().getActionsManager().getTrackActions().captureDeleteTrack(mainActivity.getManager().getProject(), undoAction.track);
                break;
            }
            case ERASE: {
                // redo the erase by removing the node from the track
                undoAction.track.removeNode(undoAction.node, undoAction.front, mainActivity.getManager());

                // write into the current action
                mainActivity.getManager().getActionsManager().incrementCount(actionAndActionNodes, 1);

                // if there's only one node left after removing, then remove the track
                if(undoAction.track.getNodes().size() <= 1){
                    // A track left with one node or none is removed as well.
                    mainActivity.getManager().getProject().trackSet.removeTrack(undoAction.track, mainActivity.getManager());
                }
                break;
            }
            case NAME: {
                undoAction.track.setName(undoAction.text);
                mainActivity.getManager().getActionsManager().getTrackActions().captureName(mainActivity.getManager().getProject(), undoAction.track, undoAction.text);

                changedName = true;
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Call before each batch of undo or redo steps so the toast reflects only that batch.
     */
    public void beginUndoRedo(){
        forceHideToast = false;
        changedName = false;
    }

    /**
     * The toast is shown through runOnUiThread, so this may be called off the UI thread. undo is
     * captured by the anonymous Runnable.
     */
    public void endUndoRedo(boolean undo, MainActivity mainActivity){
        if(!forceHideToast && changedName){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast;
                    if(undo){
                        toast = Toast.makeText(mainActivity, R.string.track_undo_name, Toast.LENGTH_SHORT);
                    }else{
                        toast = Toast.makeText(mainActivity, R.string.track_redo_name, Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            });
        }
    }
}

package com.lorriro.sketchatrack.manager.undo;

import android.widget.Toast;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.waypoints.Waypoint;

/**
 * Implement the undo and redo actions for waypoints.
 */
public class UndoWaypointActions {
    // variables used to determine if the "toast" must be shown or hidden.
    private boolean forceHideToast;
    private boolean changedName;
    /**
     * Set by the NAME and DESCRIPTION cases and cleared in beginUndoRedo. SYMBOL, COLOR and
     * LOCATION set no flag, so they never trigger the toast.
     */
    private boolean changedDescription;

    /**
     * Carry out an undo of a waypoint action.
     *
     * @param mainActivity main activity
     * @param undoStateViewModel view model is used to replace entities
     * @param undoAction undo action to carry out
     * @param actionAndActionNodes current action for recording
     */
    protected void undo(MainActivity mainActivity, UndoStateViewModel undoStateViewModel, UndoableAction undoAction, ActionAndActionNodes actionAndActionNodes) {
        // actions depend on the mode of undo/redo
        switch (undoAction.mode) {
            case CREATE_NEW: {
                // CREATE_NEW undo deletes the waypoint and records the deletion. forceHideToast
                // then suppresses the toast for the whole batch, even if a name or description
                // also changed in it.
                mainActivity.getManager().getProject().trackSet.getWaypointSet().removeWaypoint(undoAction.waypoint, mainActivity.getManager());
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureDeleteWaypoint(mainActivity.getManager().getProject(), undoAction.waypoint);

                // do not show a toast
                forceHideToast = true;
                break;
            }
            // The deleted object is not brought back. A new waypoint is created and recorded as
            // new, then each property is copied from the old one and recorded one by one.
            case DELETE: {
                // create a new waypoint to replace the removed one
                Waypoint undoneWaypoint = mainActivity.getManager().getProject().trackSet.getWaypointSet().createWaypoint(mainActivity, false, false);
                // write into the track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureNewWaypoint(mainActivity.getManager().getProject(), null, null, false, ActionsManager.ActionSource.INPUT, undoneWaypoint);

                // copy the values of the removed waypoint
                undoneWaypoint.setPosition(undoAction.waypoint.getPosition());
                // write into track for waypoints for undo
                mainActivity.getManager().getActionsManager().getWaypointActions().captureLocation(mainActivity.getManager().getProject(), undoneWaypoint);
                undoneWaypoint.setName(undoAction.waypoint.getName());
                // write into track for waypoints for undo
                mainActivity.getManager().getActionsManager().getWaypointActions().captureName(mainActivity.getManager().getProject(), undoneWaypoint);
                undoneWaypoint.setDescription(undoAction.waypoint.getDescription());
                // write into track for waypoints for undo
                mainActivity.getManager().getActionsManager().getWaypointActions().captureDescription(mainActivity.getManager().getProject(), undoneWaypoint);
                // Appearance holds the symbol as first and the colour as second.
                undoneWaypoint.setSymbol(undoAction.waypoint.getAppearance().getValue().first);
                // write into track for waypoints for undo
                mainActivity.getManager().getActionsManager().getWaypointActions().captureSymbol(mainActivity.getManager().getProject(), undoneWaypoint, undoAction.waypoint.getAppearance().getValue().first);
                undoneWaypoint.setColor(undoAction.waypoint.getAppearance().getValue().second);
                // write into track for waypoints for undo
                mainActivity.getManager().getActionsManager().getWaypointActions().captureColor(mainActivity.getManager().getProject(), undoneWaypoint, undoAction.waypoint.getAppearance().getValue().second);

                // replace the removed waypoint with the current waypoint
                undoStateViewModel.replaceWaypoint(undoAction.waypoint, undoneWaypoint, "undoDELETE_waypoint");

                // do not show a toast
                forceHideToast = true;
                break;
            }
            case NAME: {
                undoAction.waypoint.setName(undoAction.oldText);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureName(mainActivity.getManager().getProject(), undoAction.waypoint);

                changedName = true;
                break;
            }
            case DESCRIPTION: {
                undoAction.waypoint.setDescription(undoAction.oldText);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureDescription(mainActivity.getManager().getProject(), undoAction.waypoint);

                changedDescription = true;
                break;
            }
            case SYMBOL: {
                // Symbol and colour values travel in oldText and text, like names do.
                undoAction.waypoint.setSymbol(undoAction.oldText);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureSymbol(mainActivity.getManager().getProject(), undoAction.waypoint, undoAction.oldText);
                break;
            }
            case COLOR: {
                undoAction.waypoint.setColor(undoAction.oldText);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureColor(mainActivity.getManager().getProject(), undoAction.waypoint, undoAction.oldText);
                break;
            }
            case LOCATION: {
                // Without a stored old position the undo leaves the location as it is and records
                // nothing; the redo below has no such check.
                if (undoAction.oldPosition != null) {
                    undoAction.waypoint.setPosition(undoAction.oldPosition);
                    // write into track for waypoints
                    mainActivity.getManager().getActionsManager().getWaypointActions().captureLocation(mainActivity.getManager().getProject(), undoAction.waypoint);
                }
                break;
            }
            default:{
                break;
            }
        }
    }

    /**
     * Carry out a redo of a waypoint action.
     *
     * @param mainActivity main activity
     * @param undoStateViewModel view model used to replace entities
     * @param undoAction undo action to carry out
     * @param actionAndActionNodes current action for recording
     */
    protected void redo(MainActivity mainActivity, UndoStateViewModel undoStateViewModel, UndoableAction undoAction, ActionAndActionNodes actionAndActionNodes) {
        // actions depend on the mode of undo/redo
        switch (undoAction.mode) {
            // Only a blank waypoint is created here; no properties are copied from the stored one.
            // replaceWaypoint runs before captureNewWaypoint, the reverse of the order in DELETE
            // undo.
            case CREATE_NEW: {
                // create a new waypoint
                Waypoint newWaypoint = mainActivity.getManager().getProject().trackSet.getWaypointSet().createWaypoint(mainActivity, false, false);

                // replace the old waypoint with the new waypoint
                undoStateViewModel.replaceWaypoint(undoAction.waypoint, newWaypoint, "redoCREATE_NEW_waypoint");
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureNewWaypoint(mainActivity.getManager().getProject(), null, null, false, ActionsManager.ActionSource.INPUT, newWaypoint);

                // do not show a toast
                forceHideToast = true;
                break;
            }
            case DELETE: {
                // delete the waypoint
                mainActivity.getManager().getProject().trackSet.getWaypointSet().removeWaypoint(undoAction.waypoint, mainActivity.getManager());
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureDeleteWaypoint(mainActivity.getManager().getProject(), undoAction.waypoint);

                // do not show a toast
                forceHideToast = true;
                break;
            }
            case NAME: {
                undoAction.waypoint.setName(undoAction.text);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureName(mainActivity.getManager().getProject(), undoAction.waypoint);

                changedName = true;
                break;
            }
            case DESCRIPTION: {
                undoAction.waypoint.setDescription(undoAction.text);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureDescription(mainActivity.getManager().getProject(), undoAction.waypoint);

                changedDescription = true;
                break;
            }
            case SYMBOL: {
                undoAction.waypoint.setSymbol(undoAction.text);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureSymbol(mainActivity.getManager().getProject(), undoAction.waypoint, undoAction.text);
                break;
            }
            case COLOR: {
                undoAction.waypoint.setColor(undoAction.text);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureColor(mainActivity.getManager().getProject(), undoAction.waypoint, undoAction.text);
                break;
            }
            case LOCATION: {
                // position is applied without a null check.
                undoAction.waypoint.setPosition(undoAction.position);
                // write into track for waypoints
                mainActivity.getManager().getActionsManager().getWaypointActions().captureLocation(mainActivity.getManager().getProject(), undoAction.waypoint);
                break;
            }
            default:{
                break;
            }
        }
    }


    /**
     * Call before each batch so flags from an earlier batch neither show nor hide its toast.
     */
    public void beginUndoRedo(){
        forceHideToast = false;
        changedName = false;
        changedDescription = false;
    }

    /**
     * A toast appears only for name or description changes, and only when no create or delete ran
     * in the same batch.
     */
    public void endUndoRedo(boolean undo, MainActivity mainActivity){
        if(!forceHideToast && (changedName || changedDescription)){
            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast;
                    if(undo){
                        toast = Toast.makeText(mainActivity, R.string.waypoint_undo, Toast.LENGTH_SHORT);
                    }else{
                        toast = Toast.makeText(mainActivity, R.string.waypoint_redo, Toast.LENGTH_SHORT);
                    }
                    toast.show();
                }
            });
        }
    }
}

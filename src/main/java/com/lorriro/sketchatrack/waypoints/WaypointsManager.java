/*
 * Handles user actions on waypoints: adding one at the user's location, dragging to move, create
 * or delete, and saving edits. Each change goes to the project's waypoint set, is captured through
 * the waypoint actions, recorded with the undo manager, and ends with finishedInput and the
 * project's onModified. Drag state is shared by startDragWaypoint, dragWaypoint and
 * endDragWaypoint, which must run in that order: the waypoint, whether this drag created it, and
 * where it began. The user location is kept in the activity-scoped view model.
 */
package com.lorriro.sketchatrack.waypoints;

import android.location.Location;
import android.util.Pair;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.manager.mapoverlays.waypoint.SymIcon.WaypointMarkerSymIconManager;
import com.lorriro.sketchatrack.ui.WaypointsUI;
import com.lorriro.sketchatrack.utils.MapUtils;
import com.lorriro.sketchatrack.utils.Utils;

public class WaypointsManager {

    private MainActivity activity;

    private WaypointsStateViewModel waypointsStateViewModel;

    private WaypointsUI waypointsUI;

    /**
     * Milliseconds to wait for a first location fix before showing the no-location dialog.
     */
    private final long WAIT_FOR_LOCATION_TIME = 5000;

    /**
     * Drag state, set in startDragWaypoint and cleared at the end of endDragWaypoint.
     */
    private boolean draggingNew;
    private LatLng draggingStartPosition;
    private Waypoint draggingWaypoint = null;

    public WaypointsManager(MainActivity activity) {
        this.activity = activity;
        //Create View Model
        waypointsStateViewModel = new ViewModelProvider(activity).get(WaypointsStateViewModel.class);

        waypointsUI = new WaypointsUI(activity);
    }

    public void setUserLocation(Location location) {
        waypointsStateViewModel.setUserLocation(location);
    }

    /**
     * Adds at once when a location is known; otherwise waits for one on a background thread first.
     */
    public void attemptAddWaypointAtUserLocation(boolean photo) {
        if (waypointsStateViewModel.getUserLocation() == null) {
            attemptAddWaypointAtUserLocationNoLocationAvailable(photo);
        } else {
            attemptAddWaypointAtUserLocationWithLocationAvailable(photo);
        }
    }

    /**
     * A touch on an existing marker drags that waypoint; anywhere else, a new waypoint is created
     * at the touch point and flagged as new.
     */
    public void startDragWaypoint(LatLng latLng) {
        this.draggingNew = false;

        //drag the touched waypoint; if none was touched -> create new waypoint
        draggingWaypoint = this.activity.getManager().getWaypointMarkerManager().getTouchedWaypoint(latLng);

        if (draggingWaypoint == null) {
            draggingWaypoint = activity.getManager().getProject().trackSet.getWaypointSet().createWaypoint(this.activity,true, true);
            draggingWaypoint.setPosition(latLng);
            draggingNew = true;
        }

        // Start point, used as the previous location for undo and restored before a delete is
        // captured.
        draggingStartPosition = new LatLng(draggingWaypoint.getPosition().latitude, draggingWaypoint.getPosition().longitude);

        this.activity.getUIController().getMainUIViewModel().setDraggingDeletable(true);



    }

    /**
     * Flips the over-delete-area flag only when it changes, so observers get one update per
     * crossing rather than one per move.
     */
    public void dragWaypoint(LatLng latLng) {
        if (draggingWaypoint!=null) {
            if (isPositionInDeleteArea(latLng)) {
                if (!activity.getUIController().getMainUIViewModel().isDraggingDeletableOverDeleteArea().getValue()) {
                    activity.getUIController().getMainUIViewModel().setDraggingDeletableOverDeleteArea(true);
                }
            } else {
                if (activity.getUIController().getMainUIViewModel().isDraggingDeletableOverDeleteArea().getValue()) {
                    activity.getUIController().getMainUIViewModel().setDraggingDeletableOverDeleteArea(false);
                }
            }

            draggingWaypoint.setPosition(latLng);
        }
    }

    public void endDragWaypoint(LatLng latLng) {
        this.activity.getUIController().getMainUIViewModel().setDraggingDeletable(false);
        this.activity.getUIController().getMainUIViewModel().setDraggingDeletableOverDeleteArea(false);

        // Dropped above the screen top: delete. New and dropped on the map: open the editor.
        // Existing: record the move, with the start point as the undo's previous location.
        if (draggingWaypoint != null  && isPositionInDeleteArea(latLng)) {
            deleteWaypoint(draggingWaypoint, draggingStartPosition);
        } else if (draggingWaypoint != null && draggingNew) {
            //start editing
            showEditDialog(draggingWaypoint, true);
        } else if (draggingWaypoint!=null && !draggingNew) {
            //existing waypoint moved -> capture location change

            this.activity.getManager().getActionsManager().getWaypointActions().captureLocation(this.activity.getManager().getProject(), draggingWaypoint);
            this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.LOCATION, draggingWaypoint,null,null,new LatLng(draggingWaypoint.getPosition().latitude, draggingWaypoint.getPosition().longitude), draggingStartPosition);
            this.activity.getManager().getUndoManager().finishedInput();
            this.activity.getManager().getProject().onModified();

        }

        // Reset only after the branches because deleteWaypoint reads draggingNew.
        draggingNew = false;

        draggingWaypoint = null;

    }

    public void deleteWaypoint(Waypoint waypoint) {
        deleteWaypoint(waypoint,null);
    }

    /**
     * Removes the waypoint and its marker. A waypoint created by the current drag was never
     * captured, so it is dropped without an undo record; otherwise its start position is put back
     * first, so the captured delete and its undo hold where it stood before the drag.
     */
    private void deleteWaypoint(Waypoint waypoint, LatLng finalStartPositionLatLng) {
        this.activity.getManager().getProject().trackSet.getWaypointSet().removeWaypoint(waypoint, this.activity.getManager());

        if (!draggingNew) {
            if (finalStartPositionLatLng != null)
                waypoint.setPosition(finalStartPositionLatLng);

            this.activity.getManager().getActionsManager().getWaypointActions().captureDeleteWaypoint(this.activity.getManager().getProject(), waypoint);
            this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.DELETE, waypoint, null, null, null, null);
            this.activity.getManager().getUndoManager().finishedInput();
            this.activity.getManager().getProject().onModified();
        }
    }


    /**
     * The delete area is everything above the map's top edge, where the returned screen y is below
     * 0.
     */
    private boolean isPositionInDeleteArea(LatLng latLng) {
        //when out of screen top, we are in "delete wp" area
        return MapUtils.getScreenCoordinatesForLatLng(latLng,activity.getManager().getMapboxMap(), activity.getManager().getGoogleMap()).y < 0;
    }


    public void showEditDialog(Waypoint waypoint, boolean addingNew) {
        this.activity.showWaitView(R.string.defaultprogress);
        waypointsUI.showEditDialog(waypoint, addingNew);
    }

    private void startAddPhotoWaypointFlow(LatLng position) {
        Utils.log(Utils.LOG_TAG_SPECIAL,"startAddPictureWaypointFlow at: "+position.latitude+", "+position.longitude);
    }

    /**
     * Polls the view model without sleeping for up to WAIT_FOR_LOCATION_TIME, logging once per
     * whole second elapsed (0s, 1s, up to 4s). It then returns to the UI thread to hide the wait
     * view and either add the waypoint or show the no-location dialog. The location is checked
     * again there, so a fix that arrives just after the loop still counts.
     */
    private void attemptAddWaypointAtUserLocationNoLocationAvailable(final boolean addWithPicture) {
        this.activity.showWaitView(R.string.defaultprogress);
        Thread t = new Thread("TT.attemptAddWaypointAtUserLocationNoLocationAvailable") {
            public void run() {
                long startTime = System.currentTimeMillis();
                int time = -1;
                while (System.currentTimeMillis() < startTime + WAIT_FOR_LOCATION_TIME && waypointsStateViewModel.getUserLocation() == null) {
                    int newTime = (int)((System.currentTimeMillis()-startTime)/1000);
                    if (newTime!=time) {
                        Utils.log(Utils.LOG_TAG,"wait for location: "+newTime+"s");
                    }
                    time = newTime;
                }

                activity.runOnUiThread( new Runnable() {
                    public void run() {
                        activity.hideWaitView();
                        if (waypointsStateViewModel.getUserLocation() != null) {
                            attemptAddWaypointAtUserLocationWithLocationAvailable(addWithPicture);
                        }
                        else {
                            waypointsUI.showNoLocationDialog();
                        }

                    }
                });
            }
        };
        t.start();
    }

    private void attemptAddWaypointAtUserLocationWithLocationAvailable(boolean addWithPicture) {
        Location userLocation = waypointsStateViewModel.getUserLocation();
        LatLng latLng = new LatLng(userLocation.getLatitude(), userLocation.getLongitude());
        // Created with the last-used appearance and placed at the fix; the photo path gets only
        // the position, while the other path opens the editor for a new waypoint.
        Waypoint wp = activity.getManager().getProject().trackSet.getWaypointSet().createWaypoint(this.activity, true, true);
        wp.setPosition(latLng);

        if (addWithPicture) {
            startAddPhotoWaypointFlow(latLng);
        } else {
            showEditDialog(wp, true);
        }
    }

    /**
     * Removes a waypoint whose creation was abandoned; nothing is captured or recorded for undo.
     */
    public void cancelWaypointCreation(Waypoint waypoint) {
        this.activity.getManager().getProject().trackSet.getWaypointSet().removeWaypoint(waypoint, this.activity.getManager());
    }

    /**
     * Records the creation and the initial location as two separate undo actions, then stores the
     * appearance pair, first as symbol and second as color, as the last used.
     */
    public void finalizeWaypointCreation(Waypoint waypoint) {
        this.activity.getManager().getActionsManager().getWaypointActions().captureNewWaypoint(this.activity.getManager().getProject(), null, null, false, ActionsManager.ActionSource.INPUT, waypoint);
        this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.CREATE_NEW, waypoint,null,null,null,null);

        this.activity.getManager().getActionsManager().getWaypointActions().captureLocation(this.activity.getManager().getProject(), waypoint);
        this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.LOCATION, waypoint,null,null,new LatLng(waypoint.getPosition().latitude, waypoint.getPosition().longitude),null);

        //set this as last used
        Pair<String,String> appearance = waypoint.getAppearance().getValue();
        WaypointMarkerSymIconManager.getInstance().setLastUsedSymbol(this.activity, appearance.first, appearance.second);
    }

    /**
     * Compares each field with its value from before editing and captures and records only the
     * changed ones; addingNew counts as modified even when no field changed. onModified and
     * finishedInput run once at the end, and only when something counted as updated.
     */
    public void saveWaypointModifications(Waypoint waypoint, String initialName, String initialDescription, String initialSymbol, String initialColor, boolean addingNew) {
        boolean isUpdated = addingNew; //a new waypoint counts as modified; set to true if any of the fields was updated

        // A change from null to "" is not an update, but clearing "Home" to "" is; the description
        // check below follows the same rule.
        if (!waypoint.getName().equals(initialName) && (!waypoint.getName().equals("") || initialName != null) ) { //also treat delete as update!
            this.activity.getManager().getActionsManager().getWaypointActions().captureName(this.activity.getManager().getProject(), waypoint);
            this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.NAME, waypoint,waypoint.getName(),initialName,null,null);
            isUpdated = true;
        }

        if (!waypoint.getDescription().equals(initialDescription) && (!waypoint.getDescription().equals("") || initialDescription != null)) {
            this.activity.getManager().getActionsManager().getWaypointActions().captureDescription(this.activity.getManager().getProject(), waypoint);
            this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.DESCRIPTION, waypoint,waypoint.getDescription(),initialDescription,null,null);
            isUpdated = true;
        }

        // The symbol is compared only when set, whereas the color check below also counts a change
        // to or from null.
        if (waypoint.getAppearance().getValue().first != null &&
                !waypoint.getAppearance().getValue().first.equals(initialSymbol)) {

            this.activity.getManager().getActionsManager().getWaypointActions().captureSymbol(this.activity.getManager().getProject(), waypoint, waypoint.getAppearance().getValue().first);
            this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.SYMBOL, waypoint,waypoint.getAppearance().getValue().first,initialSymbol,null,null);
            isUpdated = true;

        }

        if ((waypoint.getAppearance().getValue().second == null && initialColor != null)
                || (waypoint.getAppearance().getValue().second != null && !waypoint.getAppearance().getValue().second.equals(initialColor))) {
            this.activity.getManager().getActionsManager().getWaypointActions().captureColor(this.activity.getManager().getProject(), waypoint, waypoint.getAppearance().getValue().second);
            this.activity.getManager().getUndoManager().recordWaypointAction(MainManager.Mode.COLOR, waypoint,waypoint.getAppearance().getValue().second,initialColor,null,null);
            isUpdated = true;

        }

        if (isUpdated) {
            this.activity.getManager().getProject().onModified();
            this.activity.getManager().getUndoManager().finishedInput();
        }

    }
}

/*
 * Records user and remote edits as stored actions and replays them onto a project. A capture
 * starts with beginAction, which takes the next value of a shared sort counter and builds an
 * unsaved ActionAndActionNodes. The setters then fill in its target, color, text, count or closest
 * point, and endAction or endActionSync writes it to the database. The sort counter is seeded once
 * from the largest stored sort and is also advanced for actions arriving from Parse, so local and
 * remote actions get one rising order. applyActions replays stored actions through TrackActions or
 * WaypointActions with undo recording switched off, and the last two methods set processed or
 * stored flags on actions and then run a cleanup.
 */
package com.lorriro.sketchatrack.manager.actions;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.ActionClosestPoint;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelations;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectAction;
import com.lorriro.sketchatrack.manager.Manager;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ActionsManager {

    /**
     * Global ordering counter; each new action increments it before use, so with a stored maximum
     * of 10 the next action gets 11.
     */
    private int sort = 0;
    /**
     * True from beginAction until endAction, endActionSync or cancelAction clears it.
     */
    private boolean running = false;

    private AppDatabase database;

    private TrackActions trackActions;
    private WaypointActions waypointActions;
    private Context context;


    public TrackActions getTrackActions() {
        return trackActions;
    }
    public WaypointActions getWaypointActions() {
        return waypointActions;
    }


    public enum ActionSource {
        LOCAL_STORAGE, // A new Action coming from the parse server via the local storage (sqlite)
        CLOUD_STORAGE, // A new Action coming from the parse cloud
        INPUT, // An Action created by user input different to draw (make visible, make invisible)
        RECORD // An Action triggered by user record input
    }


    public ActionsManager(Context context) {
        this.context = context;
        database = AppDatabase.getDatabase(context);
        trackActions = new TrackActions(this);
        waypointActions = new WaypointActions(this);

        // Find the largest sort in the database
        final LiveData<Integer> getMaxSortLiveData = database.actionAndActionsNodesDao().getMaxSort();

        // observeForever needs no lifecycle owner, and removing the observer inside onChanged
        // makes this a one-time read; until it fires, sort stays 0.
        getMaxSortLiveData.observeForever(new Observer<Integer>() {
            @Override
            public void onChanged(Integer sortInput) {
                getMaxSortLiveData.removeObserver(this);
                sort = sortInput;
            }
        });
    }


    /**
     * Each Parse object gets the next sort in list order, e.g. with sort at 10 three objects get
     * 11, 12 and 13. The two revision lists are filled in step, so index i of the UUID list
     * matches index i of the version list when the revision elements are updated after the actions
     * are inserted.
     */
    public void addActionsFromParse(Project project, List<ParseObjectAction> parseObjects) {
        List<String> revisionElementUUID = new ArrayList<>();
        List<Integer> revisionElementVersion = new ArrayList<>();
        List<ActionAndActionNodes> actionsAndActionNodes = new ArrayList<>();

        for (int i = 0; i < parseObjects.size(); i++) {
            sort++; // In global scope
            ParseObjectAction parseObjectAction = parseObjects.get(i);
            ActionAndActionNodes actionAndActionNodes = new ActionAndActionNodes();
            actionAndActionNodes.initWithParseObject(project, parseObjectAction, sort);
            revisionElementUUID.add(parseObjectAction.getRevisionElementUUID());
            revisionElementVersion.add(parseObjectAction.getRevisionElementRevision());
            actionsAndActionNodes.add(actionAndActionNodes);
        }
        database.actionAndActionsNodesDao().insertSync(actionsAndActionNodes);
        database.revisionElementDao().updateOrInsertByUUIDsSync(revisionElementUUID, project, revisionElementVersion);
    }

    /**
     * Builds the action in memory only; nothing is stored until endAction or endActionSync. The
     * Crashlytics log line leaves a breadcrumb naming the calling function and mode.
     */
    protected ActionAndActionNodes beginAction(Project project, MainManager.Mode mode, ActionSource actionSource, String function) {
        running=true;
        sort++; // In global scope

        ActionAndActionNodes actionAndActionNodes = new ActionAndActionNodes();
        actionAndActionNodes.init(project, mode, sort, actionSource);

        FirebaseCrashlytics.getInstance().log("ActionsManager.beginAction " + function + ", " + mode);

        return actionAndActionNodes;
    }

    /**
     * A null action makes this and the other guarded setters no-ops, so callers can pass along an
     * action that was never begun.
     */
    public void setTarget(ActionAndActionNodes actionAndActionNodes, MainManager.ElementType elementType, String elementUUID, String revisionElementUUID, String function) {
        if (actionAndActionNodes == null) {
            return;
        }

        FirebaseCrashlytics.getInstance().log("ActionsManager.setTarget " + function + ", " + elementType + ", " + elementUUID + ", " + revisionElementUUID);

        actionAndActionNodes.action.elementType = elementType;
        actionAndActionNodes.action.elementUUID = elementUUID;
        actionAndActionNodes.action.revisionElementUUID = revisionElementUUID;
    }

    /**
     * Unlike the other setters this has no null check, so the action must not be null; ERASE
     * replay uses the count as the number of nodes to remove.
     */
    public void incrementCount(ActionAndActionNodes actionAndActionNodes, int increment) {
        actionAndActionNodes.action.count += increment;
    }

    public void setCount(ActionAndActionNodes actionAndActionNodes, int count) {
        actionAndActionNodes.action.count = count;
    }

    /**
     * The point and its time are wrapped in a new ActionClosestPoint that replaces any earlier one
     * on the action.
     */
    public void setClosestPoint(ActionAndActionNodes actionAndActionNodes, LatLng closestPoint, float closestPointTime) {
        if (actionAndActionNodes == null) {
            return;
        }

        ActionClosestPoint actionClosestPoint = new ActionClosestPoint();
        actionClosestPoint.init(closestPoint, closestPointTime);

        actionAndActionNodes.action.actionClosestPoint = actionClosestPoint;
    }

    public void setColor(ActionAndActionNodes actionAndActionNodes, int color) {
        if (actionAndActionNodes == null) {
            return;
        }

        actionAndActionNodes.action.color = color;
    }

    public void setText(ActionAndActionNodes actionAndActionNodes, String text) {
        if (actionAndActionNodes == null) {
            return;
        }

        actionAndActionNodes.action.text = text;
    }

    public void endAction(ActionAndActionNodes actionAndActionNodes, String function) {
        if (actionAndActionNodes == null) {
            return;
        }

        // An action whose projectId is -1 is dropped without being stored; only the running flag
        // is cleared.
        if (actionAndActionNodes.action.projectId==-1) {
            running=false;
            return;
        }

        FirebaseCrashlytics.getInstance().log("ActionsManager.endAction " + function + ", " + actionAndActionNodes.action.mode);

        database.actionAndActionsNodesDao().insert(actionAndActionNodes);

        running=false;
    }

    /**
     * Skips the projectId check and the Crashlytics log of endAction and uses the DAO's insertSync
     * instead of insert.
     */
    public void endActionSync(ActionAndActionNodes actionAndActionNodes) {
        if (actionAndActionNodes == null) {
            return;
        }

        database.actionAndActionsNodesDao().insertSync(actionAndActionNodes);

        running=false;
    }

    public void cancelAction() {
        Utils.log("ActionsManager", "cancel Action");
        running=false;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Undo recording is off while replaying, so replayed changes are not recorded as new undo
     * steps. Actions apply in list order, and element types other than TRACK and WAYPOINT are
     * passed over. The UI is updated once after the whole list.
     */
    public void applyActions(Project project, List<ActionAndActionNodes> actions, MainActivity mainActivity) {
        mainActivity.getManager().getUndoManager().disableRecord();

        for (int i=0;i<actions.size();i++) {
            ActionAndActionNodes actionAndActionNodes = actions.get(i);
            Action action = actionAndActionNodes.action;

            switch (action.elementType) {
                case TRACK:
                    trackActions.applyAction(actionAndActionNodes, mainActivity, project);
                    break;
                case WAYPOINT:
                    waypointActions.applyAction(actionAndActionNodes, mainActivity, project);
                    break;
            }
        }

        mainActivity.getManager().updateUI();
        mainActivity.getManager().getUndoManager().enableRecord();
    }

    /**
     * Loads the project synchronously and marks each returned action storedToLocal. The update and
     * the cleanup run only when at least one action is returned, and the cleanup runs after the
     * update.
     */
    public void setAllProcessedLocalActionsStoredLocal(Project project, Manager manager) {
        ProjectAndRelations projectAndRelations = manager.getStateViewModel().getProjectAndRelationsByIdSync(project.id);

        if (projectAndRelations != null) {
            List<ActionAndActionNodes> actions = projectAndRelations.getActions(context, null, false,true, false);

            if (actions.size()>0) {
                List<Action> actionsUpdate = new ArrayList<>();

                for (int i=0;i<actions.size();i++) {
                    ActionAndActionNodes actionAndActionNodes = actions.get(i);
                    Action action = actionAndActionNodes.action;
                    action.storedToLocal = true;
                    actionsUpdate.add(action);
                }

                manager.getStateViewModel().updateActionsSync(actionsUpdate);
                manager.getStateViewModel().cleanupActionsSync();
            }
        }
    }

    /**
     * Marks the project's locally processed actions as processed local
     */
    public void setAllActionsProcessedLocal(Project project) {
        // Reads the project with its relations from the DAO by id; a missing project leaves
        // everything unchanged.
        ProjectAndRelations projectAndRelations = database.projectAndRelationsDao().get(project.id);
        if (projectAndRelations != null) {
            setActionsProcessedLocal(projectAndRelations.getActionsProcessedLocal(context, false, false));
        }
    }


    /**
     * An empty list makes no database call. Otherwise each action is flagged processedLocal, all
     * of them are written in one update, and the cleanup runs only after the flags are written.
     */
    public void setActionsProcessedLocal(List<ActionAndActionNodes> actionsAndActionNodes) {
        if (actionsAndActionNodes.size()>0) {
            List<Action> actions = new ArrayList<>();
            String actionsUpdateString = "";
            for (int i=0;i<actionsAndActionNodes.size();i++) {
                ActionAndActionNodes actionAndActionNodes = actionsAndActionNodes.get(i);
                Action action = actionAndActionNodes.action;
                action.processedLocal = true;
                actionsUpdateString += action.id + " ";
                actions.add(action);
            }
            database.actionAndActionsNodesDao().updateActions(actions);
            database.actionAndActionsNodesDao().cleanupSync();
        }
    }
}

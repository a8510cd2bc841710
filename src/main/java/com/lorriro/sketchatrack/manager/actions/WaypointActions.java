/*
 * Records waypoint edits as undoable actions through ActionsManager and replays stored actions
 * onto a project. Each capture method follows the same order: begin an action, attach its payload
 * (text, a position node or nothing), set the target waypoint and revision id, then end it.
 * Creation and deletion store the waypoint's whole revision-id map as a JSON string, while field
 * edits store only the one revision id for that field. applyAction reverses this by switching on
 * the stored mode to create, update or delete the matching waypoint.
 */
package com.lorriro.sketchatrack.manager.actions;

import com.google.android.gms.maps.model.LatLng;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.ActionNode;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.utils.Utils;
import com.lorriro.sketchatrack.waypoints.Waypoint;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WaypointActions {
    /**
     * Owns the begin, set and end steps of every action; each method here only decides what to
     * record.
     */
    private ActionsManager actionsManager;

    public WaypointActions(ActionsManager actionsManager) {
        this.actionsManager = actionsManager;
    }

    /**
     * Pass-through so every capture method opens its action the same way; the log tag travels with
     * each step for tracing.
     */
    public ActionAndActionNodes beginAction(Project project, MainManager.Mode mode, ActionsManager.ActionSource actionSource, String logInfo) {
        return actionsManager.beginAction(project, mode, actionSource, logInfo);
    }

    /**
     * When elementUUID is null the ids come from the waypoint, or, with no waypoint, a fresh UUID
     * and a newly initialised revision map. A caller passing a non-null elementUUID must also pass
     * a non-null map, since the map is iterated below.
     */
    public ActionAndActionNodes captureNewWaypoint(Project project, String elementUUID, Map<String, String> revisionElementsUUID, boolean sync, ActionsManager.ActionSource actionSource, Waypoint waypoint) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.CREATE_NEW, actionSource, "captureNewWaypoint");
        if (elementUUID == null) {
            if (waypoint != null) {
                elementUUID = waypoint.getUUID();
                revisionElementsUUID = waypoint.getRevisionElementUUIDs();
            } else {
                elementUUID = Utils.createUUID();
                revisionElementsUUID = new HashMap<>();
                Waypoint.initRevisionElementUUIDs(revisionElementsUUID);
            }
        }
        MainManager.ElementType elementType = MainManager.ElementType.WAYPOINT;
        // Flattens the revision map into one JSON string, so a map {a→x, b→y} is stored as
        // {"a":"x","b":"y"}.
        JSONObject revisionElementJSON = new JSONObject();
        for (String key : revisionElementsUUID.keySet()) {
            try {
                revisionElementJSON.put(key, revisionElementsUUID.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String revisionElementUUID = revisionElementJSON.toString();
        actionsManager.setTarget(actionAndActionNodes, elementType, elementUUID, revisionElementUUID, "captureNewWaypoint");
        // sync selects endActionSync; otherwise the action ends through endAction with the log
        // tag, as the other capture methods do.
        if (sync) {
            actionsManager.endActionSync(actionAndActionNodes);
        } else {
            actionsManager.endAction(actionAndActionNodes, "captureNewWaypoint");
        }
        // Returned so the caller can keep a handle on the recorded action.
        return actionAndActionNodes;
    }

    public void captureDeleteWaypoint(Project project, Waypoint waypoint) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.DELETE, ActionsManager.ActionSource.INPUT, "captureDeleteWaypoint");
        // Deletion records the waypoint's full revision map in the same JSON form as creation.
        Map<String, String> revisionElementsUUID = waypoint.getRevisionElementUUIDs();
        JSONObject revisionElementJSON = new JSONObject();
        for (String key : revisionElementsUUID.keySet()) {
            try {
                revisionElementJSON.put(key, revisionElementsUUID.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String revisionElementUUID = revisionElementJSON.toString();
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.WAYPOINT, waypoint.getUUID(), revisionElementUUID, "captureDeleteWaypoint");
        actionsManager.endAction(actionAndActionNodes, "captureDeleteWaypoint");
    }

    public void captureName(Project project, Waypoint waypoint) {
        // Each field edit targets only that field's revision id, looked up from the waypoint's map
        // under the field's key.
        captureText(project, waypoint, waypoint.getName(), MainManager.Mode.NAME, waypoint.getRevisionElementUUIDs().get(Waypoint.REVISION_ELEMENT_NAME), "captureName");
    }

    public void captureDescription(Project project, Waypoint waypoint) {
        captureText(project, waypoint, waypoint.getDescription(), MainManager.Mode.DESCRIPTION, waypoint.getRevisionElementUUIDs().get(Waypoint.REVISION_ELEMENT_DESCRIPTION), "captureDescription");
    }

    public void captureSymbol(Project project, Waypoint waypoint, String symbol) {
        captureText(project, waypoint, symbol, MainManager.Mode.SYMBOL, waypoint.getRevisionElementUUIDs().get(Waypoint.REVISION_ELEMENT_SYMBOL), "captureSymbol");
    }

    public void captureColor(Project project, Waypoint waypoint, String color) {
        captureText(project, waypoint, color, MainManager.Mode.COLOR, waypoint.getRevisionElementUUIDs().get(Waypoint.REVISION_ELEMENT_COLOR), "captureColor");
    }

    /**
     * Shared by name, description, symbol and colour: the text is attached before the target is
     * set and the action is ended, so the action is complete when endAction runs.
     */
    private void captureText(Project project, Waypoint waypoint, String text, MainManager.Mode mode, String revisionElementUUID, String logInfo) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, mode, ActionsManager.ActionSource.INPUT, logInfo);
        actionsManager.setText(actionAndActionNodes, text);
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.WAYPOINT, waypoint.getUUID(), revisionElementUUID, logInfo);
        actionsManager.endAction(actionAndActionNodes, logInfo);
    }

    public void captureLocation(Project project, Waypoint waypoint) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.LOCATION, ActionsManager.ActionSource.INPUT, "captureLocation");
        // A single node carries the latitude and longitude; applyAction reads only the first node
        // when replaying.
        ActionNode actionNode = new ActionNode();
        actionNode.init(0, waypoint.getPosition().latitude, waypoint.getPosition().longitude, null);
        actionAndActionNodes.nodes.add(actionNode);
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.WAYPOINT, waypoint.getUUID(), waypoint.getRevisionElementUUIDs().get(Waypoint.REVISION_ELEMENT_LOCATION), "captureLocation");
        actionsManager.endAction(actionAndActionNodes, "captureLocation");
    }

    /**
     * Replays one stored action. Every mode except CREATE_NEW looks the waypoint up by its UUID
     * and does nothing if none is found.
     */
    public void applyAction(ActionAndActionNodes actionAndActionNodes, MainActivity activity, Project project) {
        Waypoint waypoint;
        Action action = actionAndActionNodes.action;
        switch (action.mode) {
            case CREATE_NEW:
                try {
                    // The new waypoint receives the recorded UUID so later actions that target
                    // that UUID find it. If the JSON fails to parse, the waypoint still exists
                    // with its UUID set but its revision map is not replaced.
                    waypoint = project.trackSet.getWaypointSet().createWaypoint(activity, false, false);
                    waypoint.setUUID(action.elementUUID);
                    // Parses the string built in captureNewWaypoint back into a key-to-id map.
                    JSONObject jsonObject = new JSONObject(action.revisionElementUUID);
                    Iterator<String> iterator = jsonObject.keys();
                    Map<String, String> keyValues = new HashMap<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        keyValues.put(key, jsonObject.getString(key));
                    }
                    waypoint.setRevisionElementUUIDs(keyValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case LOCATION:
                waypoint = project.trackSet.getWaypointByUUID(action.elementUUID);
                if (waypoint != null) {
                    List<ActionNode> actionNodes = actionAndActionNodes.nodes;
                    // An action with no nodes leaves the position unchanged.
                    if (actionNodes.size() == 0) {
                        break;
                    }
                    waypoint.setPosition(new LatLng(actionNodes.get(0).latitude, actionNodes.get(0).longitude));
                }
                break;
            case NAME:
                waypoint = project.trackSet.getWaypointByUUID(action.elementUUID);
                if (waypoint != null) {
                    waypoint.setName(action.text);
                }
                break;
            case DESCRIPTION:
                waypoint = project.trackSet.getWaypointByUUID(action.elementUUID);
                if (waypoint != null) {
                    waypoint.setDescription(action.text);
                }
                break;
            case COLOR:
                waypoint = project.trackSet.getWaypointByUUID(action.elementUUID);
                if (waypoint != null) {
                    waypoint.setColor(action.text);
                }
                break;
            case SYMBOL:
                waypoint = project.trackSet.getWaypointByUUID(action.elementUUID);
                if (waypoint != null) {
                    waypoint.setSymbol(action.text);
                }
                break;
            case DELETE:
                waypoint = project.trackSet.getWaypointByUUID(action.elementUUID);
                // Nothing to delete if the waypoint is already gone.
                if (waypoint == null) {
                    break;
                }
                // The removal runs on the project parameter used for the lookup.
                project.trackSet.getWaypointSet().removeWaypoint(waypoint, activity.getManager());
                break;
        }
    }
}

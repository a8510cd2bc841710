/*
 * Captures track edits as actions and replays stored actions onto a project's tracks. Each capture
 * method opens an action through beginAction, names the target track UUID and revision element,
 * may add color, text, count or nodes, and closes the action through ActionsManager. Depending on
 * the mode, the revision element field holds either one UUID or a JSON object of key to UUID.
 * applyAction reads it back the same way: CREATE_NEW parses the JSON, while DRAW and ERASE compare
 * it with the track's start and end UUIDs to choose which end to work on. Replay finds the track
 * by UUID and does nothing when no track matches, except CREATE_NEW, which makes one.
 */
package com.lorriro.sketchatrack.manager.actions;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.ActionNode;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrackActions {

    private ActionsManager actionsManager;
    /**
     * Position given to the next node added by addNode; one counter serves all actions built
     * through this instance, and beginning any action restarts it at 0.
     */
    private int nodeSort = 0;

    protected TrackActions(ActionsManager actionsManager) {
        this.actionsManager = actionsManager;
    }

    /**
     * Resets node numbering before delegating, so the first node of every action gets sort 0.
     */
    public ActionAndActionNodes beginAction(Project project, MainManager.Mode mode, ActionsManager.ActionSource actionSource, String function) {
        nodeSort = 0;
        return actionsManager.beginAction(project, mode, actionSource, function);
    }

    /**
     * If trackUUID is given, the given map is used as it is and must not be null. If trackUUID is
     * null, the UUIDs come from the captured track, or a fresh UUID and a freshly initialized map
     * are made. The map is stored as a JSON string that CREATE_NEW replay parses back. With sync
     * true, endActionSync is used, which skips endAction's projectId check. The action is returned
     * even though it has already been ended.
     */
    public ActionAndActionNodes captureNewTrack(Project project, String trackUUID, Map<String, String> revisionElementUUID, boolean sync, ActionsManager.ActionSource actionSource, Track track) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.CREATE_NEW,actionSource, "captureNewTrack");

        if (trackUUID==null) {
            if (track!=null) {
                // Set all Revision element UUID from track that is captures
                trackUUID = track.getUUID();
                revisionElementUUID = track.getRevisionElementUUIDs();
            } else {
                // Set new random UUID
                trackUUID = Utils.createUUID();
                revisionElementUUID = new HashMap<>();
                Track.initRevisionElementUUIDs(revisionElementUUID);
            }
        }

        // Capture UUIDs as JSONObject
        JSONObject revisionElementUUIDJsonObject = new JSONObject();
        for (String key : revisionElementUUID.keySet()) {
            // A key that fails to serialize is printed and left out, and the remaining keys are
            // still captured.
            try {revisionElementUUIDJsonObject.put(key, revisionElementUUID.get(key));} catch (JSONException e) {e.printStackTrace();}
        }

        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, trackUUID, revisionElementUUIDJsonObject.toString(),"captureNewTrack");
        if (sync) {
            actionsManager.endActionSync(actionAndActionNodes);
        } else {
            actionsManager.endAction(actionAndActionNodes, "captureNewTrack");
        }
        return actionAndActionNodes;
    }


    /**
     * Targets only the track's color revision element; FILL replay applies the stored color.
     */
    public void captureColor(Project project, Track track, int color) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.FILL, ActionsManager.ActionSource.INPUT, "captureColor");
        actionsManager.setColor(actionAndActionNodes, color);
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, track.getUUID(), track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_COLOR), "captureColor");
        actionsManager.endAction(actionAndActionNodes, "captureColor");
    }


    /**
     * Recording changes are stored through endActionSync rather than endAction; the same holds for
     * deactivation below.
     */
    public void captureActivateRecording(Project project, String trackUUID, String revisionElementUUID) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.ACTIVATE_RECORDING, ActionsManager.ActionSource.RECORD, "captureActivateRecording");
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, trackUUID, revisionElementUUID, "captureActivateRecording");
        actionsManager.endActionSync(actionAndActionNodes);
    }


    public void captureDeactivateRecording(Project project, String trackUUID, String revisionElementUUID) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.DEACTIVATE_RECORDING, ActionsManager.ActionSource.RECORD, "captureDeactivateRecording");
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, trackUUID, revisionElementUUID, "captureDeactivateRecording");
        actionsManager.endActionSync(actionAndActionNodes);
    }


    /**
     * Both end UUIDs are stored because reversing touches both ends of the track, though REVERSE
     * replay itself reads only the track UUID.
     */
    public void captureReverseTrackDirection(Project project, Track track) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.REVERSE, ActionsManager.ActionSource.INPUT, "captureReverseTrackDirection");

        JSONObject revisionElements = new JSONObject();
        try {
            revisionElements.put(Track.REVISION_ELEMENT_START, track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_START));
            revisionElements.put(Track.REVISION_ELEMENT_END, track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END));
        } catch (JSONException e) {e.printStackTrace();}

        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, track.getUUID(), revisionElements.toString(), "captureReverseTrackDirection");
        actionsManager.endAction(actionAndActionNodes, "captureReverseTrackDirection");
    }


    /**
     * Stores every revision element UUID of the track as JSON, like a new-track capture.
     */
    public void captureDeleteTrack(Project project, Track track) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, MainManager.Mode.DELETE, ActionsManager.ActionSource.INPUT, "captureDeleteTrack");

        Map<String, String> revisionElementUUIDs = track.getRevisionElementUUIDs();

        JSONObject revisionElements = new JSONObject();
        for (String key : revisionElementUUIDs.keySet()) {
            try {
                revisionElements.put(key, revisionElementUUIDs.get(key));
            } catch (JSONException e) {e.printStackTrace();}
        }

        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, track.getUUID(), revisionElements.toString(), "captureDeleteTrack");
        actionsManager.endAction(actionAndActionNodes, "captureDeleteTrack");
    }


    /**
     * Same path as any text capture, in NAME mode against the track's name revision element.
     */
    public void captureName(Project project, Track track, String text) {
        captureText(project, track, text, MainManager.Mode.NAME, track.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_NAME), "captureName");
    }


    /**
     * Shared by text-style captures: text, target and end are applied to one INPUT action under
     * the caller's mode and function name.
     */
    private void captureText(Project project, Track track, String text, MainManager.Mode mode, String revisionElementUUID, String function) {
        ActionAndActionNodes actionAndActionNodes = beginAction(project, mode, ActionsManager.ActionSource.INPUT, function);
        actionsManager.setText(actionAndActionNodes, text);
        actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, track.getUUID(), revisionElementUUID, function);
        actionsManager.endAction(actionAndActionNodes, function);
    }


    /**
     * Called once per erased node with the current erase action, which must not be null. The first
     * call sets the target. A later call on another track or another end closes the current action
     * and starts a new ERASE action, which is registered as the manager's current input action.
     * Example: erasing 3 nodes from the end of a track and then 2 from its start gives one action
     * with count 3 and another with count 2. Callers must keep the returned action, because it may
     * be the new one.
     */
    public ActionAndActionNodes captureEraseEnds(MainManager manager, ActionAndActionNodes actionAndActionNodes, Track track, boolean end) {

        String revisionElementUUID = track.getRevisionElementUUIDs().get(end ? Track.REVISION_ELEMENT_END : Track.REVISION_ELEMENT_START);

        if (actionAndActionNodes.action.elementUUID==null) {
            actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, track.getUUID(), revisionElementUUID, "captureEraseEnds");
        } else {
            // Once elementUUID is set, revisionElementUUID is compared too, so it is expected to
            // be set along with it.
            if(!actionAndActionNodes.action.elementUUID.equals(track.getUUID()) || !actionAndActionNodes.action.revisionElementUUID.equals(revisionElementUUID)) { // Current status of the erase action doesnt match
                actionsManager.endAction(actionAndActionNodes, "captureEraseEnds"); // End current erase action
                actionAndActionNodes = beginAction(manager.getProject(), MainManager.Mode.ERASE, ActionsManager.ActionSource.INPUT, "captureEraseEnds"); // Begin new erase action
                actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, track.getUUID(), revisionElementUUID, "captureEraseEnds");
                manager.setCurrentInputAction(actionAndActionNodes);
            }
        }

        actionsManager.incrementCount(actionAndActionNodes, 1);

        return actionAndActionNodes;
    }


    /**
     * Copies latitude, longitude and time into a new ActionNode; nodeSort rises after each add, so
     * nodes of one action are numbered 0, 1, 2 in the order added. A null action adds nothing.
     */
    public void addNode(ActionAndActionNodes actionAndActionNodes, Node node) {
        if (actionAndActionNodes == null) {
            return;
        }

        ActionNode actionNode = new ActionNode();
        actionNode.init(nodeSort, node.getLatitude(), node.getLongitude(), node.getTime());
        actionAndActionNodes.nodes.add(actionNode);
        nodeSort++;
    }


    public void applyAction(ActionAndActionNodes actionAndActionNodes, MainActivity activity, Project project) {
        Action action = actionAndActionNodes.action;

        switch (action.mode)  {
            case CREATE_NEW:
                try {
                    // The new track takes the recorded UUID so later DRAW, ERASE and other actions
                    // can find it by UUID. If the JSON fails to parse, the track is already
                    // created and keeps that UUID, but its revision element map is not replaced.
                    Track track = project.trackSet.createTrack(activity, false);

                    track.setUUID(action.elementUUID);

                    JSONObject revisionElementUUIDJsonObject = new JSONObject(action.revisionElementUUID);
                    Iterator<String> keys = revisionElementUUIDJsonObject.keys();
                    Map<String, String> revisionElementUUID = new HashMap<>();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        String value = revisionElementUUIDJsonObject.getString(key);
                        revisionElementUUID.put(key, value);
                    }

                    track.setRevisionElementUUIDs(revisionElementUUID);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAW:
                Track trackDraw = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackDraw == null) {
                    break;
                }
                // A match with the start UUID makes nodes go in at the front, a match with the end
                // UUID at the back; with no match nothing is drawn.
                if (trackDraw.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_START).equals(action.revisionElementUUID)) {
                    trackDraw.setAddingNodesAtTheEnd(false);
                } else if (trackDraw.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END).equals(action.revisionElementUUID)) {
                    trackDraw.setAddingNodesAtTheEnd(true);
                } else {
                    Utils.log("Debug", "************* ERROR... there is something wrong with revisionElements!");
                    break;
                }
                List<ActionNode> actionNodes = actionAndActionNodes.nodes;

                for (int j = 0; j < actionNodes.size(); j++) {
                    // Every node is drawn in the action's color with its recorded time, and the
                    // polyline is rebuilt once after the loop.
                    trackDraw.addKeyNodeWithAntimeridianCrossingCheck(actionNodes.get(j).getLatLng(), activity.getManager(), action.color, actionNodes.get(j).time, null);
                }
                trackDraw.updatePolyline(activity.getManager());
                break;
            case ERASE:
                Track trackErase = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackErase == null) {
                    break;
                }
                if (trackErase.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_START).equals(action.revisionElementUUID)) {
                    // A start erase removes index 0 count times; an end erase removes the last
                    // index each time, e.g. count 2 on a 5-node track removes index 4 and then
                    // index 3. The polyline is rebuilt even when neither end matches.
                    for (int j = 0; j < action.count; j++) {
                        trackErase.removeNode(0, true, activity.getManager());
                    }
                } else if (trackErase.getRevisionElementUUIDs().get(Track.REVISION_ELEMENT_END).equals(action.revisionElementUUID)) {
                    for (int j = 0; j < action.count; j++) {
                        trackErase.removeNode(trackErase.getNodes().size() - 1, false, activity.getManager());
                    }
                } else {
                    Utils.log(Utils.LOG_TAG_SPECIAL,"************* ERROR... there is something wrong with revisionElements!");
                }
                trackErase.updatePolyline(activity.getManager());
                break;
            case FILL:
                Track trackFill = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackFill == null) {
                    break;
                }
                // FILL only sets the stored color on the track.
                trackFill.setColor(action.color);
                break;
            case REVERSE:
                Track trackReverse = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackReverse == null) {
                    break;
                }
                // The stored start and end UUIDs are not read here; the direction is simply
                // flipped.
                trackReverse.reverseDirection(activity.getManager());
                break;
            case DELETE:
                Track trackDelete = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackDelete == null) {
                    break;
                }
                // The track is removed through the track set, with the manager passed along.
                project.trackSet.deleteTrack(trackDelete, activity.getManager());
                break;
            case ACTIVATE_RECORDING:
                Track trackActivateRecording = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackActivateRecording == null) {
                    break;
                }
                // Recording activation and deactivation only switch the track's recording flag.
                trackActivateRecording.setRecordingActive(true);
                break;
            case DEACTIVATE_RECORDING:
                Track trackDeactivateRecording = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackDeactivateRecording == null) {
                    break;
                }
                trackDeactivateRecording.setRecordingActive(false);
                break;
            case NAME:
                Track trackName = project.trackSet.getTrackByUUID(action.elementUUID);
                if (trackName == null) {
                    break;
                }
                // Only the stored text is applied as the track's name.
                trackName.setName(action.text);
                break;
        }
    }
}

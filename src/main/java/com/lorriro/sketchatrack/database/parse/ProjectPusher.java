/*
 * Uploads a local project and its not-yet-pushed actions to Parse with blocking calls, then
 * records the result in the local database. A project not yet in the cloud first has its local
 * actions deleted and rebuilt from its GPX track-set file, with one draw action per track. Each
 * push reloads and sorts the project's actions, then saves their nodes and closest points, then
 * the actions, then the project that lists them. A new project also gets an owner link for the
 * current user. Only after these saves are the actions marked pushed and the cloud id and revision
 * stored locally.
 */
package com.lorriro.sketchatrack.database.parse;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.lorriro.sketchatrack.Configuration;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Action;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.entities.ProjectAndRelations;
import com.lorriro.sketchatrack.database.entities.RevisionElement;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectAction;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectClosestPoint;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectNode;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectProject;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectProjectUser;
import com.lorriro.sketchatrack.gpx.GPXManager;
import com.lorriro.sketchatrack.gpx.extensions.TrkDisplayColorExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkRevisionElementsUUIDExtensionParser;
import com.lorriro.sketchatrack.gpx.extensions.TrkUUIDExtensionParser;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.track.Node;
import com.lorriro.sketchatrack.track.Track;
import com.lorriro.sketchatrack.utils.Colors;
import com.lorriro.sketchatrack.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eltalio.gpx.beans.GPX;
import org.eltalio.gpx.beans.GPXTrack;
import org.eltalio.gpx.beans.GPXWaypoint;

public class ProjectPusher {

    public void push(Context context, AppDatabase database, ActionsManager actionsManager, final Project project) throws ParseException {
        Utils.log(Utils.LOG_TAG, "push project: " + project.name + ", parseId = " + project.parseId);

        // A project not yet in the cloud is treated as an insert, and its history is rebuilt from
        // the GPX file before the push.
        boolean insert = !project.isInCloud();

        String userId = ParseManager.getCurrentUserId();
        // The owner id is set in memory here and written to the database only when the push
        // finishes, in saveProjectAndActionsLocally. It is null when no user is logged in.
        project.parseUser = userId;

        if (insert){
            // Existing local actions are deleted first, so the generated actions are not added
            // alongside older ones.
            database.deleteAllActionsOfProjectSync(project);
            generateInitialActions(context, actionsManager, project);
            fetchActions(context, database, project);
        }else{
            fetchActions(context, database, project);
        }
    }

    /**
     * Reads the project's track-set GPX file from app storage and replays each track as a captured
     * track plus one finished draw action holding its key nodes. A file the GPX manager returns
     * null for, or one without tracks, yields no actions.
     */
    private void generateInitialActions(Context context, ActionsManager actionsManager, final Project project){
        GPXManager gpxManager = new GPXManager(null);
        File trackSetFile = new File(context.getFilesDir(), project.trackSetFilename);
        GPX gpx = gpxManager.getGPXFromFile(trackSetFile, null);
        if  (gpx != null){
            List tracks = gpx.getTracks();
            if (tracks != null){
                Utils.log("Debug", "create initial actions");
                for (Iterator i = tracks.iterator(); i.hasNext(); ){
                    GPXTrack gpxTrack = (GPXTrack) i.next();

                    // Only the first segment is turned into nodes further down. The track
                    // therefore needs at least one segment, and later segments are ignored.
                    ArrayList<ArrayList<GPXWaypoint>> segments = gpxTrack.getTrackSegments();

                    // Tracks default to the configured line color. A display-color extension
                    // replaces it only when its string maps to a known color.
                    Integer trackColor = Configuration.TRACK_LINE_COLOR;

                    Object colorString = gpxTrack.getExtensionData(TrkDisplayColorExtensionParser.ID);
                    if (colorString != null){
                        Integer determinedTrackColor = Colors.getInstance().getColorFromString((String) colorString);
                        if (determinedTrackColor != null){
                            trackColor = determinedTrackColor;
                        }
                    }

                    String trackId = (String)gpxTrack.getExtensionData(TrkUUIDExtensionParser.ID);
                    Map<String, String> elementIds = (Map) gpxTrack.getExtensionData(TrkRevisionElementsUUIDExtensionParser.ID);
                    if (elementIds == null)
                        elementIds = Track.initRevisionElementUUIDs(new HashMap<>());

                    // The capture and the draw action's target use the same track id and element
                    // ids, which ties the action to this track.
                    actionsManager.getTrackActions().captureNewTrack(project, trackId, elementIds, true, ActionsManager.ActionSource.LOCAL_STORAGE, null);
                    // begin
                    ActionAndActionNodes actionAndActionNodes = actionsManager.getTrackActions().beginAction(project, MainManager.Mode.DRAW, ActionsManager.ActionSource.LOCAL_STORAGE, "generateInitialActions");
                    // set color
                    actionsManager.setColor(actionAndActionNodes, trackColor);

                    // The draw action targets the track's end revision element, using the ids read
                    // from the file, or made above where the file has none.
                    actionsManager.setTarget(actionAndActionNodes, MainManager.ElementType.TRACK, trackId, elementIds.get(Track.REVISION_ELEMENT_END), "generateInitialActions");

                    //get first segment
                    ArrayList<GPXWaypoint> waypoints = segments.get(0);
                    //if waypoint has keynode

                    for (int i1=0; i1 < waypoints.size(); i1++){
                        GPXWaypoint waypoint = waypoints.get(i1);
                        // A waypoint counts as a key node unless its flag is explicitly false. A
                        // null flag adds the point, so a file without key-node data keeps every
                        // point.
                        if (waypoint.getKeyNode() != null ? waypoint.getKeyNode() : true){
                            LatLng nodeLatLng = new LatLng(waypoint.getLatitude(), waypoint.getLongitude());
                            String nodeTime = waypoint.getTime();
                            actionsManager.getTrackActions().addNode(actionAndActionNodes, new Node(nodeLatLng, null, -32768, true, nodeTime));

                        }//endif keynode
                    }//end foreach
                    //finish action
                    actionsManager.endActionSync(actionAndActionNodes);
                }//endforeach
            }//track != null
        }
    }

    /**
     * Reloads the project with its relations from the database instead of using the caller's copy,
     * so actions just generated by generateInitialActions are included. It then sorts them into
     * their natural order before pushing.
     */
    private void fetchActions(Context context, AppDatabase database, final Project project) throws ParseException {
        ProjectAndRelations projectAndRelations = database.projectAndRelationsDao().get(project.id);
        Utils.log("Debug", "fetch Actions: projectAndRelations.elements.size() = " + projectAndRelations.elements.size());

        Collections.sort(projectAndRelations.actions);

        pushActions(context, database, project, projectAndRelations.actions);
    }

    /**
     * Works in two passes over the same filter, the actions not yet pushed. This keeps the
     * per-action node and closest-point lists lined up by position with the actions built in the
     * second pass. Example: with actions A (pushed), B and C, index 0 holds B's objects and index
     * 1 holds C's.
     */
    private void pushActions(Context context, AppDatabase database, final Project project, final List<ActionAndActionNodes> actions) throws ParseException{
        Utils.log("Debug", "push actions, count = " + actions.size());

        List<List<ParseObjectNode>> actionParseNodesList = new ArrayList<>();
        List<ParseObjectClosestPoint> closestPointsList = new ArrayList<>();

        List<ParseObject> allObjects = new ArrayList<>();
        for (int i=0; i < actions.size(); i++){
            ActionAndActionNodes actionAndActionNodes = actions.get(i);
            if (!actionAndActionNodes.action.pushedToCloud){

                List<ParseObjectNode> parseNodes = new ArrayList<>();
                for (int i1 = 0; i1 < actionAndActionNodes.nodes.size(); i1++) {
                    ParseObjectNode pobject = new ParseObjectNode();
                    pobject.init(actionAndActionNodes.nodes.get(i1));
                    parseNodes.add(pobject);
                    allObjects.add(pobject);
                }
                ParseObjectClosestPoint parseClosestPoint = null;
                if (actionAndActionNodes.action.actionClosestPoint != null){
                    parseClosestPoint = new ParseObjectClosestPoint();
                    parseClosestPoint.init(actionAndActionNodes.action.actionClosestPoint);
                    allObjects.add(parseClosestPoint);
                }
                // A null entry is added when the action has no closest point, which keeps this
                // list aligned with the node list.
                closestPointsList.add(parseClosestPoint);
                actionParseNodesList.add(parseNodes);
            }
        }

        // Nodes and closest points are saved in one batch before the actions that reference them.
        // A failure throws here, so every action stays unpushed locally.
        ParseObject.saveAll(allObjects);

        List<ParseObjectAction> parseActions = new ArrayList<>();
        List<Action> newPushedActions = new ArrayList<>();
        int index = 0;
        for (int i=0; i < actions.size(); i++) {
            ActionAndActionNodes actionAndActionNodes = actions.get(i);
            if (!actionAndActionNodes.action.pushedToCloud) {
                RevisionElement re = database.revisionElementDao().getByUUIDSync(actionAndActionNodes.action.revisionElementUUID);
                // The action's revision comes from its revision element, or is 0 when no element
                // with that UUID is stored.
                int revision = re != null ? re.revision : 0;
                ParseObjectAction parseAction = new ParseObjectAction();
                parseAction.init(context, ParseManager.getCurrentUser(), actionAndActionNodes, revision, actionParseNodesList.get(index), closestPointsList.get(index));
                parseActions.add(parseAction);
                newPushedActions.add(actionAndActionNodes.action);
                // index advances only for pending actions, matching the order in which the first
                // pass filled the lists.
                index++;
            }
        }

        // The actions are saved before pushProject, so the project built next refers to action
        // objects that already exist on the server.
        ParseObject.saveAll(parseActions);

        pushProject(database, project, parseActions, newPushedActions);
    }

    /**
     * Creates a new cloud project for an insert, and otherwise fetches the existing one by its
     * stored parseId with a blocking get that throws on failure. After the save, the server's
     * object id and revision are copied onto the local project. Only an insert also gets an owner
     * link.
     */
    private void pushProject(AppDatabase database, final Project project, final List<ParseObjectAction> parseActions, final List<Action> newPushedActions) throws ParseException{

        boolean insert = !project.isInCloud();

        ParseObjectProject parseProject;
        if (insert){
            parseProject = new ParseObjectProject();
        }else{
            ParseQuery<ParseObjectProject> query = ParseQuery.getQuery("Project");
            parseProject = query.get(project.parseId);
        }
        parseProject.init(project, parseActions);

        parseProject.save();

        project.parseId = parseProject.getObjectId();
        project.revision = parseProject.getRevision();
        Utils.log("Debug", "saved Project: " + project.parseId + ", revision = " + project.revision);

        if (insert){
            pushInitialProjectOwner(database, parseProject, project, newPushedActions);
        }else{
            saveProjectAndActionsLocally(database, project, newPushedActions);
        }
    }

    /**
     * Links the new cloud project to the current user through a project-user object, saved before
     * anything is written locally. A failure here therefore leaves the local row without its
     * parseId and its actions unpushed.
     */
    private void pushInitialProjectOwner(AppDatabase database, ParseObjectProject parseProject, final Project project, final List<Action> newPushedActions) throws ParseException{
        ParseObjectProjectUser parseProjectUser = new ParseObjectProjectUser();
        parseProjectUser.init(parseProject, ParseManager.getCurrentUser(), true, true);

        parseProjectUser.save();

        saveProjectAndActionsLocally(database, project, newPushedActions);
    }

    /**
     * Marks each pushed action and writes the actions, then writes the project with the parseId,
     * revision and owner id set during the push.
     */
    private void saveProjectAndActionsLocally(AppDatabase database, final Project project, List<Action> newPushedActions){
        for (int i=0; i < newPushedActions.size(); i++){
            newPushedActions.get(i).pushedToCloud = true;
        }
        database.actionAndActionsNodesDao().updateActions(newPushedActions);
        database.projectDao().update(project);

        updateRevisionElementRevisions(database, project, newPushedActions);

        Utils.log("Debug", "everything pushed and saved");
    }

    /**
     * Pairs each pushed action's revision element UUID with the project's new revision in two
     * parallel lists of equal length. A UUID shared by several actions appears once per action.
     * Example: two actions on element X after a save at revision 5 give ids [X, X] and revisions
     * [5, 5].
     */
    private void updateRevisionElementRevisions(AppDatabase database, Project project, List<Action> newPushedActions){
        List<String> ids = new ArrayList<>();
        List<Integer> revisions = new ArrayList<>();
        for (int i=0; i < newPushedActions.size(); i++){
            ids.add(newPushedActions.get(i).revisionElementUUID);
            revisions.add(project.revision);
        }

        database.revisionElementDao().updateOrInsertByUUIDsSync(ids, project, revisions);
    }
}

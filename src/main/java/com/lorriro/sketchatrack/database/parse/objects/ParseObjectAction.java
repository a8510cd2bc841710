/*
 * Maps one recorded drawing action to the server class "Action" and reads it back. init copies
 * fields from an ActionAndActionNodes entity and links the already built node objects through the
 * "nodes" relation. It turns mode and element type into strings through the converter classes, and
 * the getters reverse those conversions. getNodes fetches the linked nodes ordered by their sort
 * field. init has to run before the object is saved, because it is the only place these fields are
 * written.
 */
package com.lorriro.sketchatrack.database.parse.objects;

import android.content.Context;

import com.parse.ParseClassName;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.parse.ParseUser;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.database.converter.ElementTypeConverters;
import com.lorriro.sketchatrack.database.converter.ModeConverters;
import com.lorriro.sketchatrack.database.entities.ActionAndActionNodes;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

@ParseClassName("Action")
public class ParseObjectAction extends ParseObject {

    public ParseObjectAction() {
        // empty constructor demanded by Parse
    }

    /**
     * parseObjectClosestPoint may be null, and then no closestPoint key is written.
     * parseObjectNodesToAdd must not be null; an empty list leaves the relation with no members.
     */
    public void init(Context context, ParseUser parseUser, ActionAndActionNodes actionAndActionNodes, int revRevision, List<ParseObjectNode> parseObjectNodesToAdd, ParseObjectClosestPoint parseObjectClosestPoint) {
        put("user", parseUser);
        put("deviceUUID", Utils.getDeviceUUID(context));

        put("revisionElementRevision", revRevision);
        // Stored as text, so getMode must use ModeConverters.modeFromString to read the same value
        // back; the same pairing holds for elementType and ElementTypeConverters.
        put("mode", ModeConverters.stringFromMode(actionAndActionNodes.action.mode));
        put("elementType", ElementTypeConverters.stringFromElementType(actionAndActionNodes.action.elementType));
        put("elementUUID", actionAndActionNodes.action.elementUUID);
        put("revisionElementUUID", actionAndActionNodes.action.revisionElementUUID);

        if (parseObjectClosestPoint != null) {
            put("closestPoint", parseObjectClosestPoint);
        }
        put("color", actionAndActionNodes.action.color);
        put("sort", actionAndActionNodes.action.sort);

        ParseRelation<ParseObjectNode> parseObjectNodesRelation = getRelation("nodes");
        for (int i = 0; i < parseObjectNodesToAdd.size(); i++) {
            parseObjectNodesRelation.add(parseObjectNodesToAdd.get(i));
        }

    }

    public int getRevisionElementRevision() {
        return getInt("revisionElementRevision");
    }

    public MainManager.Mode getMode() { return ModeConverters.modeFromString(getString("mode"));}

    public MainManager.ElementType getElementType() {
        return ElementTypeConverters.elementTypeFromString(getString("elementType"));
    }

    public String getElementUUID() {
        return getString("elementUUID");
    }

    public String getRevisionElementUUID() {
        return getString("revisionElementUUID");
    }

    /**
     * The cast assumes the closestPoint key holds a ParseObjectClosestPoint, which is the only
     * type init writes there.
     */
    public ParseObjectClosestPoint getClosestPoint() {
        return (ParseObjectClosestPoint) get("closestPoint");
    }

    public int getColor() {
        return getInt("color");
    }

    public List<ParseObjectNode> getNodes() {

        // ascending order by "sort"
        ParseRelation<ParseObjectNode> relation = getRelation("nodes");
        ParseQuery<ParseObjectNode> query = relation.getQuery();
        query.setLimit(1000); // otherwise, the limit is set by default to 100 by Parse
        query.addAscendingOrder("sort");

        try {
            // find runs the query synchronously on the calling thread. On a ParseException the
            // trace is printed and null is returned, so callers must handle null as well as a
            // list. Because of the limit above, at most 1000 nodes come back.
            return query.find();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

}

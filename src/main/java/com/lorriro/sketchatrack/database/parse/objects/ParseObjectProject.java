/*
 * Stores a project's name, revision, public flag and two timestamps in the server class "Project",
 * and links its actions through the "actions" relation. init writes everything from a Project
 * entity plus the already built ParseObjectAction list, and the getters read the scalar fields
 * back.
 */
package com.lorriro.sketchatrack.database.parse.objects;

import com.parse.ParseClassName;
import com.parse.ParseObject;
import com.parse.ParseRelation;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

@ParseClassName("Project")
public class ParseObjectProject extends ParseObject {

    public ParseObjectProject () {
        // empty constructor demanded by Parse
    }

    public void init(Project project, List<ParseObjectAction> parseObjectActionsToAdd) {
        put("name", project.name);
        put("revision", project.revision);
        put("public", project.isPublic);
        put("createdTimestamp", project.createdTimestamp);
        put("lastModifiedTimestamp", project.lastModifiedTimestamp);

        Utils.log("Debug", "initial ParseObjectProject.revision: " + project.revision);

        // Each action is added in list order. An empty list leaves the relation with no members,
        // and a null list throws when size is called.
        ParseRelation<ParseObjectAction> parseObjectActionsRelation = getRelation("actions");
        for (int i = 0; i < parseObjectActionsToAdd.size(); i++) {

            parseObjectActionsRelation.add(parseObjectActionsToAdd.get(i));

        }

    }

    public String getName() {
        return getString("name");
    }

    public int getRevision() {
        return getInt("revision");
    }

    /**
     * Reads the flag that init writes under "public" from project.isPublic.
     */
    public boolean getPublic() {
        return getBoolean("public");
    }

    public long getCreatedTimestamp() {
        return getLong("createdTimestamp");
    }

    public long getLastModifiedTimestamp() {
        return getLong("lastModifiedTimestamp");
    }

}

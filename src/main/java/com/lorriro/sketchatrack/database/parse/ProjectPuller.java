/*
 * Downloads the actions linked to a cloud project through its "actions" relation and hands them to
 * the actions manager, which adds them to the given local project.
 */
package com.lorriro.sketchatrack.database.parse;

import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseRelation;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectAction;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectProject;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

public class ProjectPuller {

    public void pull(ActionsManager actionsManager, Project project, ParseObjectProject parseObjectProject) throws ParseException {
        // A null cloud object makes the pull return without querying, which is what callers get
        // when they pass none.
        if (parseObjectProject == null){
            return;
        }

        ParseRelation<ParseObjectAction> relation = parseObjectProject.getRelation("actions");
        ParseQuery<ParseObjectAction> query = relation.getQuery();
        // A negative limit removes the query's default cap on results, so every linked action is
        // returned.
        query.setLimit(-1);
        // Actions of lower revision element revisions come first, and ties are ordered by their
        // sort value.
        query.addAscendingOrder("revisionElementRevision");
        query.addAscendingOrder("sort");
        // find blocks until the server answers and throws ParseException on failure, so callers
        // run this off the main thread.
        List<ParseObjectAction> actions =  query.find();
        Utils.log(Utils.LOG_TAG, "actions size: " + actions.size());
        for (int i=0; i < actions.size(); i++){
            if (actions.get(i).getNodes() != null){
                Utils.log(Utils.LOG_TAG, "nodes size: " + actions.get(i).getNodes().size());
            }else{
                Utils.log(Utils.LOG_TAG, "nodes null");
            }
        }
        actionsManager.addActionsFromParse(project, actions);
    }
}

/*
 * Runs project sync as an IntentService, so each start request is handled in turn on a worker
 * thread where the blocking Parse calls can run. An intent names one local project by id, or -1
 * for all of the current user's projects, plus a mode of pull, push or both. For all projects it
 * syncs each local one. In the pull modes it then inserts and pulls the user's cloud projects not
 * stored locally, and pushes local projects lacking an owner or cloud id. Action cleanup ends
 * every request.
 */
package com.lorriro.sketchatrack.database.parse;

import android.app.IntentService;
import android.content.Intent;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectProject;
import com.lorriro.sketchatrack.database.parse.objects.ParseObjectProjectUser;
import com.lorriro.sketchatrack.manager.actions.ActionsManager;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProjectSynchronizeService extends IntentService {

    public enum SyncMode {
        PULL,
        PUSH,
        PULL_AND_PUSH
    }

    private AppDatabase database;
    private ActionsManager actionsManager;
    private ProjectPusher projectPusher;
    private ProjectPuller projectPuller;

    public ProjectSynchronizeService(){
        super("ProjectSynchronizerService");
        database = AppDatabase.getDatabase(this);
        actionsManager = new ActionsManager(this);
        projectPusher = new ProjectPusher();
        projectPuller = new ProjectPuller();
    }

    public ProjectSynchronizeService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Utils.log("Debug", "ProjectSynchronizer service started");

        // -1 is the default and the value ParseManager sends for a full sync. Any id of 0 or more
        // selects that one row.
        int projectId = intent.getIntExtra("projectId", -1);
        SyncMode syncMode = (SyncMode)intent.getSerializableExtra("syncMode");
        Utils.log(Utils.LOG_TAG, "syncMode = " + syncMode);

        if (projectId > -1) {
            Project project = database.projectDao().getSync(projectId);
            // With no cloud object passed, the pull step returns at once, so only the push step of
            // a push mode does work here.
            syncProject(project, null, syncMode);
        }else{
            Utils.log(Utils.LOG_TAG, "sync all projects");

            String userId = ParseManager.getCurrentUserId();
            List<Project> projects = database.projectDao().getAllForParseUserSync(userId);

            List<String> existingProjectParseIds = new ArrayList<>();
            for (int i=0; i < projects.size(); i++){
                Project project = projects.get(i);
                // parseId is null for projects never pushed, and those entries are dropped when
                // the pointer list is built below.
                existingProjectParseIds.add(project.parseId);

                syncProject(project, null, syncMode);
            }

            if (syncMode == SyncMode.PULL || syncMode == SyncMode.PULL_AND_PUSH) {
                Utils.log(Utils.LOG_TAG, "existing projects count: " + existingProjectParseIds.size());

                // Finds the current user's project links whose project is not among the local
                // ones. The project is included so its fields load with the link.
                ParseQuery<ParseObjectProjectUser> query = ParseQuery.getQuery(ParseObjectProjectUser.class);
                query.whereEqualTo("user", ParseManager.getCurrentUser());
                List<ParseObjectProject> existingProjectPointers = new ArrayList<>();
                for (String parseId : existingProjectParseIds) {
                    if (parseId != null) {
                        existingProjectPointers.add(ParseObject.createWithoutData(ParseObjectProject.class, parseId));
                    }
                }
                query.whereNotContainedIn("project", existingProjectPointers);
                query.include("project");

                // A failed query skips both adding cloud projects and assigning owners.
                try {
                    List<ParseObjectProjectUser> parseProjectsNotYetAssignedToThisUser = query.find();
                    Utils.log(Utils.LOG_TAG, "found projects with currentUser: " + parseProjectsNotYetAssignedToThisUser.size() + ", userId = " + ParseManager.getCurrentUserId());
                    addNewProjectsFromBackend(parseProjectsNotYetAssignedToThisUser);
                    assignCurrentUserToProjectsWithoutUser(database);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        // Cleanup runs for both single-project and full syncs. The DAO reports how many actions it
        // deleted.
        cleanupActions(database);

    }

    /**
     * ParseException from pull or push is caught here, so one failing project does not stop the
     * loop over the others. In PULL_AND_PUSH the pull runs first, so cloud actions are added
     * before local pending ones are uploaded.
     */
    private void syncProject(Project project, ParseObjectProject parseProject, SyncMode syncMode){

        try {

            switch (syncMode) {
                case PULL:
                    projectPuller.pull(actionsManager, project, parseProject);
                    break;
                case PUSH:
                    projectPusher.push(this, database, actionsManager, project);
                    break;
                case PULL_AND_PUSH:
                    projectPuller.pull(actionsManager, project, parseProject);
                    projectPusher.push(this, database, actionsManager, project);
                    break;
            }


            if (syncMode == SyncMode.PULL || syncMode == SyncMode.PULL_AND_PUSH) {



            }
        }catch(ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a local project from each included cloud project and stores the generated row id on
     * it. It then pulls with the cloud object, so the pull actually queries that project's
     * actions.
     */
    private void addNewProjectsFromBackend(List<ParseObjectProjectUser> parseObjectsProjectUser){
        for (int i=0; i < parseObjectsProjectUser.size(); i++){
            ParseObjectProject parseProject = (ParseObjectProject)parseObjectsProjectUser.get(i).getParseObject("project");
            Project project = new Project();
            project.setFromParseObject(parseProject);
            project.id = (int)database.projectDao().insert(project);
            syncProject(project, parseProject, SyncMode.PULL);
        }
    }

    /**
     * Of the projects the DAO returns for a null user, only those without an owner id or a cloud
     * id are pushed. The push sets the owner to the current user, and each failure is caught on
     * its own.
     */
    private void assignCurrentUserToProjectsWithoutUser(AppDatabase database){
        List<Project> projects = database.projectDao().getAllForParseUserSync(null);
        Utils.log("Debug", "got projects: " + projects.size());
        for (int i=0; i < projects.size(); i++){
            Project project = projects.get(i);
            Utils.log("Debug", project.name + ", " + project.id + ", parseUser = " + project.parseUser + ", parseId = " + project.parseId + ", revision = " + project.revision);
            if (project.parseUser == null || project.parseId == null) {
                try {
                    projectPusher.push(this, database, actionsManager, project);
                }catch(ParseException e){
                    e.printStackTrace();
                }
            }
        }
    }

    private void cleanupActions(AppDatabase database){
        int deletedActionsCount = database.actionAndActionsNodesDao().cleanupSync();

        Utils.log(Utils.LOG_TAG, "cleanup count: " + deletedActionsCount);
    }

}

/*
 * Ties an activity to cloud sync by starting the background project sync service when a user is
 * logged in. syncProjects checks the login first. It then asks the system activity manager whether
 * the service is already running, and starts it only when it is not, asking for a pull-and-push
 * sync of all projects. The static user helpers give the other sync classes the current user and
 * its object id, with null meaning no user.
 */
package com.lorriro.sketchatrack.database.parse;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.parse.GetCallback;
import com.parse.LogOutCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.database.entities.Project;
import com.lorriro.sketchatrack.utils.Utils;

public class ParseManager {

    private ParseSynchronizer synchronizer = new ParseSynchronizer();
    private BaseActivity activity;

    public ParseManager(BaseActivity activity){
        this.activity = activity;
    }

    public static void initialize(Application application) {

    }

    public static ParseUser getCurrentUser() {
        return null;
    }

    /**
     * Returns null when there is no current user, so callers such as the pusher store a null owner
     * id in that case.
     */
    public static String getCurrentUserId(){
        ParseUser currentUser = getCurrentUser();
        if (currentUser != null){
            return currentUser.getObjectId();
        }
        return null;
    }

    private void verifySession(){
        ParseUser currentUser = getCurrentUser();
        Utils.log(Utils.LOG_TAG, "ParseManager: verifySession: " + (currentUser == null));
        if (currentUser != null && currentUser.isAuthenticated() && activity.getManager().isNetworkAvailable()) {
            currentUser.fetchInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject parseObject, ParseException e) {
                    if (e != null && e.getCode() == ParseException.INVALID_SESSION_TOKEN) {
                        ParseUser.logOutInBackground(new LogOutCallback() {
                            @Override
                            public void done(ParseException e) {
                                startLoginActivity();
                                activity.finish();
                            }
                        });
                    }
                }
            });
        }
    }

    public void syncProjects(){
        Utils.log(Utils.LOG_TAG, "ParseManager: syncProjects");
        if (!isLoggedIn()){
            Utils.log(Utils.LOG_TAG, "ParseManager: not logged in");
        }else{
            // Skipping the start while the service runs avoids queueing a second full sync behind
            // the one in progress.
            if (isProjectSynchronizerServiceRunning()){
                Utils.log("Debug", "ProjectSynchronizer service already running");
            }else{
                Utils.log("Debug", "ProjectSynchronizer service NOT running -> start it");
                Intent intent = new Intent(activity, ProjectSynchronizeService.class);
                // A project id of -1 tells the service to sync every project of the current user
                // rather than one row.
                intent.putExtra("projectId", -1);
                intent.putExtra("syncMode", ProjectSynchronizeService.SyncMode.PULL_AND_PUSH);
                activity.startService(intent);
                Utils.log(Utils.LOG_TAG, "parse: sync projects:");
            }
        }
    }

    public void pushProjectOrQueue(Project project){

    }



    /**
     * Logged in means a current user exists and the Parse SDK reports it as authenticated. A null
     * or unauthenticated user skips the sync.
     */
    private boolean isLoggedIn(){
        ParseUser currentUser = getCurrentUser();
        return (currentUser != null) && currentUser.isAuthenticated();
    }

    private void startLoginActivity(){

    }

    private boolean isProjectSynchronizerServiceRunning(){
        return isServiceRunning(ProjectSynchronizeService.class);
    }

    /**
     * Scans the running services the system reports and matches by fully qualified class name, so
     * a class with the same simple name in another package does not count.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}

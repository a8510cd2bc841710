/*
 * Receives navigation broadcasts and hands each one to the NavigationManager given at
 * construction. The receiver keeps no navigation state of its own. The four ACTION constants
 * select a branch in onReceive. The EXTRA constants are keys for values carried in state-update
 * intents, and onReceive reads none of them: it passes the whole intent to the manager. An error
 * broadcast runs the initialization-finished handler and then stops navigation, so both paths
 * leave initialization marked as done.
 */
package com.lorriro.sketchatrack.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NavigationReceiverUI extends BroadcastReceiver {

    /**
     * Assigned once in the constructor and used by every branch of onReceive, so a null manager
     * fails on the first matching broadcast.
     */
    private NavigationManager navigationManager;

    /**
     * Action names compared by the switch in onReceive; a broadcast reaches a handler only if its
     * action equals one of these strings exactly.
     */
    public static final String ACTION_NAVIGATION_STATE_UPDATE = "com.lorriro.sketchatrack.ACTION_NAVIGATION_STATE_UPDATE";
    public static final String ACTION_NAVIGATION_ERROR = "com.lorriro.sketchatrack.ACTION_NAVIGATION_ERROR";
    public static final String ACTION_NAVIGATION_INITIALIZATION_FINISHED = "com.lorriro.sketchatrack.ACTION_NAVIGATION_INITIALIZATION_FINISHED";
    public static final String ACTION_NAVIGATION_DEBUG_MAP_MATCHING = "com.lorriro.sketchatrack.ACTION_NAVIGATION_DEBUG_MAP_MATCHING";

    /**
     * Keys for extras of a state-update intent; NavigationManager.onStateUpdate receives the full
     * intent and reads these itself.
     */
    public static final String EXTRA_NAVIGATION_RELATION_STATE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_RELATION_STATE";
    public static final String EXTRA_NAVIGATION_WRONG_DIRECTION = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_WRONG_DIRECTION";
    public static final String EXTRA_NAVIGATION_DIRECTION_TO_ROUTE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_DIRECTION_TO_ROUTE";
    public static final String EXTRA_NAVIGATION_DIRECTION_OF_ROUTE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_DIRECTION_OF_ROUTE";
    public static final String EXTRA_NAVIGATION_TRAVEL_DIRECTION = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_TRAVEL_DIRECTION";
    public static final String EXTRA_NAVIGATION_DISTANCE_TO_ROUTE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_DISTANCE_TO_ROUTE";
    public static final String EXTRA_NAVIGATION_REACHED_END = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_REACHED_END";
    public static final String EXTRA_NAVIGATION_USER_LOCATION_LONGITUDE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_USER_LOCATION_LONGITUDE";
    public static final String EXTRA_NAVIGATION_USER_LOCATION_LATITUDE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_USER_LOCATION_LATITUDE";
    public static final String EXTRA_NAVIGATION_ALTITUDE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_ALTITUDE";
    public static final String EXTRA_NAVIGATION_CLOSEST_POINT_LONGITUDE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_LONGITUDE";
    public static final String EXTRA_NAVIGATION_CLOSEST_POINT_LATITUDE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_LATITUDE";
    public static final String EXTRA_NAVIGATION_CLOSEST_ROUTE_DIRECTION = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_ROUTE_DIRECTION";
    public static final String EXTRA_NAVIGATION_CLOSEST_POINT_DISTANCE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_CLOSEST_POINT_DISTANCE";
    public static final String EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION";
    public static final String EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION_DISTANCE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_BANNER_INSTRUCTION_DISTANCE";
    public static final String EXTRA_NAVIGATION_MAP_MATCHING_DRIVING_SIDE = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_DRIVING_SIDE";
    public static final String EXTRA_NAVIGATION_MAP_MATCHING_STEP_ACTIVE_INDEX = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_MAP_MATCHING_STEP_ACTIVE_INDEX";
    public static final String EXTRA_NAVIGATION_ON_TRACK = "com.lorriro.sketchatrack.EXTRA_NAVIGATION_ON_TRACK";


    /**
     * The manager is stored as given, with no null check.
     */
    public NavigationReceiverUI(NavigationManager navigationManager){
        this.navigationManager = navigationManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A String switch calls equals on the action, so a null action throws
        // NullPointerException; an action matching no case does nothing.
        switch (intent.getAction()) {
            case ACTION_NAVIGATION_INITIALIZATION_FINISHED:
                navigationManager.onInitializationFinished();
                break;
            // Errors run onInitializationFinished before stopNavigation, in that order, so
            // whatever finishing initialization does also happens on failure.
            case ACTION_NAVIGATION_ERROR:
                navigationManager.onInitializationFinished();
                navigationManager.stopNavigation();
                break;
            case ACTION_NAVIGATION_STATE_UPDATE:
                navigationManager.onStateUpdate(intent);
                break;
            case ACTION_NAVIGATION_DEBUG_MAP_MATCHING:
                // Only the context reaches the debugger; no extras from this intent are passed on.
                navigationManager.getNavigationDebugger().onDebugMapMatching(context);
                break;
        }
    }
}

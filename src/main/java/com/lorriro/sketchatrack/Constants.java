/*
 * Shared string constants: two navigation track set file names and PROJECT_ID, the intent extra
 * key that carries a project id.
 */
package com.lorriro.sketchatrack;

public class Constants {
    public static final String NAVIGATION_TRACKSET_FILENAME = "navigationTrackSet";
    public static final String NAVIGATION_TRACKSET_MAP_MATCHING_DEBUG_FILENAME = "navigationTrackSetMapMatchingDebug";
    public static final String PROJECT_ID = "projectId";
}

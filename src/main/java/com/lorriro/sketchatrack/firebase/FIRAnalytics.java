/*
 * Holds the event names and user-property keys this app reports to Firebase Analytics, plus two
 * instance methods that forward them to the Firebase SDK. Callers pass one of the constant values
 * as the event or field argument, together with a Context. Each method fetches the
 * FirebaseAnalytics instance for that Context on every call, so the class keeps no state and needs
 * no setup or call order.
 */
package com.lorriro.sketchatrack.firebase;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Turns off the IDE inspection that suggests narrowing the visibility of the public members below.
 */
@SuppressWarnings( "WeakerAccess" )
public class FIRAnalytics {

    public static final String EVENT_FIRST_RUN = "firstRun";
    public static final String EVENT_SECOND_RUN = "secondRun";

    public static final String EVENT_CLOSE_WITHOUT_DRAWING = "closeWithoutDrawing";
    public static final String EVENT_CLOSE_AFTER_DRAWING = "closeAfterDrawing";
    public static final String EVENT_FIRST_SAVE = "firstSave";
    public static final String EVENT_SECOND_SAVE = "secondSave";
    public static final String EVENT_THIRD_SAVE = "thirdSave";
    public static final String EVENT_FOURTH_SAVE_ATTEMPT = "fourthSaveAttempt";
    public static final String EVENT_SURVEY_SHOW_POPUP = "surveyShowPopup";
    public static final String EVENT_SURVEY_YES = "surveyYes";
    public static final String EVENT_SURVEY_LATER = "surveyLater";
    public static final String EVENT_SURVEY_COMPLETED = "surveyCompleted";
    public static final String EVENT_BTN_UPGRADE = "btnUpgrade";
    public static final String EVENT_FREE_TRIAL_STARTED = "freeTrialStarted";
    public static final String EVENT_FREE_TRIAL_STARTED_P1Y = "freeTrialStarted_p1y";
    public static final String EVENT_FREE_TRIAL_STARTED_P1M = "freeTrialStarted_p1m";
    public static final String EVENT_FREE_TRIAL_STARTED_REWARDED = "freeTrialStarted_rewarded";
    public static final String EVENT_PAID_STARTED = "paidStarted";
    public static final String EVENT_PAID_STARTED_P1Y = "paidStarted_p1y";
    public static final String EVENT_PAID_STARTED_P1M = "paidStarted_p1m";
    public static final String EVENT_SPECIAL_OFFER_SCHEDULE = "specialOfferSchedule";
    public static final String EVENT_SPECIAL_OFFER_NOTIFICATION = "specialOfferNotification";
    public static final String EVENT_SPECIAL_OFFER_SHOWED = "specialOfferShowed";
    public static final String EVENT_SPECIAL_OFFER_SHOW_FROM_NOTIFICATION = "specialOfferShowFromNotification";

    public static final String EVENT_START_RECORDING = "startRecording";
    public static final String EVENT_START_NAVIGATION = "startNavigation";

    public static final String EVENT_CREATE_OFFLINE_MAPS_ATTEMPT = "btnCreateOfflineMapsAttempt";
    public static final String EVENT_EXPORT_GPX_ATTEMPT = "btnExportGpxAttempt";
    public static final String EVENT_SHARE_AS_GPX_ATTEMPT = "btnShareAsGpxAttempt";
    public static final String EVENT_RENAME_ROUTE_ATTEMPT = "btnRenameRouteAttempt";
    public static final String EVENT_NAVIGATION_ATTEMPT = "btnNavigationAttempt";
    public static final String EVENT_SNAP_TO_ROAD_ATTEMPT = "btnSnapToRoadAttempt";
    public static final String EVENT_SYMBOL_ATTEMPT = "btnSymbolAttempt";

    public static final String EVENT_FATAL_INTERNAL_GPX_FAILED = "fatal_internal_gpx_failed";

    /**
     * Unlike most event values here, this one ends with an underscore, so a caller can append a
     * suffix to it; Firebase caps event names at 40 characters, which limits how long that suffix
     * can be.
     */
    public static final String EVENT_ACTIVE_TOOL = "tool_";
    /**
     * Ends with an underscore like the tool_ value, so the same 40-character cap applies to
     * whatever a caller adds after it.
     */
    public static final String EVENT_SYMBOL_MISSING_ = "symbol_missing_";

    /**
     * Field names and values differ in this group, for example this constant sends
     * crashPrevented_LocalNotificationReboot, so search analytics by the value. At 38 characters
     * it is close to the 40-character event name cap.
     */
    public static final String EVENT_CRASH_PREVENTED_LocalNotificationRebootReceiver = "crashPrevented_LocalNotificationReboot";
    public static final String EVENT_CRASH_PREVENTED_TrackLineManager_129 = "crashPrevented_TrackLineManager_129";
    public static final String EVENT_CRASH_PREVENTED_ElementTypeConverters = "crashPrevented_ElementTypeConverters";
    public static final String EVENT_CRASH_PREVENTED_FeatureVotingDialogFragment = "crashPrevented_FeatureVotingDialog";
    public static final String EVENT_CRASH_PREVENTED_GPXManager_733 = "crashPrevented_GPXManager_733";
    public static final String EVENT_CRASH_PREVENTED_ElevationChart_395 = "crashPrevented_ElevationChart_395";
    public static final String EVENT_CRASH_PREVENTED_MainManager_903 = "crashPrevented_MainManager_903";
    public static final String EVENT_CRASH_PREVENTED_MainUIController_649 = "crashPrevented_MainUIController_649";
    public static final String EVENT_CRASH_PREVENTED_MainManager_2151 = "crashPrevented_MainManager_2151";
    public static final String EVENT_CRASH_PREVENTED_nativeMapView = "crashPrevented_nativeMapView";

    /**
     * Both property keys are 23 characters, inside the 24-character limit Firebase puts on user
     * property names.
     */
    public static final String PROPERTY_MAX_ROUTES_PER_PROJECT_FREE = "maxRoutesPerProjectFree";
    public static final String PROPERTY_MAX_ROUTES_PER_PROJECT_PAID = "maxRoutesPerProjectPaid";

    /**
     * Sends the event with a null Bundle, so no parameters are attached. Context comes last here
     * but first in setUserProperty.
     */
    public void logEvent(String event, Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( context );
        mFirebaseAnalytics.logEvent( event, null );
    }

    /**
     * Setting a property with a null value removes it in Firebase. Values longer than 36
     * characters are beyond what Firebase accepts for user properties.
     */
    public void setUserProperty(Context context, String field, String value) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance( context );
        mFirebaseAnalytics.setUserProperty( field, value );
    }

}

/*
 * Schedules a one-time, 24-hour subscription offer for non-paying users and tracks it in the
 * "SPECIALOFFER" shared preferences. State is held in fields that loadPrefs and savePrefs mirror
 * to preferences. maybeScheduleOffer reloads them, checks the remote-config criteria in
 * fulfilledCriteria, sets the start, end and next-allowed times, and queues an opening
 * notification and a reminder. setDrawnAtLeastOne and onShowPremiumDialog record the criteria
 * flags, and the latter also retries scheduling. isSpecialOfferAvailable and getRemainingOfferTime
 * report on the current offer window.
 */
package com.lorriro.sketchatrack.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class SpecialOfferManager {

    public static String ACTION_SUBSCRIPTION_OFFER = "com.lorriro.sketchatrack.ACTION_SUBSCRIPTION_OFFER";

    private SharedPreferences prefs;
    private final String PREF_KEY = "SPECIALOFFER";
    private final String OFFER_START_TIME_KEY = "offerStartTime";
    private final String OFFER_END_TIME_KEY = "offerEndTime";
    private final String NEXT_OFFER_TIME_KEY = "nextOfferTime";
    private final String DRAWN_AT_LEAST_ONE_KEY = "drawnAtLeastOne";
    private final String SHOWED_PREMIUM_DIALOG_AT_LEAST_ONCE_KEY = "showedPremiumDialogAtLeastOnce";
    private final int REQUIRED_UNLOCKED_DRAWINGS = 2;
    private boolean debugEnabled = false;

    private BaseActivity activity;

    private long offerStartTime;
    private long offerEndTime;
    private long nextOfferTime;
    private final long OFFER_DURATION = 1000L * 60L * 60L * 24L; // 24 hours
    /**
     * Minimum gap in days between the end of one offer and the earliest time another one can be
     * scheduled.
     */
    private final int FURTHER_OFFER_MIN_DAYS = 400;
    /**
     * In seconds, unlike the millisecond durations around it, because the notification delays
     * below are computed in seconds.
     */
    private final int ONE_HOUR = 3600;
    private long oneDay = 1000L * 60L * 60L * 24L; // 1 day in ms
    private boolean drawnAtLeastOne = false;
    private boolean showedPremiumDialogAtLeastOnce = false;

    public SpecialOfferManager(BaseActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        loadPrefs();
        // On first install no end time is stored yet. Setting the end and next-offer times to now
        // leaves the remaining time at zero, so a later call can schedule right away.
        // offerStartTime stays 0.
        if (offerEndTime == 0) {
            nextOfferTime = offerEndTime = System.currentTimeMillis();
        }
        savePrefs();
    }

    public void maybeScheduleOffer() {
        loadPrefs();
        // Remaining time is measured up to offerEndTime, so an offer that is already scheduled but
        // has not yet started also blocks a new one.
        if (getRemainingOfferTime() == 0 &&
                !activity.getManager().isPaidVersion() &&
                nextOfferTime < System.currentTimeMillis()) {

            if (fulfilledCriteria()) {
                Utils.log(Utils.LOG_TAG, "schedule offer");

                // Example: with a start delay of 3 days at time T, the offer runs from T+3d to
                // T+4d, and no new offer is allowed before T+404d.
                offerStartTime = System.currentTimeMillis() + oneDay *
                        activity.getManager().getAbConfig().getLong(FIRRemoteConfig.PARAM_SPECIAL_OFFER_START_DELAY_DAYS);
                offerEndTime = offerStartTime + OFFER_DURATION;
                nextOfferTime = offerEndTime + oneDay * FURTHER_OFFER_MIN_DAYS;

                // Delay until the offer starts, in whole seconds; a 3-day delay gives 259200.
                int notificationTimeIn = (int)((offerStartTime - System.currentTimeMillis()) / 1000);

                activity.getManager().getFirAnalytics().logEvent("specialOfferSchedule", activity);
                activity.getManager().getLocalNotificationManager().scheduleNotification(
                        notificationTimeIn,
                        activity.getString(R.string.notification_title_offer),
                        activity.getString(R.string.notification_description_offer),
                        "offers_worker_tag",
                        "offers_channel",
                        1,
                        ACTION_SUBSCRIPTION_OFFER);
                // The reminder fires 23 hours after the offer starts, one hour before it ends:
                // 259200 + 82800 = 342000 seconds in the example above.
                activity.getManager().getLocalNotificationManager().scheduleNotification(
                        notificationTimeIn + ONE_HOUR * 24 - ONE_HOUR,
                        activity.getString(R.string.notification_title_offer_reminder),
                        activity.getString(R.string.notification_description_offer_reminder),
                        "offers_reminder_worker_tag",
                        "offers_channel",
                        2,
                        ACTION_SUBSCRIPTION_OFFER);
                // Saved only when an offer was scheduled; otherwise the reloaded values stay as
                // stored.
                savePrefs();
            }
        }
        // Runs even when nothing was scheduled, so each call for a paid user cancels any pending
        // offer notifications.
        if (activity.getManager().isPaidVersion()) {
            onUpgrade();
        }
    }

    /**
     * Each check whose remote-config switch is on must pass; debugEnabled overrides only the
     * master enabled switch.
     */
    private boolean fulfilledCriteria() {

        Utils.log(Utils.LOG_TAG, "special offer: check criteria, enabled = " +
                activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SPECIAL_OFFER_ENABLED));

        if (!activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SPECIAL_OFFER_ENABLED) && !debugEnabled)
            return false;

        Utils.log(Utils.LOG_TAG, "special offer: check 1");
        
        // A required run count above 1 is enforced only as "not the first run"; the exact number
        // is never compared.
        if (activity.getManager().getAbConfig().getLong(FIRRemoteConfig.PARAM_SPECIAL_OFFER_REQUIRED_RUNS) > 1) {
            if (activity.getManager().isFirstRun())
                return false;
        }

        Utils.log(Utils.LOG_TAG, "special offer: check 2");

        if (activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SPECIAL_OFFER_REQUIRED_DRAW)) {
            if (!drawnAtLeastOne)
                return false;
        }

        Utils.log(Utils.LOG_TAG, "special offer: check 3");

        if (activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SPECIAL_OFFER_REQUIRED_DISPLAYED_PREMIUM_DIALOG)) {
            if (!showedPremiumDialogAtLeastOnce)
                return false;
        }

        Utils.log(Utils.LOG_TAG, "special offer: check 4");

        return true;
    }

    /**
     * Uses the fields as last loaded or set in this instance, without rereading preferences. It is
     * true only strictly after offerStartTime and before offerEndTime.
     */
    public boolean isSpecialOfferAvailable() {
        return !activity.getManager().isPaidVersion() &&
                System.currentTimeMillis() > offerStartTime &&
                getRemainingOfferTime() > 0;
    }

    /**
     * Zero both before any offer exists and after one ends; positive from scheduling until the end
     * time.
     */
    public long getRemainingOfferTime() {
        return Math.max(0, offerEndTime - System.currentTimeMillis());
    }

    /**
     * Cancels the two queued notifications by their worker tags. The stored offer times are kept,
     * and savePrefs rewrites them unchanged.
     */
    public void onUpgrade() {
        // cancel the notifications
        Utils.log(Utils.LOG_TAG, "cancel offer notifications");
        activity.getManager().getLocalNotificationManager().cancelNotification(activity, "offers_worker_tag");
        activity.getManager().getLocalNotificationManager().cancelNotification(activity, "offers_reminder_worker_tag");
        savePrefs();
    }

    /**
     * Missing keys load as zero times and false flags.
     */
    private void loadPrefs() {
        offerStartTime = prefs.getLong(OFFER_START_TIME_KEY, 0);
        offerEndTime = prefs.getLong(OFFER_END_TIME_KEY, 0);
        nextOfferTime = prefs.getLong(NEXT_OFFER_TIME_KEY, 0);
        drawnAtLeastOne = prefs.getBoolean(DRAWN_AT_LEAST_ONE_KEY, false);
        showedPremiumDialogAtLeastOnce = prefs.getBoolean(SHOWED_PREMIUM_DIALOG_AT_LEAST_ONCE_KEY, false);
    }
    /**
     * apply writes to disk in the background, but readers of the same preferences object see the
     * new values at once.
     */
    private void savePrefs() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(OFFER_START_TIME_KEY, offerStartTime);
        editor.putLong(OFFER_END_TIME_KEY, offerEndTime);
        editor.putLong(NEXT_OFFER_TIME_KEY, nextOfferTime);
        editor.putBoolean(DRAWN_AT_LEAST_ONE_KEY, drawnAtLeastOne);
        editor.putBoolean(SHOWED_PREMIUM_DIALOG_AT_LEAST_ONCE_KEY, showedPremiumDialogAtLeastOnce);
        editor.apply();
    }

    /**
     * Only records the flag; unlike onShowPremiumDialog, it does not retry scheduling.
     */
    public void setDrawnAtLeastOne() {
        drawnAtLeastOne = true;
        savePrefs();
    }

    public void onShowPremiumDialog() {
        showedPremiumDialogAtLeastOnce = true;
        savePrefs();
        maybeScheduleOffer(); // try re-schedule again
    }
}

/*
 * Records per-install values in a private `SharedPreferences` file and publishes Firebase
 * Analytics user properties, all inside the constructor. The first-run timestamp and a random user
 * bucket are created once and reused from the prefs file on later runs. The `supportsABTest`
 * property is sent on every construction.
 */
package com.lorriro.sketchatrack.abtesting;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.Random;

public class FIRUserProperties {
    /**
     * Sent as the string `"12"` each time the constructor runs.
     */
    private int SUPPORTS_AB_TEST = 12;

    private final String PREF_KEY = "FIR_USER_PROPERTIES";
    private final String FIRST_RUN_TIMESTAMP_KEY = "firstRunTimestamp";
    private final String SUPPORTS_AB_TEST_KEY = "supportsABTest";
    private final String RANDOM_USER_BUCKET_KEY = "randomUserBucket";

    public FIRUserProperties(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

        // firstRunTimestamp
        long firstRunTimestamp = prefs.getLong(FIRST_RUN_TIMESTAMP_KEY, 0);
        Utils.log(Utils.LOG_TAG, "firstRunTimestamp = " + firstRunTimestamp);
        // 0 marks "not yet stored". The value saved is seconds since the epoch, not milliseconds.
        if (firstRunTimestamp == 0) {
            firstRunTimestamp = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(FIRST_RUN_TIMESTAMP_KEY, firstRunTimestamp);
            editor.apply();
        }

        // random bucket
        int randomUserBucket = prefs.getInt(RANDOM_USER_BUCKET_KEY, 0);
        // 0 means unassigned. `nextInt(6) + 1` yields 1 to 6, so a stored bucket can never be
        // mistaken for the 0 marker. The property is sent to Analytics only when the bucket is
        // first drawn.
        if(randomUserBucket == 0) {
            Random rand = new Random();
            randomUserBucket = rand.nextInt(6) + 1;
            firebaseAnalytics.setUserProperty(RANDOM_USER_BUCKET_KEY, String.valueOf(randomUserBucket));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(RANDOM_USER_BUCKET_KEY, randomUserBucket);
            editor.apply();
        }

        // supports ab test
        firebaseAnalytics.setUserProperty(SUPPORTS_AB_TEST_KEY, String.valueOf(SUPPORTS_AB_TEST));
    }
}

// Stand-in for Firebase Crashlytics (not served here): the breadcrumb log and custom keys are
// written to logcat; nothing is uploaded.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static FirebaseCrashlytics instance;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) {
            instance = new FirebaseCrashlytics();
        }
        return instance;
    }

    public void log(String message) {
        Log.d(TAG, message);
    }

    public void setCustomKey(String key, int value) {
        Log.d(TAG, key + " = " + value);
    }

    /**
     * Nothing is uploaded here either way.
     */
    public void setCrashlyticsCollectionEnabled(boolean enabled) {
    }
}

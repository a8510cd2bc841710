// Stand-in for the Google Mobile Ads SDK (not served here): there is no ad service, so
// initialization completes at once and every ad load ends in "no fill"; no ad is shown and no
// reward is granted. Only test code may call setFillForTestsOnly(true) to make loads succeed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static volatile boolean fillForTestsOnly = false;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        postToMain(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /**
     * Test-only hook: with true, ad loads deliver an ad and a shown rewarded ad grants its reward.
     * The app's own code never calls this.
     */
    public static void setFillForTestsOnly(boolean fill) {
        fillForTestsOnly = fill;
    }

    /** Used by the stand-in ad classes to decide how a load ends. */
    public static boolean isFillForTestsOnly() {
        return fillForTestsOnly;
    }

    /** Used by the stand-in ad classes: load results arrive later on the main thread. */
    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The error every load ends with while no ad can be had. */
    public static LoadAdError noFillError() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads");
    }
}

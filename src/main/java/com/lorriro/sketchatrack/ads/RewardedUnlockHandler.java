/*
 * Lets unpaid users unlock pro features for a day by watching a rewarded ad. init preloads an ad
 * through the shared RewardedAdsManager when remote config enables it and enough time has passed
 * since the last unlock. showAd plays the cached ad. On reward, unlock stores the flag and
 * timestamp, schedules ResetRewardedUnlockWorker a day later, logs an analytics event and calls
 * the activity's upgrade. The unlock state lives in the REWARDED_UNLOCK shared preferences, which
 * the worker also writes.
 */
package com.lorriro.sketchatrack.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.concurrent.TimeUnit;

public class RewardedUnlockHandler {

    /**
     * Time in ms of the last earned reward, used to space unlocks apart.
     */
    private static final String LAST_UNLOCK_TIMESTAMP_KEY = "lastUnlockTimestamp";

    /**
     * Public so ResetRewardedUnlockWorker can clear the same flag in the same file.
     */
    public static final String IS_UNLOCKED_KEY = "isUnlocked";
    public static final String PREF_KEY = "REWARDED_UNLOCK";

    private static final String RESET_REWARDED_UNLOCK_WORKER_TAG = "resetRewardedUnlock";

    private BaseActivity activity;
    private RewardedAdsManager rewardedAdsManager;
    private SharedPreferences prefs = null;

    // For testing.
    private boolean debugReset = false;
    private long debugUnlockTime = 20000; // in ms

    private long OFFLINE_TILES_REWARDED_AMOUNT = 100;

    public RewardedUnlockHandler(BaseActivity activity) {
        this.activity = activity;

        this.rewardedAdsManager = RewardedAdsManager.getInstance();
    }

    public void init() {
        if (isUnlockingPossible()) {
            rewardedAdsManager.loadRewardedAd(activity);
        }
    }

    /**
     * Rewarded unlock is only offered to non-paid users, when enabled and not too soon
     * after the last unlock.
     */
    private boolean isUnlockingPossible() {
        // The interval is compared with a millisecond difference, so it is in ms; e.g. 86400000
        // with the last unlock 10 hours ago gives 36000000 < 86400000, so no ad is loaded.
        long interval = activity.getManager().getAbConfig().getLong(FIRRemoteConfig
                .PARAM_REWARDED_AD_INTERVAL); // -1 if disabled by

        if (interval < 0) { // remote config.
            return false;
        }

        // Defaults to 0, so users who never unlocked pass the interval check.
        long lastUnlockTimestamp = getPrefs().getLong(LAST_UNLOCK_TIMESTAMP_KEY, 0);
        if (System.currentTimeMillis() - lastUnlockTimestamp < interval){
            Utils.log(Utils.LOG_TAG, "rewarded Unlock: wait ..." );
            // Too soon for another try.
            return false;
        }

        return !activity.getManager().isPaidVersion();
    }

    public boolean isUnlocked() {
        return getPrefs().getBoolean(IS_UNLOCKED_KEY, false);
    }

    public boolean isUnlockedOnly() {
        // True when the flag is set and the purchase manager reports pro as not available.
        return isUnlocked() && !activity.getInAppPurchaseManager().isProAvailable();
    }

    public boolean isAdAvailable() {
        return rewardedAdsManager.getRewardedAd() != null;
    }

    /**
     * Does nothing when no ad is cached; after the ad is dismissed, RewardedAdsManager clears its
     * cache.
     */
    public void showAd() {
        RewardedAd rewardedAd = rewardedAdsManager.getRewardedAd();
        if (rewardedAd != null) {
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    unlock();
                }
            });
        } else {
            Utils.log(Utils.LOG_TAG, "no ad available");
        }
    }

    private void unlock() {
        SharedPreferences.Editor prefEditor = getPrefs().edit();
        prefEditor.putBoolean(IS_UNLOCKED_KEY, true);
        prefEditor.putLong(LAST_UNLOCK_TIMESTAMP_KEY, System.currentTimeMillis());
        prefEditor.apply();

        // The reset runs one day after the reward.
        OneTimeWorkRequest resetRewardedUnlockWorkRequest =
                new OneTimeWorkRequest.Builder(ResetRewardedUnlockWorker.class)
                        .setInitialDelay(Utils.ONE_DAY_IN_MILLISECONDS, TimeUnit
                                .MILLISECONDS)
                        .build();

        // REPLACE cancels any pending reset, so a new unlock restarts the one-day count.
        WorkManager.getInstance(activity)
                .beginUniqueWork(RESET_REWARDED_UNLOCK_WORKER_TAG,
                        ExistingWorkPolicy.REPLACE,
                        resetRewardedUnlockWorkRequest)
                .enqueue();

        activity.getManager().getFirAnalytics().logEvent("freeTrialStarted_rewarded", activity);

        // Start free trial for pro (handle as subscription).
        activity.upgrade();
    }

    /**
     * Clears only the flag; the last-unlock timestamp stays and still spaces out the next unlock.
     */
    private void reset() {
        Utils.log(Utils.LOG_TAG, "rewardedUnlock: reset");
        getPrefs().edit().putBoolean(IS_UNLOCKED_KEY, false).apply();
    }

    /**
     * Loaded lazily on first use and then reused.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        }
        return prefs;
    }
}

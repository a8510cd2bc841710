/*
 * Background WorkManager job that ends a rewarded unlock by setting the isUnlocked flag in the
 * REWARDED_UNLOCK preferences to false. RewardedUnlockHandler schedules it a day after the reward,
 * and it reports success whatever the earlier value was.
 */
package com.lorriro.sketchatrack.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorriro.sketchatrack.utils.Utils;

public class ResetRewardedUnlockWorker extends Worker {
    public ResetRewardedUnlockWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Utils.log(Utils.LOG_TAG, "-------------- RewardedUnlockHandler Worker doWork!!!!!!!!!!!!!!");

        SharedPreferences prefs = getApplicationContext().getSharedPreferences(
                RewardedUnlockHandler.PREF_KEY, Context.MODE_PRIVATE);
        // apply writes asynchronously; the timestamp key is left unchanged.
        prefs.edit().putBoolean(RewardedUnlockHandler.IS_UNLOCKED_KEY, false).apply();

        return Result.success();
    }
}

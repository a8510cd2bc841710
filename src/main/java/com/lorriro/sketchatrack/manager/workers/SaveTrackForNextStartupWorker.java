/*
 * Background WorkManager task that logs a start message, blocks its worker thread for 10 seconds,
 * logs an end message and reports success.
 */
package com.lorriro.sketchatrack.manager.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorriro.sketchatrack.utils.Utils;

public class SaveTrackForNextStartupWorker extends Worker {

    public SaveTrackForNextStartupWorker(
            @NonNull Context context,
            @NonNull WorkerParameters workerParams)
    {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Utils.log(Utils.LOG_TAG, "saveTrackSetForNextStartup from worker... begin");

        try {
            // The sleep is 10000 ms; an interrupt only prints the stack trace, and the worker
            // still returns success.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Utils.log(Utils.LOG_TAG, "saveTrackSetForNextStartup... end");


        return Result.success();
    }
}

/*
 * Schedules a one-off local notification through WorkManager after a delay in seconds, and cancels
 * pending ones by tag. scheduleNotification decides whether the firing time falls outside waking
 * hours, which makes the notification silent. doScheduleNotification then packs the title,
 * message, channel, action and silent flag into WorkManager input data, which
 * LocalNotificationWorker reads back under the same keys.
 */
package com.lorriro.sketchatrack.localnotifications;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.lorriro.sketchatrack.database.AppDatabase;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class LocalNotificationManager {

    private Context context;

    /**
     * Waking-hours window on the 24-hour clock, with the start inclusive and the end exclusive: a
     * notification due at 21:59 plays a sound and one due at 22:00 is silent.
     */
    private int wakeupHoursStart = 8;
    private int wakeupHoursEnd = 22;
    @SuppressWarnings("unused")
    private AppDatabase database;

    public LocalNotificationManager(Context context) {
        this.context = context;

        this.database = AppDatabase.getDatabase(context);
    }

    public void scheduleNotification(int secondsToSchedule, @NonNull String title, @NonNull String msg, @NonNull String workerTag, @NonNull String channel, int requestCode, @NonNull String action) {
        Utils.log(Utils.LOG_TAG_SPECIAL, "schedule notification in " + secondsToSchedule + " seconds");

        boolean silent;
        // The hour is taken at the expected firing time in the device time zone, not at the
        // current time. For example, 1800 seconds scheduled at 07:45 lands at 08:15, which is hour
        // 8, so the notification is not silent.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, secondsToSchedule);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        silent = hour < wakeupHoursStart || hour >= wakeupHoursEnd;

        // The multiplication uses a long literal so that large second counts do not overflow int.
        doScheduleNotification(context, title, msg, channel, action, silent, requestCode, workerTag, secondsToSchedule * 1000L);
    }

    private static void doScheduleNotification(Context context, String title, String msg, String channel, String action, boolean silent, int requestCode, String workerTag, long workerDelayMs) {
        Data data = new Data.Builder()
                .putString("title", title)
                .putString("msg", msg)
                .putString("channel", channel)
                .putString("action", action)
                .putBoolean("silent", silent)
                .build();

        Utils.log(Utils.LOG_TAG_SPECIAL, "LocalNotificationManager, enqueue work in " + workerDelayMs + "ms");
        OneTimeWorkRequest localNotificationWorkRequest = new OneTimeWorkRequest.Builder(LocalNotificationWorker.class)
                .setInitialDelay(workerDelayMs, TimeUnit.MILLISECONDS)
                .addTag(workerTag)
                .setInputData(data)
                .build();

        // Unique work is named by the tag and uses KEEP, so while work with that name is still
        // pending a new request is dropped and the earlier schedule stands.
        WorkManager.getInstance(context).beginUniqueWork(workerTag, ExistingWorkPolicy.KEEP, localNotificationWorkRequest).enqueue();
    }

    /**
     * This matches the unique work from scheduling because the same string is used as both the
     * work name and the tag.
     */
    public void cancelNotification(Context context, String workerTag) {
        WorkManager.getInstance(context).cancelAllWorkByTag(workerTag);
    }
}

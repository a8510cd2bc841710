/*
 * Runs when the delayed work fires and posts the notification described by its input data. doWork
 * reads the channel id and fails if it is absent. On Android 8.0 and later it then creates or
 * refreshes that channel through updateChannel. It builds a notification whose tap opens
 * StartUpDispatchActivity with the requested action string, and adds the default sound only when
 * the silent flag is false. The public constants are the channel ids, request codes and worker
 * tags that callers pass to LocalNotificationManager.
 */
package com.lorriro.sketchatrack.localnotifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;
import com.lorriro.sketchatrack.firebase.FIRAnalytics;
import com.lorriro.sketchatrack.utils.Utils;

public class LocalNotificationWorker extends Worker {


    public static final String OFFERS_CHANNEL_ID = "offers_channel";
    public static final String FREE_TRIAL_CHANNEL_ID = "free_trial_channel";

    public static final int NOTIFICATION_REQUEST_CODE_OFFER = 1;
    public static final int NOTIFICATION_REQUEST_CODE_OFFER_REMINDER = 2;
    public static final int NOTIFICATION_REQUEST_CODE_FREE_TRIAL_ENDS_REMINDER = 3;

    public static final String OFFERS_WORKER_TAG = "offers_worker_tag";
    public static final String OFFERS_REMINDER_WORKER_TAG = "offers_reminder_worker_tag";
    public static final String FREE_TRIAL_WORKER_TAG = "free_trial_worker_tag";

    public LocalNotificationWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }


    @RequiresApi(api = Build.VERSION_CODES.O)
    private void updateChannel(Context context, String notificationChannel) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        FIRAnalytics analytics = new FIRAnalytics();

        // A channel id that matches neither case keeps low importance, the generic name and an
        // empty description.
        int importance = NotificationManager.IMPORTANCE_LOW;

        String name = "Notifications";
        String description = "";
        switch(notificationChannel){
            case OFFERS_CHANNEL_ID:
                // The channel is refreshed on every delivery, so this analytics event is logged
                // once for each offer notification shown.
                analytics.logEvent("specialOfferNotification", context);
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                name = context.getString(R.string.notification_channel_name_offer);
                description = context.getString(R.string.notification_channel_description_offer);
                break;
            case FREE_TRIAL_CHANNEL_ID:
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                name = context.getString(R.string.notification_channel_name_trial_ends);
                description = context.getString(R.string.notification_channel_description_trial_ends);
                break;
        }

        // Creating a channel with an id that already exists updates its name and description, but
        // the system keeps the importance it was first created with.
        NotificationChannel channel = new NotificationChannel(notificationChannel, name, importance);
        channel.setDescription(description);

        notificationManager.createNotificationChannel(channel);
    }


    @Override
    public Result doWork() {
        Utils.log(Utils.LOG_TAG_SPECIAL, "LocalNotificationWorker: doWork");
        // These keys must match the ones written in
        // LocalNotificationManager.doScheduleNotification.
        String channel = getInputData().getString("channel");
        Utils.log(Utils.LOG_TAG_SPECIAL, "received local notification: " + getInputData().getString("title") + "; "+ getInputData().getString("msg") + "; " + channel);

        // On newer Android a notification cannot be built without a channel id, so the work ends
        // as failed and nothing is shown.
        if(channel == null){
            return Result.failure();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            updateChannel(getApplicationContext(), channel);
        }

        final Intent contentIntent = new Intent(getApplicationContext(), StartUpDispatchActivity.class);
        contentIntent.setAction(getInputData().getString("action"));

        // All notifications share request code 0. PendingIntents still differ when the action
        // differs, because the action takes part in intent matching, and FLAG_UPDATE_CURRENT
        // refreshes an existing one with the same action. FLAG_IMMUTABLE is required when
        // targeting Android 12 and later.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), channel)
                .setContentTitle(getInputData().getString("title"))
                .setContentText(getInputData().getString("msg"))
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon))
                .setSmallIcon(R.drawable.notificationicon)
                .setAutoCancel(true)
                .setContentIntent(contentPendingIntent);
        // A missing flag reads as false, so the sound plays. On Android 8.0 and later the channel
        // settings govern sound, so setSound mainly matters on older versions.
        if (!getInputData().getBoolean("silent", false)) {
            builder.setSound(soundUri);
        }
        Notification notification = builder.build();
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the id is fixed at 0, each new notification replaces any of these still showing,
        // so at most one is visible at a time.
        notificationManager.notify(0, notification);

        return Result.success();
    }
}

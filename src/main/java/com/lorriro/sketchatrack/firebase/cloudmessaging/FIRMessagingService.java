/*
 * Builds one notification from a push message. Values in the data payload come first, and the
 * notification payload fills only the ones still missing. The result goes into a launcher intent
 * wrapped in a pending intent with request code 0. It is posted under a fixed tag and id, so a new
 * message replaces the previous notification instead of adding a second one.
 */
package com.lorriro.sketchatrack.firebase.cloudmessaging;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.Map;

/**
 * Turns a push message into a notification. Tapping it starts the app with the extras "title",
 * "body" and "imageUrl", which StartUpDispatchActivity passes on and MenuActivity.handleIntent
 * shows in FIRCloudMessageDialogFragment.
 */
public class FIRMessagingService extends FirebaseMessagingService {
    public static final String MESSAGES_CHANNEL_ID = "messages_channel";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String body = data.get("body");
        String imageUrl = data.get("imageUrl");
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if (notification != null) {
            // For example, a message whose data holds only "title" takes its body from the
            // notification payload.
            if (title == null) title = notification.getTitle();
            if (body == null) body = notification.getBody();
            if (imageUrl == null && notification.getImageUrl() != null) imageUrl = notification.getImageUrl().toString();
        }
        Utils.log(Utils.LOG_TAG_SPECIAL, "FIRMessagingService: message " + title + "; " + body);

        // MenuActivity only shows messages that have both
        if (title == null || body == null) {
            return;
        }

        Intent intent = Utils.newLauncherIntent(this);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        if (imageUrl != null) {
            intent.putExtra("imageUrl", imageUrl);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier message's pending intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // On Android 8 and later, a notification posts only to a channel that already exists.
        Utils.createNotificationChannel(this, MESSAGES_CHANNEL_ID, getString(R.string.fcm_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        // The literal two-character sequence backslash-n becomes a real line break, so a body sent
        // as "a\nb" shows on two lines. Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, MESSAGES_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body.replace("\\n", "\n"))
                .setSmallIcon(R.drawable.notificationicon)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses the channel id as tag and 0 as id, so only the latest one stays
        // visible.
        notificationManager.notify(MESSAGES_CHANNEL_ID, 0, builder.build());
    }
}

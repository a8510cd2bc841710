/*
 * Builds and posts the single tile-download progress notification, always under
 * TilesDownloadWorkerMapbox.DOWNLOAD_NOTIFICATION_ID. createForegroundInfo wraps a 0%, no-error
 * notification for foreground work. Each updateNotification call rebuilds and reposts it under
 * that id, so it replaces the previous one. buildNotification registers the low-importance channel
 * on Android O and later, then picks the text, icon and ongoing flag from the percentage and the
 * error reason.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;

public class TilesDownloadNotification
{
	/**
	 * The same channel id string is used by TilesDownloadReceiver, so both post to one channel.
	 */
	private String CHANNEL_ID = "tiles_download_channel";

	protected ForegroundInfo createForegroundInfo(Context context)
	{
		return new ForegroundInfo(TilesDownloadWorkerMapbox.DOWNLOAD_NOTIFICATION_ID, buildNotification(context, 0, TilesDownloadWorkerMapbox.ERROR_CODE_NONE));
	}

    protected void updateNotification(Context context, float pct, int reason)
	{
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

		notificationManager.notify(TilesDownloadWorkerMapbox.DOWNLOAD_NOTIFICATION_ID, buildNotification(context, pct, reason));
	}

	private Notification buildNotification(Context context, float pct, int reason)
	{
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

		// Notification channels are only available in OREO and higher.
		// So, add a check on SDK version.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

			String channelName = context.getString(R.string.tile_download_channel_name);
			String channelDescription = context.getString(R.string.tile_download_channel_description);
			int channelImportance = NotificationManager.IMPORTANCE_LOW;

			// Create the NotificationChannel with all the parameters.
			NotificationChannel notificationChannel =
					new NotificationChannel(CHANNEL_ID, channelName, channelImportance);
			notificationChannel.setDescription(channelDescription);

			// Runs on every build; registering a channel id that already exists does not create a
			// second channel.
			notificationManager.createNotificationChannel(notificationChannel);
		}

		PendingIntent notifyPendingIntent = null;
		Intent notifyIntent = new Intent(context, StartUpDispatchActivity.class);
		// Tapping the notification opens StartUpDispatchActivity. FLAG_IMMUTABLE is needed for
		// PendingIntents on Android 12 and later.
		notifyPendingIntent = PendingIntent
				.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The percentage is truncated, so 42.9 shows as "42%".
		String message = ""
				+ context.getResources().getText(R.string.downloading_map_tiles) + ": "
				+ (int)pct + "%";

		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(context, CHANNEL_ID);

		boolean isOngoing = true;
		int icon = android.R.drawable.stat_sys_download;
		// Any error code replaces the progress text, switches to the error icon and clears ongoing
		// so the user can dismiss it.
		if (reason != TilesDownloadWorkerMapbox.ERROR_CODE_NONE)
		{
			icon = android.R.drawable.stat_notify_error;
			isOngoing = false;

			// Only the limit-exceeded code gets its own message; every other error shows the
			// generic one.
			if (reason == TilesDownloadWorkerMapbox.ERROR_CODE_LIMIT_EXCEEDED)
			{
				message = "" + context.getResources().getText(R.string.map_download_error_limit);
			}
			else
			{
				message = "" + context.getResources().getText(R.string.map_download_error);
			}
		}

		notificationBuilder.setContentTitle(context.getResources().getText(R.string.app_name))
				.setContentText(message)
				.setSmallIcon(icon)
				.setAutoCancel(false)
				.setOngoing(isOngoing)
				.setContentIntent(notifyPendingIntent);

		return notificationBuilder.build();
	}
}

/*
 * A BroadcastReceiver whose onReceive does nothing with the broadcast. It carries private helpers
 * that post or cancel the tile-download notification under the worker's DOWNLOAD_NOTIFICATION_ID,
 * on the channel id also used by TilesDownloadNotification. updateNotification follows the same
 * steps as TilesDownloadNotification.buildNotification, but it removes the notification once
 * progress reaches 100. It also tests the reason against the literals 0 and 1 rather than named
 * codes.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.StartUpDispatchActivity;

public class TilesDownloadReceiver extends BroadcastReceiver
{
	private String CHANNEL_ID = "tiles_download_channel";

	/**
	 * Removes the same notification the download worker posts, because the ids match.
	 */
	private void cancelNotification(Context context)
	{
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);

		notificationManager.cancel(TilesDownloadWorkerMapbox.DOWNLOAD_NOTIFICATION_ID);
	}

    private void updateNotification(Context context, float pct, int reason)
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

			// The channel is registered before the early return below, so it exists even when the
			// notification is only cancelled.
			notificationManager.createNotificationChannel(notificationChannel);
		}

		// Completion removes the notification instead of showing 100%: 99.9 still shows "99%",
		// while 100 cancels it.
		if (pct >= 100)
		{
			cancelNotification(context);
			return;
		}

		PendingIntent notifyPendingIntent = null;
		Intent notifyIntent = new Intent(context, StartUpDispatchActivity.class);
		notifyPendingIntent = PendingIntent
				.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		String message = ""
				+ context.getResources().getText(R.string.downloading_map_tiles) + ": "
				+ (int)pct + "%";

		NotificationCompat.Builder notificationBuilder =
				new NotificationCompat.Builder(context, CHANNEL_ID);

		boolean isOngoing = true;
		int icon = android.R.drawable.stat_sys_download;
		// Reason 0 means no error. Reason 1 selects the limit message and any other non-zero value
		// the generic error.
		if (reason != 0)
		{
			icon = android.R.drawable.stat_notify_error;
			isOngoing = false;

			if (reason == 1)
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

		Notification notification = notificationBuilder.build();
		// Posting under the shared id replaces any notification already shown there.
		notificationManager.notify(TilesDownloadWorkerMapbox.DOWNLOAD_NOTIFICATION_ID, notification);
	}

	/**
	 * The received broadcast is ignored.
	 */
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
	}
}

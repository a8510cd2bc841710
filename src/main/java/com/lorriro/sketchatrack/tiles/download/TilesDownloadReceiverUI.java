/*
 * A broadcast receiver tied to one OfflineMapsFragment. Every broadcast it receives refreshes that
 * fragment's download-progress display.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorriro.sketchatrack.activities.menu.offlinemaps.OfflineMapsFragment;

public class TilesDownloadReceiverUI extends BroadcastReceiver
{
	private String CHANNEL_ID = "tiles_download_channel";
	private OfflineMapsFragment OfflineMapsFragment;

	public TilesDownloadReceiverUI(OfflineMapsFragment OfflineMapsFragment)
	{
		this.OfflineMapsFragment = OfflineMapsFragment;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		// The intent is not read, so any broadcast this receiver is registered for triggers the
		// same refresh.
		OfflineMapsFragment.getUIController().getDownloadProgress().update();
	}
}

/*
 * Reads the progress that the tiles download worker writes into the DOWNLOAD_TRACKING preferences
 * and pushes it to the offline maps fragment's UI controller. onStart resets the first-progress
 * flag and calls update only while the unique download work is unfinished. update can also be
 * called repeatedly from outside; it reuses one DownloadProgress object, whose latest value
 * getLastDownLoadProgress returns.
 */
package com.lorriro.sketchatrack.tiles.download;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.lorriro.sketchatrack.activities.menu.offlinemaps.OfflineMapsFragment;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.List;

/* Updates UI for download progress */
public class DownloadProgressManager {
    /**
     * True once an update has seen positive progress; it makes the UI's second argument true only
     * for the first such update.
     */
    private boolean fetchedOnUpdate;
    private DownloadProgress downloadProgress;
    private SharedPreferences prefs;
    private OfflineMapsFragment offlineMapsFragment;

    public DownloadProgressManager(final OfflineMapsFragment offlineMapsFragment) {
        prefs = offlineMapsFragment.getActivity().getSharedPreferences("DOWNLOAD_TRACKING", Context.MODE_PRIVATE);
        this.offlineMapsFragment = offlineMapsFragment;
    }

    public void onStart() {
        fetchedOnUpdate = false;
        if (isDownloadActive(offlineMapsFragment.getActivity())) {
            update();
        }
    }

    public static boolean isDownloadActive(Context context) {
        try {
            // Only the first WorkInfo under the unique work name is checked; get() blocks the
            // calling thread until WorkManager answers, and any failure counts as not active.
            ListenableFuture<List<WorkInfo>> workInfos = WorkManager.getInstance(context).getWorkInfosForUniqueWork("tiles_download_worker_tag");
            List<WorkInfo> res = workInfos.get();
            if (res.size() > 0) {
                return !res.get(0).getState().isFinished();
            }
            return false;
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "isDownloadActive error: " + e.getMessage());
            return false;
        }
    }

    public DownloadProgress getLastDownLoadProgress() {
        return downloadProgress;
    }

    public void update() {
        if (downloadProgress == null)
            downloadProgress = new DownloadProgress();

        // get saved preferences from tiles download worker
        try {
            downloadProgress.canceled = prefs.getBoolean("canceledDownload", false);
            downloadProgress.error = prefs.getBoolean("errorDownload", false);
            downloadProgress.errorCode = prefs.getInt("errorCode", 0);
            downloadProgress.regionId = prefs.getString("regionId", null);
            downloadProgress.progressPercentage = prefs.getFloat("progressPercentage", 0);
        } catch (Exception e) {
            Utils.log(Utils.LOG_TAG_SPECIAL, "downloadProgress error: " + e.getMessage());
            // After a read failure, such as a key stored with another type, the cached progress is
            // discarded, so getLastDownLoadProgress returns null until a later update succeeds.
            downloadProgress = null;
            return;
        }

        // Example: progress 0 passes false and keeps the flag false; 12.5 then passes true and
        // sets the flag; a following 20 passes false.
        offlineMapsFragment.getUIController().updateDownloadProgress(downloadProgress,
                downloadProgress.progressPercentage > 0 && !fetchedOnUpdate);

        if (downloadProgress.progressPercentage > 0)
            fetchedOnUpdate = true;
        else
            fetchedOnUpdate = false;
    }

    private void hide() {
    }
}

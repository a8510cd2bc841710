/*
 * A map snapshot callback with a cancel flag that implementations check before using the bitmap.
 */
package com.lorriro.sketchatrack.activities.menu.routes.previewshot;

import com.mapbox.maps.MapView;

public abstract class PreviewSnapshotCapturedCallback implements MapView.OnSnapshotReady {
    private boolean canceled = false;

    protected boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
    }
}

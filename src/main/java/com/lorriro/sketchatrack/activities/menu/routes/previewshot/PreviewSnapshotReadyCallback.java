/*
 * Notified with the project whose preview image was saved or deleted.
 */
package com.lorriro.sketchatrack.activities.menu.routes.previewshot;

import com.lorriro.sketchatrack.database.entities.Project;

public abstract class PreviewSnapshotReadyCallback {
    public abstract void onPreviewSnapshotReady(Project p);
}

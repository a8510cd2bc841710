/*
 * Called by AppMigrationManager on the UI thread once its migration run ends, whether or not every
 * step succeeded.
 */
package com.lorriro.sketchatrack.appmigration;

public interface OnAppMigrationFinishedListener {
    public void finished();
}

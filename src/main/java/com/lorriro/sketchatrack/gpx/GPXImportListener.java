package com.lorriro.sketchatrack.gpx;

/**
 * Told by GPXManager.importFromFile when an import has been applied to the project. It is called
 * on the import thread.
 */
public interface GPXImportListener {

    void finished();
}

/*
 * Mutable snapshot of one tile download's state, filled from shared preferences.
 */
package com.lorriro.sketchatrack.tiles.download;

public class DownloadProgress {
    public float progressPercentage;
    public String regionId;
    public boolean canceled;
    public boolean error;
    public int errorCode;
}

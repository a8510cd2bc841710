/*
 * Callback that `FIRRemoteConfig` invokes once its fetch attempt ends, whether or not it
 * succeeded.
 */
package com.lorriro.sketchatrack.abtesting;

public interface FIRRemoteConfigFinishedListener {
    void onRemoteConfigFinished();
}

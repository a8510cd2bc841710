/*
 * Two no-argument callbacks, one for completion and one for failure.
 */
package com.lorriro.sketchatrack.manager;

public interface OnFinishedOrFailedListener {
    void onFinished();

    void onError();
}

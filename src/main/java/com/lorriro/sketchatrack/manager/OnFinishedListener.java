/*
 * A single no-argument callback; Manager.createProject calls it after the project insert
 * completes.
 */
package com.lorriro.sketchatrack.manager;

public interface OnFinishedListener {

    public void onFinished();
}

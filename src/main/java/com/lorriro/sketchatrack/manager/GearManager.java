/*
 * Defines the intent action string for track updates and keeps its context and a one-element float
 * buffer.
 */
package com.lorriro.sketchatrack.manager;

import android.content.Context;

public class GearManager {

    public static final String TRACK_UPDATE_INTENT = "com.lorriro.sketchatrack.intent.action.TRACK_UPDATE";

    private Context context;
    private float[] distance = new float[1];

    public GearManager(Context context) {
        this.context = context;
    }

    public void update() {
    }
}

package com.lorriro.sketchatrack.recording;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards the recording service's broadcasts to the RecordingManager given at construction.
 */
public class RecordingReceiverUI extends BroadcastReceiver {

    /**
     * Must match the action RecordingService sends and RecordingManager registers.
     */
    public static final String ACTION_RECORDING_INITIALIZATION_FINISHED = "com.lorriro.sketchatrack.ACTION_RECORDING_INITIALIZATION_FINISHED";

    private RecordingManager recordingManager;

    public RecordingReceiverUI(RecordingManager recordingManager) {
        this.recordingManager = recordingManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_RECORDING_INITIALIZATION_FINISHED.equals(intent.getAction())) {
            recordingManager.onInitializationFinished();
        }
    }
}

/*
 * Controls the record buttons on the main screen. The constructor wires the start and stop clicks
 * and re-evaluates the buttons whenever the manager's active mode changes. updateButtons derives
 * the visible state from RecordingManager: a started recording shows the stop container with a
 * blinking indicator. When no recording is started, the start button appears only in RECORD mode,
 * and otherwise both controls stay hidden.
 */
package com.lorriro.sketchatrack.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.lifecycle.Observer;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.recording.RecordingManager;
import com.lorriro.sketchatrack.ui.dialogs.InfoDialogFragment;
import com.lorriro.sketchatrack.ui.dialogs.StopRecordingDialogFragment;

public class RecordingUI {
    private Button startBtn;
    private Button stopBtn;
    private View stopContainer;
    private View recordingBlink;
    private Observer<Boolean> centeredObserver;
    private Animation recBlinkAnimation;
    private MainActivity activity;

    public RecordingUI(MainActivity activity){
        this.activity = activity;
        startBtn = activity.findViewById(R.id.action_btn_start_record);
        stopBtn = activity.findViewById(R.id.action_btn_stop_record);
        stopContainer = activity.findViewById(R.id.action_btn_stop_record_container);
        recordingBlink = activity.findViewById(R.id.recording_btn_blink);
        recBlinkAnimation = AnimationUtils.loadAnimation(activity, R.anim.rec_blink);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Recording is attempted for the current project's id, and the project is marked
                // modified on every click, once attemptRecording returns.
                activity.getManager().getRecordingManager().attemptRecording(activity.getManager().getProject().id);
                activity.getManager().getProject().onModified();
            }
        });
        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                activity.getManager().getRecordingManager().stopRecording();
            }
        });
        // Bound to the activity's lifecycle, so button refreshes happen only while the activity is
        // active.
        activity.getManager().getActiveMode().observe(activity, new Observer<MainManager.Mode>() {
            @Override
            public void onChanged(MainManager.Mode mode) {
                updateButtons();
            }
        });
    }

    /**
     * Hides everything first, so exactly one of the start button or the stop container is shown,
     * or neither.
     */
    public void updateButtons(){
        startBtn.setVisibility(View.GONE);
        stopContainer.setVisibility(View.GONE);
        // Clearing before a possible restart stops the blink when recording has ended and restarts
        // the animation when recording continues.
        recordingBlink.clearAnimation();
        if (RecordingManager.isRecordingStarted(activity)) {
            stopContainer.setVisibility(View.VISIBLE);
            recordingBlink.startAnimation(recBlinkAnimation);
        } else if (activity.getManager().getActiveMode().getValue() == MainManager.Mode.RECORD) {
            activity.findViewById(R.id.action_btn_start_record).setVisibility(View.VISIBLE);
        }
    }

    public void showNoLocationDialog() {
        InfoDialogFragment.newInstance(R.string.record_no_location_title, R.string.record_no_location_msg, 7, false).show();
    }

    public void showReallyStopDialog(){
        StopRecordingDialogFragment dialogFragment = new StopRecordingDialogFragment();
        dialogFragment.show();
    }
}

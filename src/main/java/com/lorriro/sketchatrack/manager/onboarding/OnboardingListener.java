/*
 * Base for onboarding hints that react to finished drawings; each subclass gets the main activity
 * and keeps its progress in the shared preferences file the manager chooses.
 */
package com.lorriro.sketchatrack.manager.onboarding;

import android.content.SharedPreferences;

import com.lorriro.sketchatrack.activities.main.MainActivity;

public abstract class OnboardingListener {

    protected MainActivity activity;
    private OnboardingManager onboardingManager;

    public OnboardingListener(OnboardingManager onboardingManager, MainActivity activity) {
        this.onboardingManager = onboardingManager;
        this.activity = activity;
    }

    public abstract void onFinishedDrawing();

    /**
     * All listeners go through the manager here, so they share one preferences file.
     */
    protected SharedPreferences getSharedPreferences() {
        return onboardingManager.getSharedPreferences(activity);
    }

}

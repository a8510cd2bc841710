/*
 * Keeps a list of onboarding listeners and passes each finished drawing to all of them in list
 * order. It also opens the preferences file where the listeners store their progress.
 */
package com.lorriro.sketchatrack.manager.onboarding;

import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;

import java.util.ArrayList;

public class OnboardingManager {

    private ArrayList<OnboardingListener> onboardingListeners = new ArrayList<>();

    public OnboardingManager(MainActivity activity) {
    }


    /**
     * Mode 0 is private mode, so only this app can read the "ONBOARDING" file.
     */
    protected SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("ONBOARDING", 0);
    }

    public void finishedDrawing() {
        for (int i = 0; i < onboardingListeners.size(); i++)
            onboardingListeners.get(i).onFinishedDrawing();
    }

    public void setActiveMode(MainManager.Mode mode) {
    }
}

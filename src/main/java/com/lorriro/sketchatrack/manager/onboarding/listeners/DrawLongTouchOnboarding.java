/*
 * Shows a one-time hint about long touch after the user's third finished drawing in DRAW mode.
 * Each such drawing lowers a stored counter that starts at three, and the hint appears when the
 * counter reaches zero.
 */
package com.lorriro.sketchatrack.manager.onboarding.listeners;

import android.content.SharedPreferences;

import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.activities.main.MainActivity;
import com.lorriro.sketchatrack.activities.main.MainManager;
import com.lorriro.sketchatrack.manager.onboarding.OnboardingListener;
import com.lorriro.sketchatrack.manager.onboarding.OnboardingManager;

import io.blushine.android.ui.showcase.MaterialShowcaseView;

public class DrawLongTouchOnboarding extends OnboardingListener {

    private final String DRAW_LONGTOUCH_ONBOARDING_DRAWCOUNT_KEY = "DrawLongTouchOnboarding_drawcount";
    private int INITIAL_DRAW_COUNT = 3;

    public DrawLongTouchOnboarding(OnboardingManager onboardingManager, MainActivity activity) {
        super(onboardingManager, activity);
    }

    @Override
    public void onFinishedDrawing() {
        // Drawings finished in any other mode leave the counter as it is.
        if (activity.getManager().getActiveMode().getValue() == MainManager.Mode.DRAW) {
            SharedPreferences prefs = getSharedPreferences();
            // When the key is missing the counter starts at 3. It is 2 after the first drawing, 1
            // after the second and 0 after the third. Later drawings store -1, -2 and so on, so
            // the check below does not match again.
            int drawCount = prefs.getInt(DRAW_LONGTOUCH_ONBOARDING_DRAWCOUNT_KEY, INITIAL_DRAW_COUNT) - 1;
            prefs.edit().putInt(DRAW_LONGTOUCH_ONBOARDING_DRAWCOUNT_KEY, drawCount).apply();
            if (drawCount == 0)
                showOnboarding();
        }
    }

    /**
     * The showcase is marked single-use under its own id and opens after a 500 ms delay.
     */
    private void showOnboarding() {
        new MaterialShowcaseView.Builder(activity)
                .setTitleText(R.string.onboarding_drawlongtouch_title)
                .setContentText(R.string.onboarding_drawlongtouch_text)
                .setDismissText(R.string.onboarding_dismiss)
                .setSingleUse("DrawLongTouchOnboarding")
                .setContentTextColor(R.color.white)
                .setBackgroundColor(R.color.primary)
                .setDismissBackgroundColor(R.color.secondaryContainer)
                .setDelay(500)
                .show();
    }
}

/*
 * Decides whether to launch the Play in-app review flow, using counters kept in the "INFO_DIALOGS"
 * shared preferences. showMaybe first checks a never-ask flag, then calls isTimeToShow, which
 * updates the day and show counters on every call. Only when that returns true does show request
 * review info and launch the flow. Exceptions thrown while checking or starting the request are
 * caught and dropped, so callers get no result.
 */
package com.lorriro.sketchatrack.manager;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class RateMeManager {

    private boolean debug = false;

    public void showMaybe(BaseActivity activity) {
        if (getSharedPreferences(activity).getBoolean("DONT_ASK_AGAIN_RATEME", false)) {
            return;
        }

        try {
            if (isTimeToShow(activity)) {
                show(activity);
            }
        } catch (Exception e) {
        }
    }

    private void show(BaseActivity activity) {
    	ReviewManager manager = ReviewManagerFactory.create(activity);
    	Task<ReviewInfo> request = manager.requestReviewFlow();
    	// The flow is launched only if fetching ReviewInfo succeeded; a failed request ends
    	// silently, and the result of the launch is not inspected.
    	request.addOnCompleteListener(task1 -> {
		    if (task1.isSuccessful()) {
			    ReviewInfo reviewInfo = task1.getResult();
			    Utils.log(Utils.LOG_TAG, "launch review flow");
			    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
			    flow.addOnCompleteListener(task -> {
				    // the result of the review flow is ignored
			    });
		    }
	    });
    }

    /**
     * Counts days of use: a day is added only when more than 24 hours have passed since the stored
     * lastTime, which then moves to now. Example: the first call at hour 0 stores lastTime; a call
     * at hour 30 makes accumDays 1; one at hour 60 makes it 2 and returns true.
     */
    private boolean isTimeToShow(FragmentActivity activity) {
        SharedPreferences shared = getSharedPreferences(activity);
        int accumDays = shared.getInt("accumDays", 0);
        int count = shared.getInt("showedRateMeCount", 0);
        long now = System.currentTimeMillis();
        // Defaulting to now makes the very first call see now == last, so it stores the start time
        // instead of counting a day.
        long last = shared.getLong("lastTime", now);
        SharedPreferences.Editor editor = shared.edit();
        if (now == last) editor.putLong("lastTime", now);
        if (now - last > 24 * 60 * 60 * 1000) { // more than a day passed
            accumDays++;
            editor.putInt("accumDays", accumDays);
            editor.putLong("lastTime", now);
        }
        editor.apply();

        // Once two days have accumulated, the day counter restarts at zero and the show count
        // rises, so the prompt appears at most three times in total.
        if (accumDays >= 2 && count < 3) {
            editor.putInt("accumDays", 0);
            editor.putInt("showedRateMeCount", ++count);
            editor.apply();
            return true;
        }

        return false;
    }

    SharedPreferences getSharedPreferences(FragmentActivity activity) {
        return activity.getSharedPreferences("INFO_DIALOGS", Context.MODE_PRIVATE);
    }
}

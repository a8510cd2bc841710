// Stand-in for Play Core 1.x's ReviewManagerFactory (com.google.android.play:core, not served
// here; the served review 2.x library returns gms Tasks, which the app's Play Core 1.x calls do
// not take). There is no Play Store: a review request succeeds, and launching the flow completes
// without showing anything, as Play does when it decides not to show the review card.
package com.google.android.play.core.review;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.tasks.Task;

public class ReviewManagerFactory {

    public static ReviewManager create(Context context) {
        return new ReviewManager() {
            @Override
            public Task<ReviewInfo> requestReviewFlow() {
                return Task.forResult(new ReviewInfo());
            }

            @Override
            public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
                return Task.forResult(null);
            }
        };
    }
}

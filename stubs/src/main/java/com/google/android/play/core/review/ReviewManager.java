// Stand-in for Play Core 1.x's ReviewManager (com.google.android.play:core, not served here; the
// served review 2.x library returns gms Tasks, which the app's Play Core 1.x calls do not take).
package com.google.android.play.core.review;

import android.app.Activity;

import com.google.android.play.core.tasks.Task;

public interface ReviewManager {

    Task<ReviewInfo> requestReviewFlow();

    Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo);
}

// Stand-in for Play Core 1.x's ReviewInfo (com.google.android.play:core, not served here; the
// served review 2.x library returns gms Tasks, which the app's Play Core 1.x calls do not take):
// the token a review request hands to launchReviewFlow.
package com.google.android.play.core.review;

public class ReviewInfo {

    ReviewInfo() {
    }
}

// Stand-in for the Google Mobile Ads SDK's RewardItem (not served here): the app only receives it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}

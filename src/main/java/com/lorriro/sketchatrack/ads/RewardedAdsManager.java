/*
 * Process-wide singleton holding at most one preloaded rewarded ad. loadRewardedAd starts a
 * request only when nothing is cached and stores the ad on success. The cache is cleared when the
 * ad is dismissed or fails to show, so the next load call can fetch a new one. Callers read the ad
 * through getRewardedAd and show it themselves.
 */
package com.lorriro.sketchatrack.ads;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

public class RewardedAdsManager {

    /**
     * Package-private cached ad; null while none is ready.
     */
    RewardedAd rewardedAd = null;

    private static RewardedAdsManager instance;

    private RewardedAdsManager() {
    }

    public static RewardedAdsManager getInstance() {
        if (instance == null) {
            instance = new RewardedAdsManager();
        }

        return instance;
    }

    public void loadRewardedAd(Context context) {
        if (rewardedAd != null) {
            return;
        }

        // Create a new ad
        context = context.getApplicationContext();

        AdRequest adRequest = new AdRequest.Builder().build();
        Utils.log(Utils.LOG_TAG, "................. loadRewardedAd");
        RewardedAd.load(context,
                Utils.getStringFromResource(R.string.rewarded_ad_unit_id, context),
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Utils.log(Utils.LOG_TAG,
                                "loading rewarded ad failed: " + loadAdError.getMessage());

                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;

                        Utils.log(Utils.LOG_TAG, "rewarded ad loaded");

                        // These callbacks clear the cache whichever ad it then holds.
                        rewardedAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        rewardedAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        rewardedAd = null;
                                    }
                                });
                    }
                });
    }

    public RewardedAd getRewardedAd() {
        return rewardedAd;
    }
}

/*
 * Keeps one native ad for a screen and binds it to a TemplateView container, reloading it through
 * the activity's NativeAdsManager when it is missing or older than a minute. maybeLoadAd and
 * setContainerForNativeAd can run in either order. A load that finishes first is shown once the
 * container is set, and a container set first is filled when the load callback arrives. The
 * container's visibility tracks the state: VISIBLE with an ad, INVISIBLE while one may still
 * arrive, and GONE when there is no ad and loading failed, the network is down or ads aren't
 * allowed.
 */
package com.lorriro.sketchatrack.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class NativeAdHandler {

    /**
     * Maximum ad age in ms (one minute) before maybeLoadAd requests a fresh one.
     */
    private final long REFRESH_TIME = 60000;
    private boolean failedToLoadAd = false;

    private TemplateView nativeAdContainer;
    private NativeAd nativeAd;
    /**
     * 0 until the first load, so the first computed age is very large.
     */
    private long loadedTimestamp;

    public void maybeLoadAd(BaseActivity activity) {
        if (activity.getManager().isPaidVersion() || !canShowAds(activity)){
            return;
        }

        long currentAge = System.currentTimeMillis() - loadedTimestamp;
        Utils.log(Utils.LOG_TAG, "ad age: " + currentAge);

        // A load already in flight is not tracked, so repeated calls inside that window start more
        // requests.
        if (nativeAd == null || currentAge > REFRESH_TIME) { // Not loaded yet or old
            Utils.log(Utils.LOG_TAG, "load native ad");

            activity.getNativeAdsManager().loadNativeAd(activity, new NativeAdsManager.NativeAdsListener() {

                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    // Replaces the previous ad; the old one is released only by
                    // NativeAdsManager.onDestroy.
                    NativeAdHandler.this.nativeAd = nativeAd;
                    failedToLoadAd = false;
                    loadedTimestamp = System.currentTimeMillis();

                    if (nativeAdContainer != null){
                        nativeAdContainer.setVisibility(View.VISIBLE);
                        nativeAdContainer.setNativeAd(nativeAd);
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    Utils.log(Utils.LOG_TAG_SPECIAL, "onAdFailedToLoad");
                    failedToLoadAd = true;
                    // A failed refresh keeps an older ad on screen; the container is hidden only
                    // when there is nothing to show.
                    if (nativeAdContainer != null && NativeAdHandler.this.nativeAd == null){
                        nativeAdContainer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public void setContainerForNativeAd(BaseActivity activity, TemplateView container){
        this.nativeAdContainer = container;

        if (nativeAd != null){ // Already loaded.
            Utils.log(Utils.LOG_TAG, "setNativeAd: " + nativeAd.toString());
            container.setVisibility(View.VISIBLE);
            container.setNativeAd(nativeAd);
        } else {
            Utils.log(Utils.LOG_TAG, "native ad is null " + failedToLoadAd + ", " +
                    activity.getManager().isNetworkAvailable() + ", " + canShowAds
                    (activity));
            if (failedToLoadAd
                    || !activity.getManager().isNetworkAvailable()
                    || !canShowAds(activity)){
                Utils.log(Utils.LOG_TAG, "set native ad gone");
                container.setVisibility(View.GONE);
            }
            else {
                Utils.log(Utils.LOG_TAG, "set native ad invisible");
                // INVISIBLE keeps the ad's space in the layout so the view doesn't jump when the
                // ad arrives.
                container.setVisibility(View.INVISIBLE);
            }
        }
    }

    private boolean canShowAds(BaseActivity activity) {
        // Uses the general ads switch, not the interstitial one.
        boolean showAds = activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SHOW_ADS);
        if (!showAds){
            return false;
        }

        SharedPreferences prefs = activity.getSharedPreferences("gdpr", Context.MODE_PRIVATE);

        // No GDPR consent given (yet). Don't show ads.
        return prefs.getBoolean("canShowAds", false);
    }
}

/*
 * Loads native ads through the Mobile Ads AdLoader for the unit id in resources and passes each
 * one to the caller's listener. Every delivered ad is also kept in a list so onDestroy can release
 * them all. Each loadNativeAd call builds a fresh loader, and the result arrives asynchronously
 * through NativeAdsListener.
 */
package com.lorriro.sketchatrack.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {

    /**
     * Every ad passed to a listener, held until onDestroy.
     */
    private List<NativeAd> allNativeAds = new ArrayList<>();

    /**
     * Per request, success arrives through onNativeAdLoaded and failure through onAdFailedToLoad.
     */
    public interface NativeAdsListener {
        void onNativeAdLoaded(NativeAd nativeAd);

        void onAdFailedToLoad();
    }

    public void loadNativeAd(Activity context, final NativeAdsListener listener) {
        AdLoader.Builder builder = new AdLoader.Builder(context, Utils
                .getStringFromResource(R.string.native_ad_unit_id, context));

        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnNativeAdLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // You must call destroy on old ads when you are done with them,
                        // otherwise you will have a memory leak.
                        if (context.isDestroyed()) {
                            // An ad arriving after the activity is gone is released at once and
                            // not reported, so the listener hears nothing for that request.
                            nativeAd.destroy();
                            return;
                        }

                        // Recorded before being handed out so onDestroy can release it later.
                        allNativeAds.add(nativeAd);
                        listener.onNativeAdLoaded(nativeAd);
                    }
                });

        AdLoader adLoader =
                builder
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                                        listener.onAdFailedToLoad();
                                    }
                                })
                        .withNativeAdOptions(new NativeAdOptions.Builder().build())
                        .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Destroys every delivered ad, including ones still bound to views, so it belongs at the end
     * of the owning screen's life.
     */
    public void onDestroy() {
        // You must call destroy on old ads when you are done with them,
        // otherwise you will have a memory leak.
        for (int i =0; i < allNativeAds.size(); i++){
            NativeAd ad = allNativeAds.get(i);
            ad.destroy();
        }
        allNativeAds.clear();
    }
}

/*
 * Process-wide singleton that preloads one interstitial ad and shows it under a count and time
 * throttle taken from remote config. maybeLoadAd sets up the throttle on first use. It requests an
 * ad only for unpaid users past their first run who have ads enabled remotely and the stored GDPR
 * "canShowAds" flag. maybeShow counts down its calls and shows the cached ad once the countdown
 * reaches zero or the interval has passed. It then resets both limits and preloads the next ad.
 * The cached ad is shared by the load callbacks and the show path, and while it is non-null no new
 * load starts.
 */
package com.lorriro.sketchatrack.ads;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.lorriro.sketchatrack.R;
import com.lorriro.sketchatrack.abtesting.FIRRemoteConfig;
import com.lorriro.sketchatrack.activities.BaseActivity;
import com.lorriro.sketchatrack.utils.Utils;

public class InterstitialAdsManager {

    /**
     * The preloaded ad; null while none is ready.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Created lazily on the first getInstance call.
     */
    private static InterstitialAdsManager instance;

    /**
     * Wall-clock time in ms after which a show is allowed; 0 means the throttle has not been set
     * up.
     */
    private long nextTime;
    /**
     * Countdown of eligible maybeShow calls; -1 until the remote value is read.
     */
    private long frequency = -1;

    private InterstitialAdsManager(){
    }

    /**
     * Returns to the not-set-up state so the next maybeLoadAd re-reads both limits; any cached ad
     * is kept.
     */
    public void reset(){
        nextTime = 0;
        frequency = -1;
    }

    public static InterstitialAdsManager getInstance(){
        if (instance == null){
            instance = new InterstitialAdsManager();
        }

        return instance;
    }

    public void maybeLoadAd(BaseActivity activity){
        // Initialize
        if (nextTime == 0){
            // nextTime is 0 only after construction or reset, so the remote config is read once
            // per reset.
            updateNextTime(activity);
            updateFrequency(activity);
        }

        if (!activity.getManager().isPaidVersion() && canShowAds(activity) && !activity
                .getManager().isFirstRun()){
            loadInterstitialAd(activity);
        }
        else {
            Utils.log(Utils.LOG_TAG, "don't load interstitial ad: paid: " + activity
                    .getManager().isPaidVersion() + ", canShowAds: " + canShowAds(activity) + ", " +
                    "firstRun: " + activity.getManager().isFirstRun());
        }
    }

    private void loadInterstitialAd(Context context){
        // A loaded ad blocks further loads until it is shown, dismissed or fails to show.
        if (interstitialAd != null){
            return;
        }

        context = context.getApplicationContext(); // Prevent memory leak.

        AdRequest adRequest = new AdRequest.Builder().build();

        Utils.log(Utils.LOG_TAG, "................. loadInterstitialAd");

        InterstitialAd.load(context, Utils.getStringFromResource(R.string
                        .interstitial_ad_unit_id, context), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Utils.log(Utils.LOG_TAG,
                                "loading interstitial ad failed: " + loadAdError.getMessage());

                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        interstitialAd = ad;

                        Utils.log(Utils.LOG_TAG, "interstitial ad loaded");

                        // Each callback clears the field only if it still holds this ad, so a
                        // newer ad stored in the meantime is not dropped.
                        interstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        if (interstitialAd == ad) interstitialAd = null;
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        if (interstitialAd == ad) interstitialAd = null;
                                    }
                                });
                    }
                });
    }


    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    private boolean isAvailable(){
        return interstitialAd != null;
    }

    private boolean isTimeToShow(){
        Utils.log(Utils.LOG_TAG, "isTimeToShow: " + frequency + ", " +
                ""+ (System.currentTimeMillis() > nextTime));
        // Either condition is enough. With frequency 3 from config, the third eligible call brings
        // it to 0 and triggers a show, unless the interval ran out earlier.
        return frequency <= 0 || System.currentTimeMillis() > nextTime;
    }

    public void maybeShow(BaseActivity activity) {
        if (!activity.getManager().isPaidVersion() && canShowAds(activity)){
            // Decremented on every eligible call, even when no ad is ready, so it can go below
            // zero and keep isTimeToShow true until a show resets it.
            frequency--;

            if (isTimeToShow()){
                if (isAvailable()) {
                    getInstance().getInterstitialAd().show(activity);
                    // Cleared right after show so the preload below is not blocked; the dismiss
                    // callbacks then see a different value and leave the field alone.
                    interstitialAd = null;
                    updateNextTime(activity);
                    updateFrequency(activity);
                    // Preloads the next ad straight away so one is ready for the next opportunity.
                    getInstance().maybeLoadAd(activity);
                }
            }
        }
    }

    private void updateNextTime(BaseActivity activity){
        // The remote interval is in seconds; e.g. 120 becomes now + 120000 ms.
        this.nextTime = System.currentTimeMillis() +
                (activity.getManager().getAbConfig().getLong(FIRRemoteConfig.PARAM_INTERSTITIAL_ADS_TIME_INTERVAL) * 1000);
    }

    private void updateFrequency(BaseActivity activity){
        frequency = activity.getManager().getAbConfig().getLong(FIRRemoteConfig.PARAM_INTERSTITIAL_ADS_FREQUENCY);
    }

    /**
     * Requires both the remote interstitial switch and the GDPR preference, which defaults to
     * false when unset.
     */
    private boolean canShowAds(BaseActivity activity) {
        boolean showAds = activity.getManager().getAbConfig().getBoolean(FIRRemoteConfig.PARAM_SHOW_INTERSTITIAL_ADS);
        if (!showAds){
            return false;
        }

        SharedPreferences prefs = activity.getSharedPreferences("gdpr", Context.MODE_PRIVATE);

        // No GDPR consent given (yet). Don't show ads.
        return prefs.getBoolean("canShowAds", false);
    }

}

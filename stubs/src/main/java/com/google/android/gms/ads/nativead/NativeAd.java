// Stand-in for the Google Mobile Ads SDK's NativeAd (not served here): the stand-in AdLoader
// hands one out only under the test-only fill.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract void destroy();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}

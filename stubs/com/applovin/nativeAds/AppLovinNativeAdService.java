/* Stand-in for the AppLovin SDK, which can't be had here: with no network every load has no fill. */
package com.applovin.nativeAds;

public class AppLovinNativeAdService {
    public static final int NO_FILL = 204;

    public void loadNativeAds(int count, AppLovinNativeAdLoadListener listener) {
        listener.onNativeAdsFailedToLoad(NO_FILL);
    }
}

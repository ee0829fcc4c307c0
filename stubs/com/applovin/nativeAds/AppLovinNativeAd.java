/* Stand-in for the AppLovin SDK, which can't be had here: what a native ad offers. */
package com.applovin.nativeAds;

import android.content.Context;

public interface AppLovinNativeAd {
    String getTitle();

    String getDescriptionText();

    String getImageUrl();

    String getIconUrl();

    String getCtaText();

    String getClickUrl();

    long getZoneId();

    void launchClickTarget(Context context);
}

/* Stand-in for the AdMob SDK, which can't be had here: the type of a unified native ad. */
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}

/*
 * Requests one interstitial per showAd call and displays it from the load callback, unless the
 * activity it was built for is finishing by then. A failed load shows nothing.
 */
package com.master.booster.util;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.master.booster.ads.AdOrderHelper;

/**
 * Shows a full-screen AdMob ad (ad key 2) over an activity once it has loaded.
 */
public class AdLoader {

    private static AdLoader instance;
    private final Context context;

    private AdLoader(Context context) {
        // Keeps the application context, so the shared instance holds no activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AdLoader getInstance(Context context) {
        if (instance == null) {
            instance = new AdLoader(context);
        }
        return instance;
    }

    public void showAd(final Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AdOrderHelper.getAdMobId(context, 2));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // A load can finish after the user has left, and showing over a finishing activity
                // is skipped.
                if (!activity.isFinishing()) {
                    interstitialAd.show();
                }
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}

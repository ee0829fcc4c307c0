/*
 * Keeps one AdView and one AppLovin native ad per integer ad key, each stamped with the time it
 * was stored, in one process-wide instance. Putting a non-null ad replaces the entry and its time;
 * putting null removes both. The getters return an ad only while its stamp is at most 1,800,000 ms
 * old. They leave stale entries in place rather than removing them.
 */
package com.master.booster.ads;

import android.content.Context;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.HashMap;
import java.util.Map;

public class NativeAdCache {
    private static final String TAG = "NativeAdCache";
    private Context context;
    private static NativeAdCache instance;

    private Map<Integer, Long> nativeAdLoadTimes = new HashMap<Integer, Long>();
    private Map<Integer, NativeAd> nativeAds = new HashMap<Integer, NativeAd>();
    private Map<Integer, Long> unifiedAdLoadTimes = new HashMap<Integer, Long>();
    private Map<Integer, UnifiedNativeAd> unifiedNativeAds = new HashMap<Integer, UnifiedNativeAd>();
    private Map<Integer, Long> bannerLoadTimes = new HashMap<Integer, Long>();

    private Map<Integer, Long> interstitialLoadTimes = new HashMap<Integer, Long>();

    private Map<Integer, Long> nativeAdTimes = new HashMap<Integer, Long>();


    private Map<Integer, Long> adViewTimesExtra = new HashMap<Integer, Long>();
    private Map<Integer, AdView> adViews = new HashMap<Integer, AdView>();
    private Map<Integer, Long> adViewTimes = new HashMap<Integer, Long>();

    private Map<Integer, AppLovinNativeAd> appLovinAds = new HashMap<Integer, AppLovinNativeAd>();
    private Map<Integer, Long> appLovinTimes = new HashMap<Integer, Long>();

    private NativeAdCache(Context context) {
        this.context = context;
    }


    /**
     * Created on the first call and kept for the process; the first caller's context is the one
     * held, and later contexts are ignored.
     */
    public static NativeAdCache getInstance(Context context) {
        if (instance == null) {
            instance = new NativeAdCache(context);
        }
        return instance;
    }



    // Cached ads are only handed out for 30 minutes after they were stored.
    public AdView getAdView(int adKey) {
        AdView adView = null;
        if (adViewTimes.containsKey(adKey)) {
            long times = System.currentTimeMillis() - adViewTimes.get(adKey);
            // The limit is inclusive: an ad stored at time t is returned at t + 1,800,000 ms and
            // gives null from t + 1,800,001 ms. A time without a matching view also gives null.
            if (times <= 1000 * 60 * 30) {
                if (adViews.containsKey(adKey)) {
                    adView = adViews.get(adKey);
                }
            } else {
                adView = null;
            }
        }
        return adView;
    }


    /**
     * Writes the ad and its time together so both maps share keys; getAppLovinAd checks the time
     * map first.
     */
    public void putAppLovinAd(int adKey, AppLovinNativeAd appLovinAd) {
        if (appLovinAd != null) {
            appLovinAds.put(adKey, appLovinAd);
            appLovinTimes.put(adKey, System.currentTimeMillis());
        } else {
            if (appLovinAds.containsKey(adKey)) {
                appLovinAds.remove(adKey);
            }
            if (appLovinTimes.containsKey(adKey)) {
                appLovinTimes.remove(adKey);
            }
        }
    }

    public void putAdView(int adKey, AdView adView) {
        if (adView != null) {
            adViews.put(adKey, adView);
            adViewTimes.put(adKey, System.currentTimeMillis());
        } else {
            if (adViews.containsKey(adKey)) {
                adViews.remove(adKey);
            }
            if (adViewTimes.containsKey(adKey)) {
                adViewTimes.remove(adKey);
            }
        }
    }

    /**
     * Same 30-minute check as getAdView; an expired or absent entry gives null and stays in the
     * maps until replaced or cleared by putting null.
     */
    public AppLovinNativeAd getAppLovinAd(int adKey) {
        AppLovinNativeAd appLovinNativeAd = null;
        if (appLovinTimes.containsKey(adKey)) {
            long times = System.currentTimeMillis() - appLovinTimes.get(adKey);
            if (times <= 1000 * 60 * 30) {
                if (appLovinAds.containsKey(adKey)) {
                    appLovinNativeAd = appLovinAds.get(adKey);
                }
            }
        }
        return appLovinNativeAd;
    }
}

/*
 * Tests the native ad pipeline: the per-key ad type order that AdOrderHelper reads,
 * NativeAdManager's callbacks and view reuse, and NativeAdCache's expiry. A different order is
 * injected by wrapping the app context so that string resources read as the given order text.
 * AppTest clears the manager and cache singletons after each test, so each test starts without
 * them. Callbacks are recorded as short strings, so a whole sequence is checked with one equality.
 */
package com.master.booster.ads;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.google.android.gms.ads.AdView;
import com.master.booster.AppTest;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AdsTest extends AppTest {

    /**
     * The app, with another ad type order for ad key 1.
     */
    private Context withOrder(final String order) {
        final Resources resources = app.getResources();
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                // The wrapped Resources reuses the app's assets, metrics and configuration, so
                // only getString differs: it returns the order text whatever the id.
                return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                    @Override
                    public String getString(int id) {
                        return order;
                    }
                };
            }
        };
    }

    /**
     * Records each callback as "ready key type" or "failed key type".
     */
    private NativeAdManager.AdLoadCallback recorder(final List<String> calls, final List<View> views) {
        return new NativeAdManager.AdLoadCallback() {
            @Override
            public void onAdReady(int adKey, View adView, int adType) {
                calls.add("ready " + adKey + " " + adType);
                views.add(adView);
            }

            @Override
            public void onAdFailed(int adKey, int adType) {
                calls.add("failed " + adKey + " " + adType);
            }
        };
    }

    private View adLayout() {
        return android.view.LayoutInflater.from(app).inflate(world.unguent.celery.R.layout.ad_half_screen_layout, null, false);
    }

    @Test
    public void orderRules() {
        // The bundled JSON asset holds an empty object.
        assertEquals("{}", AssetJsonReader.readBdadJson(app).trim());
        // the resource is empty: the default order
        assertArrayEquals(new Integer[]{20, 30, 10, 50}, AdOrderHelper.getAdOrder(app, 1));
        // Traced on the default order 20, 30, 10, 50: after 30 comes 10, after the last code 50
        // comes 0, and a type not in the list gives 30; only 50 counts as last.
        assertEquals(10, AdOrderHelper.getNextAdType(app, 1, 30));
        assertEquals(0, AdOrderHelper.getNextAdType(app, 1, 50));
        assertEquals(30, AdOrderHelper.getNextAdType(app, 1, 99));
        assertTrue(AdOrderHelper.isLastAdType(app, 1, 50));
        assertFalse(AdOrderHelper.isLastAdType(app, 1, 20));
        assertFalse(AdOrderHelper.isLastAdType(app, 1, 99));
        // The three-digit text 203 yields 20, 30, 10, 40, while 5020 is read as the two-digit
        // codes 50 then 20.
        assertArrayEquals(new Integer[]{20, 30, 10, 40}, AdOrderHelper.getAdOrder(withOrder("203"), 1));
        assertArrayEquals(new Integer[]{50, 20}, AdOrderHelper.getAdOrder(withOrder("5020"), 1));
        // a code not ending in 0 is dropped
        assertEquals(0, AdOrderHelper.getNextAdType(withOrder("2031"), 1, 20));

        // Key 1 has a fixed AdMob unit id; keys 0 and 3 have none and give null.
        assertEquals("ca-app-pub-3940256099942544/6300978111", AdOrderHelper.getAdMobId(app, 1));
        assertNull(AdOrderHelper.getAdMobId(app, 0));
        assertNull(AdOrderHelper.getAdMobId(app, 3));
    }

    @Test
    public void adMobAdIsReadyAndItsViewIsReusedNextTime() {
        List<String> calls = new ArrayList<>();
        List<View> views = new ArrayList<>();
        NativeAdManager manager = NativeAdManager.getInstance(app);
        // The first request completes only after the looper runs: it gives one ready callback for
        // key 1 with type 20, the first code in the default order, carrying an AdView.
        manager.requestAd(12, adLayout(), 1, recorder(calls, views));
        idle(100);
        assertEquals("[ready 1 20]", calls.toString());
        assertTrue(views.get(0) instanceof AdView);
        // Attaching the view to a slot gives it a parent, so the next request shows whether a
        // reused view is detached.
        FrameLayout slot = new FrameLayout(app);
        slot.addView(views.get(0));

        // This second request answers synchronously, before any idling, with the same AdView, now
        // removed from the slot.
        manager.requestAd(12, adLayout(), 1, recorder(calls, views));
        assertEquals("[ready 1 20, ready 1 20]", calls.toString());
        assertSame(views.get(0), views.get(1));
        assertNull(views.get(1).getParent());
    }

    @Test
    public void aFailingTypeFallsThroughToTheNextAndAppLovinFails() {
        List<String> calls = new ArrayList<>();
        // With admobIds emptied and the order 2050, the only callback is a failure for type 50:
        // type 20 reports nothing and the request moves on to the next type.
        AdOrderHelper.admobIds.clear();
        NativeAdManager.getInstance(withOrder("2050")).requestAd(12, adLayout(), 1, recorder(calls, new ArrayList<View>()));
        idle(100);
        assertEquals("[failed 1 50]", calls.toString());
    }

    @Test
    public void cachedAdsServeThirtyMinutesAndCanBeRemoved() throws Exception {
        NativeAdCache cache = NativeAdCache.getInstance(app);
        // A dynamic proxy implements AppLovinNativeAd, with every method returning null, to give
        // an ad object without loading one.
        AppLovinNativeAd ad = (AppLovinNativeAd) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AppLovinNativeAd.class}, (proxy, method, args) -> null);
        cache.putAppLovinAd(1, ad);
        assertSame(ad, cache.getAppLovinAd(1));
        // The private map of store times is rewritten to set the ad's age just either side of 30
        // minutes: 5 s younger is still served, 5 s older gives null.
        Field times = NativeAdCache.class.getDeclaredField("appLovinTimes");
        times.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, Long> stored = (Map<Integer, Long>) times.get(cache);
        stored.put(1, System.currentTimeMillis() - 30 * 60 * 1000 + 5000);
        assertSame(ad, cache.getAppLovinAd(1));
        stored.put(1, System.currentTimeMillis() - 30 * 60 * 1000 - 5000);
        assertNull(cache.getAppLovinAd(1));
        cache.putAppLovinAd(1, ad);
        // Putting null for a key removes what was stored, for AppLovin ads and AdViews alike.
        cache.putAppLovinAd(1, null);
        assertNull(cache.getAppLovinAd(1));

        AdView view = new AdView(app);
        cache.putAdView(2, view);
        assertSame(view, cache.getAdView(2));
        cache.putAdView(2, null);
        assertNull(cache.getAdView(2));
    }
}

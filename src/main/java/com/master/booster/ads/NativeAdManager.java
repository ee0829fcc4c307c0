/*
 * Shows native-style ads from AppLovin or AdMob, trying providers in the per-key order that
 * AdOrderHelper supplies. requestAd stores a callback for the ad key and dispatches the first type
 * through requestAdWithReserved, which routes each type code to displayAdmobAd or
 * displayApplovinAd. Each of those first reuses an ad held in NativeAdCache for that key and
 * otherwise loads a new one, caching it once loaded. On a load failure the next type is looked up
 * and requested in turn, unless the failed type is the last one. Results reach the stored
 * AdLoadCallback as onAdReady with the ad view, or as onAdFailed, each tagged with the type code.
 */
package com.master.booster.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.master.booster.settings.ads.ids.AdIdsPrimary;
import com.master.booster.config.DebugConfig;
import com.master.booster.thread.AsyncExecutor;
import com.master.booster.util.DisplayUtils;

import java.util.HashMap;
import java.util.List;

import world.unguent.celery.R;

public class NativeAdManager {
    private static NativeAdManager instance;
    /**
     * One callback per ad key; a later requestAd for the same key replaces the earlier callback,
     * so late results from the first request go to the new one.
     */
    private HashMap<Integer,AdLoadCallback> listeners = new HashMap<>();

    private static final String TAG="NativeAdManager";
    private Context context;

    private NativeAdManager(Context context){
        this.context=context;
    }

    /**
     * Lazily created; the context given on the first call is kept for every later call and later
     * arguments are ignored.
     */
    public static NativeAdManager getInstance(Context context){
        if(instance==null)
            instance=new NativeAdManager(context);
        return instance;
    }

    /**
     * Fills the ad_title, ad_desc, ad_button, ad_image, ad_icon, ad_choices and
     * ad_choices_container views inside convertView, so that layout must contain these ids. A
     * cached AppLovin ad for the key is shown at once; otherwise a load is started and the same
     * filling happens in its callback.
     */
    private void displayApplovinAd(final int cornerRadius, final View convertView, final int adKey){
        if(DebugConfig.DEBUG){
            Log.d(TAG,"displayApplovinAd adkey:"+adKey);
        }
        final TextView title = (TextView) convertView.findViewById(R.id.ad_title);
        final TextView desc = (TextView) convertView.findViewById(R.id.ad_desc);
        final Button button = (Button) convertView.findViewById(R.id.ad_button);
        final ImageView image = (ImageView) convertView.findViewById(R.id.ad_image);
        final ImageView icon = (ImageView) convertView.findViewById(R.id.ad_icon);
        final ImageView choices = (ImageView) convertView.findViewById(R.id.ad_choices);
        final RelativeLayout choicesContainer = (RelativeLayout) convertView.findViewById(R.id.ad_choices_container);
        icon.setVisibility(View.VISIBLE);
        image.setVisibility(View.VISIBLE);

        AppLovinNativeAd ad =NativeAdCache.getInstance(context).getAppLovinAd(adKey);
        if(ad!=null) {
            NativeAdCache.getInstance(context).putAppLovinAd(adKey,ad);
            title.setText(ad.getTitle());
            desc.setText(ad.getDescriptionText());
            // True for a non-null context that is not an Activity, or for an Activity that is
            // neither destroyed nor finishing. When it fails, title and description are set but no
            // images, click handlers or callback follow.
            if(context!= null && ((context instanceof Activity && !((Activity)context).isDestroyed()) || !(context instanceof Activity)) && (!(context instanceof Activity) || !((Activity)context).isFinishing())) {
                // cornerRadius is given in dp and converted to pixels for the image transform.
                RequestOptions options = RequestOptions
                        .bitmapTransform(new RoundedCornersTransform(DisplayUtils.dpToPx(context, cornerRadius), 0, RoundedCornersTransform.GravityPosition.TOP));

                Glide.with(image)
                        .load(ad.getImageUrl()).apply(options).into(image);
                Glide.with(icon)
                        .load(ad.getIconUrl()).into(icon);
                button.setText(ad.getCtaText());
                // Both the whole ad view and its button open the ad's click target.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.launchClickTarget(context);
                    }
                });
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.launchClickTarget(context);
                    }
                });
                if(DebugConfig.DEBUG){
                    Log.d(TAG,"getCtaText"+ad.getCtaText()+",getClickUrl:"+ad.getClickUrl()+",getZoneId:"+ad.getZoneId());
                }
                if(listeners.containsKey(adKey)){
                    // Reports type 50 with the filled convertView as the ad view.
                    listeners.get(adKey).onAdReady(adKey,convertView, 50);
                }
            }
        }else{
            // Requests two native ads, though only the first of the list is used below.
            AppLovinSdk.getInstance(context).getNativeAdService().loadNativeAds(2,new AppLovinNativeAdLoadListener() {
                @Override
                public void onNativeAdsFailedToLoad(final int errorCode) {
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"onNativeAdsFailedToLoad errorCode:"+errorCode);
                    }
                    // Fallback and callback work is handed to AsyncExecutor.post instead of
                    // running inside the SDK listener.
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // onAdFailed is sent even when a fallback is started. Example: for
                            // order [50, 20], an AppLovin failure starts an AdMob request for the
                            // same container and the callback gets onAdFailed(adKey, 50) at once,
                            // possibly followed later by onAdReady(adKey, view, 20).
                            int type=AdOrderHelper.getNextAdType(context,adKey,50);
                            if(!AdOrderHelper.isLastAdType(context,adKey,50)){
                                requestAdWithReserved(cornerRadius,convertView,adKey,type);
                            }
                            if(DebugConfig.DEBUG){
                                Log.e(TAG, "adkey: "+adKey + ",Applovin ERROR CODE: " + errorCode);
                            }
                            if(listeners.containsKey(adKey)){
                                listeners.get(adKey).onAdFailed(adKey, 50);
                            }
                        }
                    });

                }

                @Override
                public void onNativeAdsLoaded(final List<AppLovinNativeAd> list) {
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"onNativeAdsLoaded");
                    }
                    AsyncExecutor.post(new Runnable() {
                        @Override
                        public void run() {
                            // Expects the loaded list to hold at least one ad.
                            AppLovinNativeAd ad = list.get(0);
                            // Caching the ad makes the next call for this key take the cached
                            // branch above without a network load.
                            NativeAdCache.getInstance(context).putAppLovinAd(adKey,ad);
                            title.setText(ad.getTitle());
                            desc.setText(ad.getDescriptionText());
                            if(context!= null && ((context instanceof Activity && !((Activity)context).isDestroyed()) || !(context instanceof Activity)) && (!(context instanceof Activity) || !((Activity)context).isFinishing())) {
                                RequestOptions options = RequestOptions
                                        .bitmapTransform(new RoundedCornersTransform(DisplayUtils.dpToPx(context, cornerRadius), 0, RoundedCornersTransform.GravityPosition.TOP));
                                Glide.with(image)
                                        .load(ad.getImageUrl()).apply(options).into(image);
                                Glide.with(icon)
                                        .load(ad.getIconUrl()).into(icon);
                                button.setText(ad.getCtaText());
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ad.launchClickTarget(context);
                                    }
                                });
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ad.launchClickTarget(context);
                                    }
                                });
                                if (DebugConfig.DEBUG) {
                                    Log.d(TAG, "getCtaText" + ad.getCtaText() + ",getClickUrl:" + ad.getClickUrl() + ",getZoneId:" + ad.getZoneId());
                                }
                                if (listeners.containsKey(adKey)) {
                                    listeners.get(adKey).onAdReady(adKey, convertView, 50);
                                }
                            }
                        }
                    });

                }
            });
        }
    }

    // 20 = AdMob, 40 = skipped in favour of the next type in the order, 50 = AppLovin
    private void requestAdWithReserved(int cornerRadius,View container,int adKey,int adType) {
        if(DebugConfig.DEBUG){
            Log.d(TAG,"requestAdWithReserved =====adkey:"+adKey+",type:"+adType);
        }
        switch (adType){
            case 40:
                // Asks for the type after 40 and dispatches it, so runs of 40 in the order are
                // passed over by recursion until a provider type is reached. A code other than 20,
                // 40 or 50 matches no case, so nothing is requested and no callback fires.
                requestAdWithReserved(cornerRadius,container,adKey,AdOrderHelper.getNextAdType(context,adKey,40));
                break;
            case 20:
                // Keys above ids.length get no AdMob attempt and no callback.
                if(adKey>AdIdsPrimary.ids.length)
                    return;
                displayAdmobAd(cornerRadius,container,adKey);
                break;
            case 50:
                displayApplovinAd(cornerRadius,container,adKey);
                break;
        }
    }

    private void displayAdmobAd(final int cornerRadius,final View container,final int adKey) {
        // The cached AdView is shown again instead of loading a new one.
        final AdView adView=NativeAdCache.getInstance(context).getAdView(adKey);
        if(DebugConfig.DEBUG){
            Log.d(TAG,"=======admob:"+adView+",adkey:"+adKey);
        }
        if(adView!=null){
            // Replaces any listener set when the view was first loaded; this one only logs, so
            // events on a reused view start no fallback and no callback.
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"=============onAdClosed adKey:"+adKey);
                    }
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"=================onAdFailedToLoad adkey:"+adKey);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"========================onAdLeftApplication adkey:"+adKey);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"=======================onAdLoaded adkey:"+adKey);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"===========================onAdOpened adkey:"+adKey);
                    }
                }
            });
            // A View can have only one parent, so the cached view is detached from its previous
            // container before the callback can add it elsewhere. The callback gets the AdView
            // itself, not the container passed in.
            if(listeners.containsKey(adKey)){
                if(adView.getParent()!=null){
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                listeners.get(adKey).onAdReady(adKey,adView, 20);
            }
        }else{
            // A new medium-rectangle (300×250) banner whose ad unit id comes from AdOrderHelper
            // for this key.
            final AdView newAdView=new AdView(context);
            newAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

            newAdView.setAdUnitId(AdOrderHelper.getAdMobId(context,adKey));
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "=======admob:" + adView + ",adkey:" + adKey+",admobAdkey:"+ AdOrderHelper.getAdMobId(context,adKey));
            }
            newAdView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Unlike the AppLovin path, an AdMob failure calls onAdFailed only when AdMob is
                    // last in the order, with no type left to try.
                    int type=AdOrderHelper.getNextAdType(context,adKey,20);
                    if(!AdOrderHelper.isLastAdType(context,adKey,20)){
                        requestAdWithReserved(cornerRadius,container,adKey,type);
                    }else if(listeners.containsKey(adKey)){
                        listeners.get(adKey).onAdFailed(adKey, 20);
                    }
                    if(DebugConfig.DEBUG){
                        Log.d(TAG,"=================onAdFailedToLoad adkey:"+adKey);
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The callback receives the AdView itself, and the view is then cached so the
                    // next request for this key takes the reuse branch.
                    if(listeners.containsKey(adKey)){
                        listeners.get(adKey).onAdReady(adKey,newAdView,20);
                    }
                    NativeAdCache.getInstance(context).putAdView(adKey,newAdView);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
            AdRequest.Builder builder = new AdRequest.Builder();
            if(DebugConfig.DEBUG) {
                // Debug builds register a test device on the request.
                builder.addTestDevice("YOUR_TEST_DEVICE_ID");
            }
            AdRequest adRequest = builder.build();
            newAdView.loadAd(adRequest);
        }
    }

    /**
     * The callback must be stored before dispatch, because the cached-ad paths call onAdReady
     * synchronously inside requestAdWithReserved. Example: if getAdOrder gives [20, 50], AdMob is
     * tried first and AppLovin only after an AdMob failure.
     */
    public void requestAd(int cornerRadius,View convertView, int adKey, AdLoadCallback callback) {
        listeners.put(adKey,callback);
        requestAdWithReserved(cornerRadius,convertView, adKey,AdOrderHelper.getAdOrder(context, adKey)[0]);
    }

    /**
     * adType in both methods is the provider code that produced the result: 20 for AdMob, 50 for
     * AppLovin.
     */
    public interface AdLoadCallback{
        void onAdReady(int adKey,View adView,int adType);
        void onAdFailed(int adKey,int adType);
    }
}

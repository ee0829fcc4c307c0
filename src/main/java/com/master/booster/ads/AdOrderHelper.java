/*
 * Decides which two-digit ad vendor code to try next for a placement key, and hands out placement
 * IDs. The order for each key comes from a string resource, is split into codes by parseAdOrder,
 * and is reread on every call to getNextAdType, isLastAdType or getAdOrder. These methods let a
 * caller step through vendors until the last one. initIds fills the static ID lists from two ID
 * arrays, and getAdMobId reads from them, so initIds must run first. All state is static and
 * shared across the process.
 */
package com.master.booster.ads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.master.booster.settings.ads.ids.AdIdsPrimary;
import com.master.booster.settings.ads.ids.AdIdsSecondary;

import java.util.ArrayList;

import static com.master.booster.config.DebugConfig.DEBUG;

public class AdOrderHelper {

    private static final String TAG = "AdOrderHelper";

    /**
     * These lists are static; initIds appends to admobIds, backupAdIds and adIndexes without
     * clearing them, so a second call duplicates every entry.
     */
    public static ArrayList<String> adIds = new ArrayList<String>();
    public static ArrayList<String> admobIds = new ArrayList<String>();
    public static ArrayList<String> secondaryAdIds = new ArrayList<String>();
    public static ArrayList<String> tertiaryAdIds = new ArrayList<String>();
    public static ArrayList<String> backupAdIds = new ArrayList<String>();
    /**
     * Holds 0 up to one less than the longer ID array's length; with 3 primary and 5 secondary IDs
     * it holds 0 to 4.
     */
    public static ArrayList<Integer> adIndexes = new ArrayList<Integer>();


    public static String clickRateIdPrefix = "fb_ad_click_rate_id_";

    /**
     * Returns the code after adType in adKey's order, or 0 when adType is last. With order 20, 30,
     * 10, 50, adType 30 gives 10 and adType 50 gives 0. An adType absent from the order leaves
     * position at 0 and is answered as if it were first, so 40 gives 30.
     */
    public static int getNextAdType(Context context,int adKey,int adType) {
        int position = 0;
        Integer[] adorder = getAdOrder(context,adKey);
        for(int i =0;i<adorder.length;i++){
            if(adorder[i]==adType){
                position = i;
                break;
            }
        }

        int nextAdType =0;

        if(position != adorder.length-1){
            nextAdType= adorder[position+1];
        }

        if (DEBUG) {
            Log.d(TAG , "==============adkey:"+adKey+",adType:"+nextAdType+"adorder.length:"+adorder.length+"index:"+position);
        }





        return nextAdType;
    }

    /**
     * adkey is 1-based: 1 maps to index 0. A key of 0 or less, or one past the list end (including
     * before initIds has filled it), gives null.
     */
    public static String getAdMobId(Context context, int adkey) {
        adkey = adkey - 1;
        if (DEBUG) {
            Log.d(TAG, "adkey:" + adkey + ",admobids.size:" + admobIds.size());
        }
        if (adkey >= 0 && adkey < admobIds.size()) {
            if (DEBUG) {
                Log.d(TAG, "adkey:" + adkey + ",locale admobId:" + admobIds.get(adkey));
            }
            return admobIds.get(adkey);
        }
        return null;
    }


    public static void initIds(Context context) {
        String[] adMobIds = AdIdsPrimary.ids;
            for (int i = 0; i < adMobIds.length; i++) {
                admobIds.add(adMobIds[i]);
            }


        String[] backupIds = AdIdsSecondary.ids;
            for (int i = 0; i < backupIds.length; i++) {
                backupAdIds.add(backupIds[i]);
            }

        int length = 0;
        if (adMobIds.length < backupIds.length) {
            length = backupIds.length;
        } else {
            length = adMobIds.length;
        }

        for (int i = 0; i < length; i++) {
            adIndexes.add(i);
        }
    }





    // Splits the order string into two-digit vendor codes; only codes ending in 0 are kept.
    private static Integer[] parseAdOrder(String adOrder) {
        // "20301050" gives 4 entries: 20, 30, 10, 50. A chunk that is not digits or does not end
        // in 0 is dropped. For example, "2031" gives [20].
        int length = adOrder.length() / 2;
        ArrayList<Integer> adOrderList = new ArrayList<Integer>();
        for (int i = 0; i < length; i++) {
            String vendorCode = "";
            // The last chunk takes every remaining character, so an odd-length string such as
            // 20100 would give 20 and 100; getAdOrder rejects odd lengths before parsing.
            if (i == length - 1) {
                vendorCode = adOrder.substring(i * 2,
                        adOrder.length());
            } else {
                vendorCode = adOrder
                        .substring(i * 2, i * 2 + 2);
            }

            if (!TextUtils.isEmpty(vendorCode)
                    && TextUtils.isDigitsOnly(vendorCode)
                    && vendorCode.endsWith("0")) {
                int adVendor = Integer.parseInt(vendorCode);
                adOrderList.add(adVendor);
            }
        }

        return adOrderList.toArray(new Integer[0]);
    }

    /**
     * Reads the string resource named ad_show_order_id_ followed by adKey, so each placement key
     * needs a matching resource. An empty value falls back to 20301050.
     */
    public static String getAdOrderString(Context context,int adKey) {
        int localeAdOrderId = context.getResources().getIdentifier(
                "ad_show_order_id_" + adKey, "string",
                context.getPackageName());
        String localeAdOrderByid = context.getResources().getString(
                localeAdOrderId);

        if (DEBUG) {
            Log.d(TAG , "===========adkey:"+adKey+",localeAdOrderByid:"+localeAdOrderByid);
        }

        if (!TextUtils.isEmpty(localeAdOrderByid)) {
            return localeAdOrderByid;

        }
        return "20301050";
    }


    /**
     * True when adType is at the last position of adKey's order. An absent adType counts as
     * position 0, so it is then true only for a one-entry order.
     */
    public static boolean isLastAdType(Context context,int adKey,int adType) {
        if (DEBUG) {
            Log.d(TAG, "================getIsShowSelfAd adType:" + adType);
        }
        int position = 0;

        Integer[] adOrder = getAdOrder(context,adKey);
        for(int i =0;i<adOrder.length;i++){
            if(adOrder[i]==adType){
                position = i;
                break;
            }
        }

        if (DEBUG) {
            Log.d(TAG, "===============position:" + position + ",adOrder.length:" + adOrder.length);
        }
        if (position ==adOrder.length - 1) {
            return true;
        } else {
            return false;
        }

    }


    public static Integer[] getAdOrder(Context context,int adKey){
        String adorder = getAdOrderString(context, adKey);
        if (DEBUG) {
            Log.d(TAG, "adkey:" + adKey + "adorder:" + adorder);
        }
        // Odd-length or unparsable strings give 20, 30, 10, 40, which differs from
        // getAdOrderString's 20301050 default (20, 30, 10, 50).
        if (TextUtils.isEmpty(adorder) || adorder.length() % 2 != 0) {
            return new Integer[]{20, 30, 10, 40};
        }
        Integer[] adOrder = parseAdOrder(adorder);
        if (adOrder == null || adOrder.length <= 0) {
            adOrder = new Integer[]{20, 30, 10, 40};
        }else{
            if (DEBUG) {
                for (int i = 0; i < adOrder.length; i++) {
                    Log.d(TAG, "============== " + "adkey :" + adKey + ",adOrder" +
                            "addDapposition i:" + i + ",adOrderaddDapadVendor:" + adOrder[i]);
                }
            }
        }
        return adOrder;
    }

}

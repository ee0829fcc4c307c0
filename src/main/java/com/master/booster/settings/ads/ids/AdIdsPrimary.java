package com.master.booster.settings.ads.ids;

/**
 * AdMob ad unit ids, read by ad key from 1: key 1 is the medium rectangle of every ad slot, key 2
 * the full-screen ad. These are Google's published test ad units.
 */
public class AdIdsPrimary {
    public static String[] ids = {
            "ca-app-pub-3940256099942544/6300978111",
            "ca-app-pub-3940256099942544/1033173712"
    };
}

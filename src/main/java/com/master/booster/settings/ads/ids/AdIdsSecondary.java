package com.master.booster.settings.ads.ids;

/**
 * Backup ad unit ids. These are Google's published test ad units.
 */
public class AdIdsSecondary {
    public static String[] ids = {
            "ca-app-pub-3940256099942544/2247696110"
    };
}

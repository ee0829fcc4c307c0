/*
 * Converts between dp and pixels with the display density, rounding to the nearest integer.
 */
package com.master.booster.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts between dp and pixels and reads the screen size.
 */
public class DisplayUtils {

    public static int dpToPx(Context context, int dp) {
        // For example, 16dp at density 2.625 is 42px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the system resources, so it needs no context.
     */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}

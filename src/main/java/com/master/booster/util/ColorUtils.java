package com.master.booster.util;

import android.graphics.Color;

/**
 * Colours derived from the screen colours.
 */
public class ColorUtils {

    /**
     * A darker shade of color, for the status bar above it.
     */
    public static int toStatusBarColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }
}

package com.master.booster.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;

/**
 * Colours the status bar above a drawer layout.
 */
public class StatusBarUtils {

    /**
     * Sets the status bar to color darkened by a black veil of the given alpha (0 to 255), and
     * has the drawer draw it.
     */
    public static void setup(Activity activity, DrawerLayout drawerLayout, int color, int alpha) {
        float keep = 1 - alpha / 255f;
        int veiled = Color.rgb((int) (Color.red(color) * keep), (int) (Color.green(color) * keep),
                (int) (Color.blue(color) * keep));
        drawerLayout.setStatusBarBackgroundColor(veiled);
        activity.getWindow().setStatusBarColor(veiled);
    }
}

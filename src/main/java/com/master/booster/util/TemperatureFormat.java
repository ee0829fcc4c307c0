package com.master.booster.util;

import android.content.Context;

import com.master.booster.settings.AppPreferences;

import java.util.Locale;

/**
 * Shows a Celsius reading in the unit chosen in the settings.
 */
public class TemperatureFormat {

    /**
     * A plain decimal with one place and a dot, so callers can parse it back: 40 gives "40.0",
     * or "104.0" in Fahrenheit.
     */
    public static String format(Context context, double celsius) {
        double value = AppPreferences.getOrCreate(context).isCelsius() ? celsius : celsius * 9 / 5 + 32;
        return String.format(Locale.ENGLISH, "%.1f", value);
    }

    public static String getUnit(Context context) {
        return AppPreferences.getOrCreate(context).isCelsius() ? "°C" : "°F";
    }
}

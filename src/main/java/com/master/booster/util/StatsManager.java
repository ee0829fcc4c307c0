/*
 * Keeps one counter per event id in a private preferences file, shared through a lazily created
 * instance built on the application context.
 */
package com.master.booster.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.master.booster.BoostApplication;

/**
 * Counts how often each event id happens, in the "stats" preferences under "event_<id>".
 */
public class StatsManager {

    private static StatsManager instance;
    private final SharedPreferences preferences;

    private StatsManager(Context context) {
        preferences = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
    }

    public static synchronized StatsManager getInstance() {
        if (instance == null) {
            instance = new StatsManager(BoostApplication.getAppContext());
        }
        return instance;
    }

    public void recordEvent(int event) {
        String key = "event_" + event;
        // Reads the current count (0 if absent), writes count + 1 and applies it asynchronously.
        // For example, event 3 seen twice before stores 3 under "event_3".
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}

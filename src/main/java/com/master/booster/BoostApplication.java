package com.master.booster;

import android.app.Application;
import android.content.Context;

import com.master.booster.ads.AdOrderHelper;
import com.master.booster.settings.AppPreferences;

/**
 * The application: fills the ad id lists and records the first start, from which the drawer and
 * the profile page count days.
 */
public class BoostApplication extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        AdOrderHelper.initIds(this);
        AppPreferences preferences = AppPreferences.getOrCreate(appContext);
        if (preferences.getFirstStartTime() == 0) {
            preferences.setFirstStartTime(System.currentTimeMillis());
        }
    }
}

/*
 * Reads and writes app-wide settings and counters in the private SharedPreferences file
 * global_config, through one shared instance. initialize or getOrCreate must build that instance
 * before getInstance is called; otherwise getInstance throws. Each setter writes one key, and its
 * getter reads the same key with a default used when nothing is stored. Setters using commit write
 * to disk before returning; those using apply return at once and write in the background.
 */
package com.master.booster.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds no copy of any value; each getter reads straight from SharedPreferences, so a value
 * written with apply is visible at once in this process.
 */
public class AppPreferences {

    private static AppPreferences instance;
    private final SharedPreferences preferences;
    /**
     * Set only by initialize; getOrCreate leaves it unset.
     */
    private static Context appContext;

    private AppPreferences(Context context) {
        preferences = context.getSharedPreferences("global_config", Context.MODE_PRIVATE);
    }

    /**
     * Throws IllegalStateException until initialize or getOrCreate has run.
     */
    public static synchronized AppPreferences getInstance() {
        if (instance == null) {
            throw new IllegalStateException(AppPreferences.class.getSimpleName() +
                    " is not initialized, call initialize(..) method first.");
        }
        return instance;
    }

    /**
     * Only the first call has effect; later calls keep the preferences opened with the first
     * context.
     */
    public static synchronized void initialize(Context context) {
        if (instance == null) {
            // Create the instance
            instance = new AppPreferences(context);
            appContext = context;
        }
    }

    /**
     * Unlike getInstance this does not throw, and unlike initialize it does not record appContext.
     */
    public static synchronized AppPreferences getOrCreate(Context context) {
        if (instance == null) {
            // Create the instance
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setVersionCode(int versionCode) {
        preferences.edit().putInt("version_code", versionCode).commit();
    }

    public int getVersionCode() {
        // -1 is returned when setVersionCode has never stored a value.
        return preferences.getInt("version_code", -1);
    }

    public void setLastCleanMem(int lastCleanMem) {
        preferences.edit().putInt("last_clean_mem", lastCleanMem).apply();
    }

    public int getLastCleanMem() {
        // Int counters default to 0, so an unset counter and a stored zero read the same.
        return preferences.getInt("last_clean_mem", 0);
    }


    public void setCpuLastClean(long cpuLastClean) {
        preferences.edit().putLong("cpu_last_clean", cpuLastClean).apply();
    }

    public long getCpuLastClean() {
        // Time values are longs kept exactly as the caller passed them; 0 means none has been
        // stored.
        return preferences.getLong("cpu_last_clean", 0);
    }

    public int getOperatorTimes() {
        return preferences.getInt("operator_times", 0);
    }

    public void setOperatorTimes(int operatorTimes) {
        preferences.edit().putInt("operator_times", operatorTimes).commit();
    }

    public void setOperateTime(long operateTime) {
        preferences.edit().putLong("operate_time", operateTime).commit();
    }

    public void setLastNotificationTime(long lastNotificationTime) {
        preferences.edit().putLong("last_notification_time", lastNotificationTime).apply();
    }

    public long getLastNotificationTime() {
        return preferences.getLong("last_notification_time", 0);
    }

    public void setLastMemNotificationTime(long time) {
        // The key text must match the getter's exactly, as written; changing it in one place
        // leaves values stored under the old key unreadable.
        preferences.edit().putLong("last_memnotification_notificatino_time", time).commit();
    }

    public long getLastMemNotificationTime() {
        return preferences.getLong("last_memnotification_notificatino_time", 0);
    }

    public void setLastCpuNotificationTime(long time) {
        preferences.edit().putLong("last_cpunotication_notification_time", time).commit();
    }

    public long getLastCpuNotificationTime() {
        return preferences.getLong("last_cpunotication_notification_time", 0);
    }

    public void setBoostSaveApps(int boostSaveApps) {
        preferences.edit().putInt("boost_save_apps", boostSaveApps).commit();
    }

    public int getBoostSaveApps() {
        return preferences.getInt("boost_save_apps", 0);
    }

    public void setBatterySaveApps(int batterySaveApps) {
        preferences.edit().putInt("battery_save_apps", batterySaveApps).commit();
    }

    public int getBatterySaveApps() {
        return preferences.getInt("battery_save_apps", 0);
    }

    public void setSaveSpace(long saveSpace) {
        preferences.edit().putLong("save_space", saveSpace).commit();
    }

    public long getSaveSpace() {
        return preferences.getLong("save_space", 0);
    }

    public void setLastBoostedTime(long lastBoostedTime) {
        preferences.edit().putLong("last_boosted_time", lastBoostedTime).commit();
    }

    public long getLastBoostedTime() {
        return preferences.getLong("last_boosted_time", 0);
    }

    public void setShowRateOperateTimes(int times) {
        preferences.edit().putInt("show_rate_operate_times", times).commit();
    }

    public int getShowRateOperateTimes() {
        return preferences.getInt("show_rate_operate_times", 0);
    }

    public void setRateCardShowedTime(long times) {
        preferences.edit().putLong("rate_card_showed_time", times).commit();
    }

    public long getRateCardShowedTime() {
        return preferences.getLong("rate_card_showed_time", 0);
    }

    public void setNotificationShow(boolean isShow) {
        preferences.edit().putBoolean("is_notification_show", isShow).commit();
    }

    public boolean isNotificationShow() {
        return preferences.getBoolean("is_notification_show", false);
    }

    public void setHiddenNotificationSet(Set<String> hiddenNotificationSet) {
        // Writes an empty set first and then the given set, each with its own commit, so the key
        // briefly holds an empty set between the two writes.
        preferences.edit().putStringSet("hidden_notification_set", new HashSet<String>()).commit();
        preferences.edit().putStringSet("hidden_notification_set", hiddenNotificationSet).commit();
    }

    public Set<String> getHiddenNotificationSet() {
        // A missing key gives a new empty set.
        return preferences.getStringSet("hidden_notification_set", new HashSet<String>());
    }


    public void setNotificationWhiteList(Set<String> notificationWhiteList) {
        // Same two-step write as setHiddenNotificationSet.
        preferences.edit().putStringSet("notification_white_list", new HashSet<String>()).commit();
        preferences.edit().putStringSet("notification_white_list", notificationWhiteList).commit();
    }

    public Set<String> getNotificationWhiteList() {
        return preferences.getStringSet("notification_white_list", new HashSet<String>());
    }

    public void setCleanTimes(int cleanTimes) {
        preferences.edit().putInt("clean_times", cleanTimes).commit();
    }

    public int getCleanTimes() {
        return preferences.getInt("clean_times", 0);
    }

    public void setCpuTempBeforeClean(float temp) {
        preferences.edit().putFloat("cpu_temp_before_clean", temp).apply();
    }

    public void setCooldownTemp(float cooldownTemp) {
        preferences.edit().putFloat("cooldown_temp", cooldownTemp).commit();
    }

    public float getCooldownTemp() {
        return preferences.getFloat("cooldown_temp", 0);
    }

    public void setCelsius(boolean celsius) {
        preferences.edit().putBoolean("celsius", celsius).apply();
    }

    public boolean isCelsius() {
        // Defaults to true until setCelsius(false) is stored.
        return preferences.getBoolean("celsius", true);
    }

    public void setWhiteList(Set<String> whiteList) {
        // Unlike the two notification set setters, this writes the set once, with apply.
        preferences.edit().putStringSet("white_list", whiteList).apply();
    }

    public Set<String> getWhiteList() {
        return preferences.getStringSet("white_list", new HashSet<String>());
    }


    public void setCanCleanMem(int canCleanMem) {
        // The int argument is widened and stored with putLong, so the key holds a long and must be
        // read with getLong, as getCanCleanMem does; SharedPreferences throws ClassCastException
        // when a key is read as another type.
        preferences.edit().putLong("can_clean_mem", canCleanMem).commit();
    }

    public long getCanCleanMem() {
        return preferences.getLong("can_clean_mem", 0);
    }


    public void setLastCleanedTime(long lastCleanedTime) {
        preferences.edit().putLong("last_cleaned_time", lastCleanedTime).commit();
    }

    public void setCleanedTrashSize(String size) {
        preferences.edit().putString("cleaned_trash_size", size).commit();
    }

    public String getCleanedTrashSize() {
        // Null when no size has been stored; the size is kept as the caller's string.
        return preferences.getString("cleaned_trash_size", null);
    }

    public long getLastCleanedTime() {
        return preferences.getLong("last_cleaned_time", 0);
    }

    public void setFirstStartTime(long firstStartTime) {
        preferences.edit().putLong("first_start_time", firstStartTime).commit();
    }

    public long getFirstStartTime() {
        return preferences.getLong("first_start_time", 0);
    }

    public void setBatterySave(long batterySave) {
        preferences.edit().putLong("battery_save", batterySave).commit();
    }

    public long getBatterySave() {
        return preferences.getLong("battery_save", 0);
    }


    public void setCpuCoolCount(int cpuCoolCount) {
        preferences.edit().putInt("cpu_cool_count", cpuCoolCount).commit();
    }

    public int getCpuCoolCount() {
        return preferences.getInt("cpu_cool_count", 0);
    }

    public void setAddShortCutTime(long addShortCutTime) {
        // This key is camelCase, unlike the others; keep it as written so stored values stay
        // readable.
        preferences.edit().putLong("addShortCutTime", addShortCutTime).commit();
    }

    public long getAddShortCutTime() {
        return preferences.getLong("addShortCutTime", 0);
    }



}

/*
 * Gives activities one place to initialize AppPreferences. It also collects the running apps of
 * other packages, with label, icon and memory, by combining ActivityManager's process list with
 * PackageManager lookups. The usage-access check reads the usage-stats app-op for this app's own
 * uid.
 */
package com.master.booster.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Process;

import com.master.booster.bean.AppInfo;
import com.master.booster.settings.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide setup, the running apps and the usage access check.
 */
public class AppUtils {

    private static AppUtils instance;

    public static synchronized AppUtils getInstance(Context context) {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Every activity calls this first, so that AppPreferences.getInstance() works.
     */
    public static void init(Activity activity) {
        // Uses the application context, so the preferences do not keep the calling activity.
        AppPreferences.initialize(activity.getApplicationContext());
    }

    /**
     * The settings switch for the ongoing notification.
     */
    public static boolean isNotificationEnabled(Context context) {
        return AppPreferences.getOrCreate(context).isNotificationShow();
    }

    /**
     * The running app processes of other installed apps, with name, icon and memory (KB, -1 when
     * the system does not tell).
     */
    public List<AppInfo> getRunningApps(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which gives an empty list here.
        if (processes == null) {
            return apps;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process is named by its first listed package. Without a package list the process
            // name is used, and a secondary process such as pkg:remote finds no app and is skipped
            // below.
            String packageName = process.pkgList != null && process.pkgList.length > 0
                    ? process.pkgList[0] : process.processName;
            if (packageName == null || packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo info = new AppInfo();
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                info.name = applicationInfo.loadLabel(packageManager).toString();
                info.icon = applicationInfo.loadIcon(packageManager);
            } catch (PackageManager.NameNotFoundException e) {
                // Processes with no installed application behind them are left out.
                continue;
            }
            info.packageName = packageName;
            info.pid = process.pid;
            // One lookup per process; the total PSS is in KB.
            Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{process.pid});
            // Without memory info, the field keeps the value AppInfo gives it.
            if (memoryInfos != null && memoryInfos.length > 0 && memoryInfos[0] != null) {
                info.memory = memoryInfos[0].getTotalPss();
            }
            apps.add(info);
        }
        return apps;
    }

    public boolean hasUsageAccess(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; MODE_DEFAULT and MODE_IGNORED are both treated as no access.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}

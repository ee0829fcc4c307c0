/*
 * Parses /proc/meminfo line by line into available and total KB, and derives used memory from
 * them. killProcesses asks the system to kill the background processes of each named package.
 */
package com.master.booster.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Reads the system memory from /proc/meminfo, in KB, and stops apps.
 */
public class MemoryUtils {

    static File memInfoFile = new File("/proc/meminfo");

    /**
     * {available KB, total KB}. Available is MemAvailable, or MemFree + Buffers + Cached on kernels
     * without it; both are 0 when the file can't be read.
     */
    public static int[] getMemoryInfo() {
        // available starts at -1, so a missing MemAvailable line can be told apart from a reading
        // of 0.
        long total = 0, available = -1, free = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(memInfoFile))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Splits a line such as "MemTotal:  3891200 kB" into the key, the number and the
                // unit.
                String[] parts = line.split("\\s+");
                if (parts.length < 2) {
                    continue;
                }
                long kb = Long.parseLong(parts[1]);
                switch (parts[0]) {
                    case "MemTotal:":
                        total = kb;
                        break;
                    case "MemAvailable:":
                        available = kb;
                        break;
                    case "MemFree:":
                    case "Buffers:":
                    case "Cached:":
                        free += kb;
                        break;
                }
            }
        } catch (IOException | NumberFormatException e) {
            // Any unreadable file or non-numeric value discards all the lines read so far.
            return new int[]{0, 0};
        }
        // For example, MemFree 100000, Buffers 20000 and Cached 300000 with no MemAvailable give
        // 420000 available.
        return new int[]{(int) (available >= 0 ? available : free), (int) total};
    }

    /**
     * {used KB, total KB}.
     */
    public static int[] getSystemMemory() {
        int[] info = getMemoryInfo();
        // Used is total minus available, so 2000000 total and 500000 available give 1500000; a
        // failed read gives {0, 0}.
        return new int[]{info[1] - info[0], info[1]};
    }

    public static void killProcesses(Context context, List<String> packageNames) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (String packageName : packageNames) {
            activityManager.killBackgroundProcesses(packageName);
        }
    }
}

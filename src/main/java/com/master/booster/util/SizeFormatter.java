package com.master.booster.util;

import java.util.Locale;

/**
 * Formats byte counts with no space before the unit and a dot as the decimal separator whatever
 * the locale: "512B", "5KB", "12.7MB", "1.2GB". Callers cut the unit off and parse the number.
 */
public class SizeFormatter {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    public static String format(long bytes) {
        if (bytes >= GB) {
            return String.format(Locale.ENGLISH, "%.1fGB", (double) bytes / GB);
        } else if (bytes >= MB) {
            return String.format(Locale.ENGLISH, "%.1fMB", (double) bytes / MB);
        } else if (bytes >= KB) {
            return bytes / KB + "KB";
        }
        return bytes + "B";
    }

    public static String formatKb(int kb) {
        return format(kb * KB);
    }
}

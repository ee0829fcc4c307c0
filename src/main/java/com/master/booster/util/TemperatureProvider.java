/*
 * Scans /sys/class/thermal in listing order for a thermal_zone whose type file contains "cpu", and
 * returns its temp scaled to degrees; zones that fail to read or parse are passed over. With no
 * such zone it falls back to the battery temperature from the sticky battery broadcast, and to 0
 * when that is missing too.
 */
package com.master.booster.util;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.master.booster.BoostApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The CPU temperature in °C: from the first thermal zone whose type names the CPU, else the
 * battery's.
 */
public class TemperatureProvider {

    static File thermalDir = new File("/sys/class/thermal");
    private static TemperatureProvider instance;

    public static synchronized TemperatureProvider getInstance() {
        if (instance == null) {
            instance = new TemperatureProvider();
        }
        return instance;
    }

    public double getTemperature() {
        File[] zones = thermalDir.listFiles();
        if (zones != null) {
            for (File zone : zones) {
                try {
                    if (zone.getName().startsWith("thermal_zone")
                            && readLine(new File(zone, "type")).toLowerCase().contains("cpu")) {
                        // A reading of 45000 becomes 45.0, and a reading of 45 stays 45.0.
                        double value = Double.parseDouble(readLine(new File(zone, "temp")));
                        // Most kernels report millidegrees, some whole degrees.
                        return value > 1000 ? value / 1000 : value;
                    }
                } catch (IOException | NumberFormatException e) {
                    // an unreadable zone is skipped
                }
            }
        }
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything.
        Intent battery = BoostApplication.getAppContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The battery reports tenths of a degree, so 312 gives 31.2.
        return battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
    }

    private static String readLine(File file) throws IOException {
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            // An empty file reads as "", which contains no "cpu" and fails to parse as a
            // temperature.
            return line == null ? "" : line.trim();
        }
    }
}

/*
 * Checks device readings and the app list's selection on the screens, each test against a small
 * setup made by helpers inherited from AppTest and then a few asserts on the result. The
 * temperature and unit tests and the memory test read the shared preferences and the static
 * meminfo file. The size test swaps the default locale and puts it back in a finally block.
 */
package com.master.booster.util;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.FrameLayout;

import com.master.booster.AppTest;
import com.master.booster.adapter.AppAdapter;
import com.master.booster.bean.AppInfo;
import com.master.booster.settings.AppPreferences;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import world.unguent.celery.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The readings and rules the screens rest on: temperature, memory, sizes, running apps and the
 * app list's selection.
 */
public class DeviceReadingsTest extends AppTest {

    @Test
    public void temperatureComesFromTheCpuZoneElseTheBattery() throws Exception {
        // The test expects "45000" read as millidegrees to give 45.0, while the small "52" in a
        // zone of another name gives 52.0 unchanged.
        thermalZone("cpu-thermal", "45000");
        assertEquals(45.0, TemperatureProvider.getInstance().getTemperature(), 0.001);
        thermalZone("soc_cpu", "52");
        assertEquals(52.0, TemperatureProvider.getInstance().getTemperature(), 0.001);

        // With only a battery-named zone, the test expects the battery broadcast's extra in tenths
        // of a degree to be used: 315 gives 31.5.
        thermalZone("battery", "30000");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        assertEquals(31.5, TemperatureProvider.getInstance().getTemperature(), 0.001);
    }

    @Test
    public void temperatureShowsInTheChosenUnit() {
        assertEquals("40.0", TemperatureFormat.format(app, 40));
        assertEquals("°C", TemperatureFormat.getUnit(app));
        AppPreferences.getOrCreate(app).setCelsius(false);
        // After the Celsius switch is turned off, 40 degrees gives 40 × 9 / 5 + 32 = 104.0.
        assertEquals("104.0", TemperatureFormat.format(app, 40));
        assertEquals("°F", TemperatureFormat.getUnit(app));
    }

    @Test
    public void memoryIsReadFromMeminfo() throws Exception {
        memInfo(4000000, 1500000);
        // The first element is the available memory and the second the total, both in kB as given.
        assertArrayEquals(new int[]{1500000, 4000000}, MemoryUtils.getMemoryInfo());
        // The system figure gives the used memory instead: 4000000 − 1500000 = 2500000.
        assertArrayEquals(new int[]{2500000, 4000000}, MemoryUtils.getSystemMemory());

        // older kernels: free + buffers + cached
        File old = File.createTempFile("meminfo", "");
        write(old, "MemTotal: 2000 kB\nMemFree: 100 kB\nBuffers: 20 kB\nCached: 300 kB\n");
        setStatic(MemoryUtils.class, "memInfoFile", old);
        // Without an available-memory line, the free, buffers and cached figures are added: 100 +
        // 20 + 300 = 420.
        assertArrayEquals(new int[]{420, 2000}, MemoryUtils.getMemoryInfo());

        setStatic(MemoryUtils.class, "memInfoFile", new File(old.getPath() + ".gone"));
        // An unreadable file gives zeros, not an exception.
        assertArrayEquals(new int[]{0, 0}, MemoryUtils.getMemoryInfo());
    }

    @Test
    public void sizesCarryTheirUnitWithADot() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // The German locale writes a decimal comma, so the asserts below show that a dot is still
        // used.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            assertEquals("512B", SizeFormatter.format(512));
            // 5420 bytes give 5.29 KB, and the expected "5KB" shows that kilobytes carry no
            // decimals.
            assertEquals("5KB", SizeFormatter.format(5 * 1024 + 300));
            assertEquals("12.7MB", SizeFormatter.format((long) (12.7 * 1024 * 1024)));
            assertEquals("1.2GB", SizeFormatter.format((long) (1.2 * 1024 * 1024 * 1024)));
            // 2048 kB is 2 MB, and megabytes keep one decimal even when it is zero.
            assertEquals("2.0MB", SizeFormatter.formatKb(2048));
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void runningAppsLeaveOutThisAppAndUnknownPackages() {
        runningApps("com.a.one", app.getPackageName());
        List<AppInfo> apps = AppUtils.getInstance(app).getRunningApps(app);
        assertEquals(1, apps.size());
        assertEquals("com.a.one", apps.get(0).packageName);
        // The name is expected to match the package name here.
        assertEquals("com.a.one", apps.get(0).name);
        assertEquals(100, apps.get(0).pid);
    }

    @Test
    public void appListRowsToggleTheSharedSelection() {
        AppAdapter adapter = new AppAdapter(app, app.getPackageManager());
        List<AppInfo> apps = new ArrayList<>();
        for (String name : new String[]{"com.a.one", "com.b.two"}) {
            AppInfo info = new AppInfo();
            info.packageName = name;
            apps.add(info);
        }
        Set<String> selected = new HashSet<>(Arrays.asList("com.a.one", "com.b.two"));
        final int[] count = {-1};
        adapter.setApps(apps);
        adapter.setSelectedPackages(selected);
        adapter.setOnSelectionChangeListener(new AppAdapter.OnSelectionChangeListener() {
            @Override
            public void onSelectionChanged(int selectedCount) {
                count[0] = selectedCount;
            }
        });
        View row = adapter.getView(0, null, new FrameLayout(app));
        // The click removes the package from the same set that was passed in, so the caller sees
        // the change with no copy made.
        row.findViewById(R.id.app_check_image).performClick();
        assertEquals(1, count[0]);
        assertEquals(new HashSet<>(Arrays.asList("com.b.two")), selected);
        assertEquals(View.GONE, row.findViewById(R.id.tv_memory).getVisibility());
        // A newly built row for the same position clicked again puts the package back, and the
        // count rises to 2.
        adapter.getView(0, null, new FrameLayout(app)).findViewById(R.id.app_check_image).performClick();
        assertEquals(2, count[0]);
        assertTrue(selected.contains("com.a.one"));
    }
}

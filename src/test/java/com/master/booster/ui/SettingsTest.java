/*
 * Robolectric tests for the settings menu and the smaller tool screens. The menu test chains
 * screens in a set order: the unit chosen in TempUnitActivity shows in the menu after a pause and
 * resume, and it then changes the CPU cooling readout. The other tests toggle the ongoing
 * notification, request an uninstall, stop apps from the battery saver and read the device status
 * figures from faked memory and thermal values.
 */
package com.master.booster.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.master.booster.AppTest;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.settings.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import world.unguent.celery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

    @Test
    public void menuRowsOpenTheirScreensAndTheChosenUnitShows() throws Exception {
        ActivityController<MenuActivity> controller = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity menu = controller.get();
        assertEquals("Celsius (°C)", text(menu, R.id.temp_unit));
        menu.findViewById(R.id.temp_unit_button).performClick();
        // Rows open their screens by class name; the about row also passes a target extra.
        assertEquals("com.master.booster.ui.TempUnitActivity", started(menu));
        menu.findViewById(R.id.ignore_list_button).performClick();
        assertEquals("com.master.booster.ui.WhiteListActivity", started(menu));
        menu.findViewById(R.id.btn_about).performClick();
        Intent about = shadowOf(menu).getNextStartedActivity();
        assertEquals("About", about.getStringExtra("target"));
        // The about screen is built from the very intent the menu started, so its title comes from
        // that extra.
        Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("About", text(aboutScreen, R.id.main_title_text));
        assertEquals("Version 1.0", text(aboutScreen, R.id.about_version));

        Activity unit = Robolectric.buildActivity(TempUnitActivity.class).setup().get();
        ((RadioGroup) unit.findViewById(R.id.unit_group)).check(R.id.unit_fahrenheit);
        // Leaves with the title back button after choosing Fahrenheit; the menu only shows the
        // change after pause and resume, so it rereads the unit on resume.
        unit.findViewById(R.id.main_title_left_button).performClick();
        assertTrue(unit.isFinishing());
        controller.pause().resume();
        assertEquals("Fahrenheit (°F)", text(menu, R.id.temp_unit));

        thermalZone("cpu-thermal", "50000");
        usageAccess(true);
        Activity cooler = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        // The 50 °C reading becomes 50 × 9 / 5 + 32 = 122.0 °F.
        assertEquals("122.0", text(cooler, R.id.temp));
        assertEquals("°F", text(cooler, R.id.unit));

        menu.findViewById(R.id.btn_back).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void notificationSwitchPostsAndCancelsTheOngoingNotification() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The switch and its row toggle the same preference: the first tap posts the notification
        // and the second cancels it.
        menu.findViewById(R.id.notification_switch).performClick();
        assertTrue(AppPreferences.getInstance().isNotificationShow());
        assertNotNull(shadowOf(manager).getNotification(NotificationHelper.notificationId));
        menu.findViewById(R.id.notification_btn).performClick();
        assertFalse(AppPreferences.getInstance().isNotificationShow());
        assertNull(shadowOf(manager).getNotification(NotificationHelper.notificationId));
    }

    @Test
    public void appManagerAsksToUninstallTheAppTapped() {
        installApp("com.user.app");
        Activity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        // Only the one installed user app is listed.
        assertEquals(1, list.getCount());
        // Clicking position 0 asks the system to delete that package through a package: URI.
        list.performItemClick(null, 0, 0);
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.user.app", uninstall.getDataString());
    }

    @Test
    public void batterySaverStopsTheChosenAppsAndCountsThem() {
        runningApps("com.a.one", "com.b.two");
        AppPreferences.getOrCreate(app).setWhiteList(Collections.singleton("com.b.two"));
        Activity activity = Robolectric.buildActivity(BatterySaverActivity.class).setup().get();
        // The ignored com.b.two is left out, leaving one row.
        assertEquals(1, ((ListView) activity.findViewById(R.id.app_list)).getCount());
        activity.findViewById(R.id.list_button).performClick();
        assertEquals("com.a.one", shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals(1, AppPreferences.getInstance().getBatterySaveApps());
        assertEquals("1 apps stopped", text(activity, R.id.list_status));
    }

    @Test
    public void deviceStatusShowsTheReadings() throws Exception {
        memInfo(4000000, 1000000);
        thermalZone("cpu-thermal", "45000");
        Activity activity = Robolectric.buildActivity(MyDeviceStatusActivity.class).setup().get();
        // Used memory is 3,000,000 KB: 3,000,000 / 1,048,576 ≈ 2.86 shows as 2.9GB, and 4,000,000
        // / 1,048,576 ≈ 3.81 shows as 3.8GB.
        assertEquals("Memory: 2.9GB / 3.8GB", text(activity, R.id.status_memory));
        assertEquals("CPU temperature: 45.0°C", text(activity, R.id.status_cpu));
        // Storage comes from the host, so only its format is checked.
        assertTrue(text(activity, R.id.status_storage).matches("Storage: [0-9.]+[KMG]?B / [0-9.]+[KMG]?B"));
    }
}

/*
 * Robolectric tests for the CPU cooling screen. Each test fakes a thermal reading, a set of
 * running apps and usage access, builds the activity and waits for its scan. The first test then
 * drives the app list through the check images and asserts on the views, the killed processes and
 * what the screen writes to preferences. A finished run stores a last-clean time, which makes the
 * next launch open straight on the result card. The last test covers the path where usage access
 * is missing.
 */
package com.master.booster.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.master.booster.AppTest;
import com.master.booster.settings.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

import java.util.Collections;

import world.unguent.celery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CpuCoolActivityTest extends AppTest {

    /**
     * Narrows the shared row lookup to this screen's cpu_app_list.
     */
    private View row(CpuCoolActivity activity, String packageName) {
        return row((ListView) activity.findViewById(R.id.cpu_app_list), packageName);
    }

    @Test
    public void coolingStopsTheChosenAppsAndStoresTheResult() throws Exception {
        // A zone value of 50000 is shown as 50.0 °C, so the screen reads it in thousandths of a
        // degree.
        thermalZone("cpu-thermal", "50000");
        // more running apps than rows on screen: com.j.ten, chosen, has no row view
        runningApps("com.a.one", "com.b.two", "com.c.three", "com.d.four", "com.e.five", "com.f.six",
                "com.g.seven", "com.h.eight", "com.i.nine", "com.j.ten");
        AppPreferences.getOrCreate(app).setWhiteList(Collections.singleton("com.c.three"));
        usageAccess(true);
        CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        View cool = activity.findViewById(R.id.cool_down_button);
        idleUntil(() -> activity.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE && cool.isEnabled());
        assertEquals("50.0", text(activity, R.id.temp));
        assertEquals("°C", text(activity, R.id.unit));
        assertEquals("50.0 °C", text(activity, R.id.cpu_num));
        ListView list = (ListView) activity.findViewById(R.id.cpu_app_list);
        assertEquals(10, list.getCount());
        // Fewer than ten rows are laid out, so com.j.ten has no on-screen child view.
        assertTrue(list.getLastVisiblePosition() < 9);

        // com.c.three is ignored; leave com.a.one too
        row(activity, "com.a.one").findViewById(R.id.app_check_image).performClick();
        assertTrue(cool.isEnabled());
        // Apps start checked except the ignored com.c.three at position 2. Unchecking position 0
        // leaves the button enabled, and unchecking positions 1 and 3 to 9 through freshly made
        // adapter views leaves nothing chosen, which disables it.
        for (int i = 1; i < 10; i++) {
            if (i != 2) {
                list.getAdapter().getView(i, null, list).findViewById(R.id.app_check_image).performClick();
            }
        }
        assertFalse(cool.isEnabled());
        // Rechecks positions 1 and 9, so exactly com.b.two and com.j.ten are chosen.
        row(activity, "com.b.two").findViewById(R.id.app_check_image).performClick();
        row(activity, "com.j.ten").findViewById(R.id.app_check_image).performClick();
        idle(100);
        cool.performClick();
        // The shadow keeps only the most recently stopped package, here the later of the two
        // chosen apps.
        assertEquals("com.j.ten", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        for (int i = 0; i < 10; i++) {
            // Running app i has pid 100 + i, so only pids 101 and 109 may be killed, and com.a.one
            // (100) and com.c.three (102) must survive.
            assertEquals(i == 1 || i == 9, ShadowProcess.wasKilled(100 + i));
        }
        assertEquals(50f, app.getSharedPreferences("global_config", Context.MODE_PRIVATE).getFloat("cpu_temp_before_clean", 0), 0.01);

        View finished = activity.findViewById(R.id.cool_finish_layout);
        idleUntil(() -> finished.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        AppPreferences settings = AppPreferences.getInstance();
        float cooled = settings.getCooldownTemp();
        // The cooled figure lies between half and three quarters of the 50 °C reading: from 25 up
        // to, but not including, 37.5.
        assertTrue(cooled >= 25 && cooled < 37.5);
        assertEquals(String.format(java.util.Locale.ENGLISH, "%.1f°C", cooled),
                ((android.widget.TextView) finished.findViewById(R.id.temp)).getText().toString());
        // One run is counted with its time, and the stats key event_10 is bumped once.
        assertEquals(1, settings.getCpuCoolCount());
        assertTrue(System.currentTimeMillis() - settings.getCpuLastClean() < 60000);
        assertEquals(1, app.getSharedPreferences("stats", Context.MODE_PRIVATE).getInt("event_10", 0));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "master.app.boostmaster.clean".equals(intent.getAction())));

        // within five minutes it opens on the result card
        CpuCoolActivity again = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.cool_finish_layout).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.scanning_layout).getVisibility());
        // its app scan still runs
        idleUntil(() -> again.findViewById(R.id.cool_down_button).isEnabled());
    }

    @Test
    public void withoutRunningAppsItShowsOptimized() {
        usageAccess(true);
        CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.optimized).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cool_finish_layout).getVisibility());

        // cooled within five minutes: the cooled temperature's card, once
        AppPreferences.getInstance().setCpuLastClean(System.currentTimeMillis());
        View finished = Robolectric.buildActivity(CpuCoolActivity.class).setup().get().findViewById(R.id.cool_finish_layout);
        idleUntil(() -> finished.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        idle(600);
        assertEquals(View.VISIBLE, finished.findViewById(R.id.temp).getVisibility());
        assertEquals(View.GONE, finished.findViewById(R.id.optimized).getVisibility());
    }

    @Test
    public void withoutUsageAccessItOpensTheSettingWithTheGuide() {
        usageAccess(false);
        CpuCoolActivity activity = Robolectric.buildActivity(CpuCoolActivity.class).setup().get();
        // Permission code 3 is the one GuideDialogActivity titles as usage access.
        assertOpensSettingWithGuide(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS, 3);
    }
}

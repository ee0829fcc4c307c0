/*
 * Robolectric tests for the memory boost screen and the permission guide it opens. They fake total
 * and available memory, running apps and usage access, and wait for the scan to show the app list.
 * They then check the gauge, the preselected rows, the boost run with its per-app counter and the
 * figures it stores. The ignore list is set by tapping WhiteListActivity itself, so the test
 * relies on both screens reading the same list. The guide dialog is checked for its two titles and
 * for closing only on a touch outside its card.
 */
package com.master.booster.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.master.booster.AppTest;
import com.master.booster.bean.AppInfo;
import com.master.booster.settings.AppPreferences;
import com.master.booster.util.SizeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import world.unguent.celery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MemBoostActivityTest extends AppTest {

    /**
     * Waits until the scan has shown content_layout; callers must set up running apps and usage
     * access first.
     */
    private MemBoostActivity scanned() {
        MemBoostActivity activity = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        idleUntil(() -> activity.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        return activity;
    }

    private View row(MemBoostActivity activity, String packageName) {
        return row((ListView) activity.findViewById(R.id.lv_tasklist), packageName);
    }

    /**
     * The resource the row's check drawable was created from, which tells checked from unchecked.
     */
    private int checkImage(View row) {
        return shadowOf(((android.widget.ImageView) row.findViewById(R.id.app_check_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void boostStopsTheChosenAppsButTheIgnoredOne() throws Exception {
        memInfo(4000000, 1000000);
        runningApps("com.a.one", "com.b.two", "com.c.three");
        usageAccess(true);
        // the ignore list, as the settings screen keeps it
        Activity whiteList = Robolectric.buildActivity(WhiteListActivity.class).setup().get();
        ListView ignore = (ListView) whiteList.findViewById(R.id.app_list);
        // Taps position 2 of the ignore list; the boost list then shows com.c.three unchecked.
        ignore.performItemClick(ignore.getChildAt(2), 2, 2);

        MemBoostActivity activity = scanned();
        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_tasklist)).getCount());
        // the gauge: used / total * 100 + 2, then what the chosen apps free (with no memory
        // figure for them, 20 to 70 MB)
        idleUntil(() -> text(activity, R.id.usage_percent).equals("77"));
        idleUntil(() -> text(activity, R.id.unit).equals("MB"));
        float freed = Float.parseFloat(text(activity, R.id.usage_percent));
        assertTrue(freed >= 20 && freed <= 70);
        idle(500);
        // After 500 ms the check images are final: every app starts chosen except the ignored one.
        assertEquals(R.drawable.ic_check_box_checked, checkImage(row(activity, "com.a.one")));
        assertEquals(R.drawable.ic_check_box_unchecked, checkImage(row(activity, "com.c.three")));
        // 3,000,000 KB used of 4,000,000, plus what the listed apps use
        int appMemory = 0;
        ListView list = (ListView) activity.findViewById(R.id.lv_tasklist);
        for (int i = 0; i < list.getCount(); i++) {
            appMemory += ((AppInfo) list.getItemAtPosition(i)).memory;
        }
        assertEquals(SizeFormatter.formatKb(3000000 + appMemory) + " / " + SizeFormatter.formatKb(4000000),
                text(activity, R.id.tv_memory_used));

        // nothing chosen: a toast, and nothing happens
        row(activity, "com.a.one").findViewById(R.id.app_check_image).performClick();
        row(activity, "com.b.two").findViewById(R.id.app_check_image).performClick();
        assertFalse(activity.findViewById(R.id.btn_boost).isEnabled());
        activity.findViewById(R.id.btn_boost).performClick();
        assertEquals("Please choose an app", ShadowToast.getTextOfLatestToast());
        row(activity, "com.b.two").findViewById(R.id.app_check_image).performClick();
        assertTrue(activity.findViewById(R.id.btn_boost).isEnabled());
        row(activity, "com.a.one").findViewById(R.id.app_check_image).performClick();

        // Both apps are rechecked, so the run stops two.
        activity.findViewById(R.id.btn_boost).performClick();
        // the animation shows each chosen app in turn
        idleUntil(() -> text(activity, R.id.done_apps).equals("1/2 apps"));
        idleUntil(() -> text(activity, R.id.done_apps).equals("2/2 apps"));
        View finished = activity.findViewById(R.id.mem_boost_finish_layout);
        idleUntil(() -> finished.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        assertEquals("2  apps", text(activity, R.id.boosted));
        String stopped = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
        // The stop order is not fixed, so either chosen app may be the last one the shadow
        // recorded.
        assertTrue(stopped.equals("com.a.one") || stopped.equals("com.b.two"));
        assertEquals(2, AppPreferences.getInstance().getBoostSaveApps());
        long freedKb = AppPreferences.getInstance().getCanCleanMem();
        // The stored amount is in KB: 20 to 70 MB is 20,480 to 71,680 KB.
        assertTrue(freedKb >= 20 * 1024 && freedKb <= 70 * 1024);
        assertEquals(1, AppPreferences.getInstance().getCleanTimes());
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "master.app.boostmaster.clean".equals(intent.getAction())));

        // within five minutes it opens on the finished card
        MemBoostActivity again = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mem_boost_finish_layout).getVisibility());
    }

    @Test
    public void usageIsCappedAt99() throws Exception {
        // 99.75% used, + 2
        memInfo(4000000, 10000);
        runningApps("com.a.one");
        usageAccess(true);
        MemBoostActivity activity = scanned();
        // 101.75% would exceed the gauge, so 99 is shown.
        idleUntil(() -> text(activity, R.id.usage_percent).equals("99"));
    }

    @Test
    public void withoutRunningAppsItShowsOptimized() {
        usageAccess(true);
        MemBoostActivity activity = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        // With no running apps the scan goes straight to the finished card with the optimized
        // badge.
        idleUntil(() -> activity.findViewById(R.id.mem_boost_finish_layout).getVisibility() == View.VISIBLE);
        idleUntil(() -> activity.findViewById(R.id.optimized).getVisibility() == View.VISIBLE);
    }

    @Test
    public void withoutUsageAccessItOpensTheSettingWithTheGuide() {
        usageAccess(false);
        MemBoostActivity activity = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        assertOpensSettingWithGuide(activity, Settings.ACTION_USAGE_ACCESS_SETTINGS, 3);

        // A second screen is built while access is still off; access is then granted and a result
        // for request 100 delivered, which must start the scan instead of finishing.
        runningApps("com.a.one");
        MemBoostActivity granted = Robolectric.buildActivity(MemBoostActivity.class).setup().get();
        usageAccess(true);
        granted.onActivityResult(100, Activity.RESULT_OK, null);
        idleUntil(() -> granted.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE);
        assertFalse(granted.isFinishing());
    }

    @Test
    public void guideShowsItsTitleAndClosesOnATouchOutside() {
        // Extra permission 3 selects the usage access title; without the extra the notification
        // access title shows.
        Activity usage = Robolectric.buildActivity(GuideDialogActivity.class,
                new Intent(app, GuideDialogActivity.class).putExtra("permission", 3)).setup().get();
        assertEquals("Turn on usage access for Celery Booster", text(usage, R.id.notification_guide_dialog_title));
        Activity notification = Robolectric.buildActivity(GuideDialogActivity.class).setup().get();
        assertEquals("Turn on notification access for Celery Booster", text(notification, R.id.notification_guide_dialog_title));

        View card = notification.findViewById(R.id.notification_guide_dialog_title);
        ((View) card.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A touch on the card, the title's parent, leaves the dialog open; one on dialog_container
        // outside it finishes the activity.
        assertFalse(notification.isFinishing());
        notification.findViewById(R.id.dialog_container).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertTrue(notification.isFinishing());
    }
}

/*
 * Robolectric tests for the home activity. Each test builds MainActivity from a launcher or action
 * intent and idles the main looper briefly. It then clicks drawer, page and tool buttons and
 * checks which activity was started, how the drawer and the two nested pagers react, and what the
 * screen reads from AppPreferences. Drawer motion is observed through a listener that records the
 * last state, because Robolectric does not run the slide. Further tests cover the back-press exit
 * window, the one-time shortcut request, the ongoing notification's actions and the tools and
 * profile pages.
 */
package com.master.booster.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;

import com.master.booster.AppTest;
import com.master.booster.notification.NotificationHelper;
import com.master.booster.settings.AppPreferences;
import com.master.booster.util.ColorUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import world.unguent.celery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static java.lang.Thread.sleep;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * Gives the activity 100 ms of looper time after setup, so work it posts during start-up has
     * run before any assertion.
     */
    private MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        return activity;
    }

    /**
     * Starts through the package's launcher intent, as the home screen would.
     */
    private MainActivity start() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * The outer pager holds the main page at 0 and the tools page at 1; the main page's own inner
     * pager is view_pager.
     */
    private ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.main_content);
    }

    /**
     * The drawer's last state: settling means it moves, as it does not while closed or open.
     */
    private int[] drawerState(MainActivity activity) {
        // A one-element array lets the anonymous listener overwrite the value the test reads; it
        // stays STATE_IDLE until the drawer reports a change.
        final int[] state = {DrawerLayout.STATE_IDLE};
        activity.drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                state[0] = newState;
            }
        });
        return state;
    }

    @Test
    public void launcherStartsTheHomeScreen() {
        MainActivity activity = start();
        assertFalse(activity.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tools_btn).getVisibility());
        // A first start counts as one day, and the space saved so far is shown in whole KB.
        assertEquals("1 day", text(activity, R.id.optimize_time));
        assertTrue(text(activity, R.id.free_trash).matches("\\d+KB"));
        assertEquals("Cleaner", text(activity, R.id.cleaner));
    }

    @Test
    public void drawerButtonsOpenTheirScreenAndCloseTheDrawer() {
        MainActivity activity = start();
        int[] buttons = {R.id.my_device_status, R.id.setting_btn, R.id.about_btn, R.id.feedback_btn, R.id.share_btn};
        String[] opened = {".MyDeviceStatusActivity", ".MenuActivity", ".AboutActivity", Intent.ACTION_SENDTO, Intent.ACTION_CHOOSER};
        // Opens without animation, then lays out and idles so the drawer is really open before the
        // listener is added.
        activity.drawerLayout.openDrawer(GravityCompat.START, false);
        activity.drawerLayout.requestLayout();
        idle(100);
        // the drawer starts to slide closed (Robolectric does not run the slide itself)
        int[] state = drawerState(activity);
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            // Each click must both start its target (matched by class suffix or intent action) and
            // begin closing the drawer.
            assertTrue(started(activity).endsWith(opened[i]));
            assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        }
        // without an email app, feedback opens nothing
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.feedback_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void toolsPageLocksTheDrawerAndBackReturnsToTheMainPage() {
        MainActivity activity = start();
        // Moving to the tools page locks the drawer closed and tints the status bar through
        // ColorUtils.toStatusBarColor.
        pager(activity).setCurrentItem(1);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(ColorUtils.toStatusBarColor(activity.getResources().getColor(R.color.color_FF7284F5)),
                activity.getWindow().getStatusBarColor());
        // Back on the tools page only returns to page 0, unlocking the drawer and restoring the
        // main page colour instead of finishing.
        activity.onBackPressed();
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(GravityCompat.START));
        assertEquals(activity.getResources().getColor(R.color.mainpage_bg_color), activity.getWindow().getStatusBarColor());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws InterruptedException {
        MainActivity activity = start();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        // 2100 ms exceeds the two-second window, so the next back counts as a fresh first press;
        // the third comes 1500 ms later and finishes.
        sleep(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        sleep(1500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStartRequestsTheShortcutOnce() {
        // Two starts must produce one INSTALL_SHORTCUT broadcast; the shortcut time stored on the
        // first start holds back the second request.
        start();
        start();
        int requests = 0;
        for (Intent intent : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                requests++;
            }
        }
        assertEquals(1, requests);
        assertTrue(AppPreferences.getInstance().getAddShortCutTime() != 0);
    }

    @Test
    public void daysCountFromTheFirstStart() {
        // 36 hours back is 1.5 days, which shows as "2 days" while a fresh start shows "1 day".
        AppPreferences.getOrCreate(app).setFirstStartTime(System.currentTimeMillis() - 36 * 3600 * 1000L);
        assertEquals("2 days", text(start(), R.id.optimize_time));
    }

    @Test
    public void cleanBroadcastRefreshesTheDrawerAndBackActionRestoresThePage() {
        MainActivity activity = start();
        idle(8000);
        AppPreferences.getInstance().setSaveSpace(5 * 1024 * 1024);
        // The broadcast is sent twice. The saved 5 × 1024 × 1024 bytes show as 5.0MB, and the
        // inner pager still has exactly two pages, so the repeat adds none.
        activity.sendBroadcast(new Intent("master.app.boostmaster.clean"));
        activity.sendBroadcast(new Intent("master.app.boostmaster.clean"));
        idle(100);
        assertEquals("5.0MB", text(activity, R.id.free_trash));
        ViewPager mainPages = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(2, mainPages.getAdapter().getCount());
        mainPages.setCurrentItem(1);
        idle(100);
        assertEquals(1, mainPages.getCurrentItem());

        pager(activity).setCurrentItem(1);
        // The back broadcast arrives while the tools page is current. The outer pager stays there,
        // the tools button stays hidden, and the inner pager keeps its two pages and visible radio
        // group.
        activity.sendBroadcast(new Intent(activity.getPackageName() + "BACK_ACTION"));
        idle(100);
        assertEquals(1, pager(activity).getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.tools_btn).getVisibility());
        mainPages = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(2, mainPages.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.radio_group).getVisibility());
    }

    @Test
    public void intentActionsOpenTheirScreens() {
        String[] actions = {".BOOST_CLEAN", ".BOOST_MEMBOOST", ".BOOST_CPUCOOL", ".BOOST_NOTIFICATION"};
        String[] screens = {".CleanActivity", ".MemBoostActivity", ".CpuCoolActivity", ".NotificationManagerActivity"};
        // The first action comes as the creating intent and later ones through newIntent on the
        // same controller, so both paths must dispatch on the package-prefixed action.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).setAction(app.getPackageName() + actions[0])).setup();
        idle(100);
        assertTrue(started(controller.get()).endsWith(screens[0]));
        for (int i = 1; i < actions.length; i++) {
            controller.newIntent(new Intent(app, MainActivity.class).setAction(app.getPackageName() + actions[i]));
            assertTrue(started(controller.get()).endsWith(screens[i]));
        }
        pager(controller.get()).setCurrentItem(1);
        // BOOST_MAIN opens no screen; it only returns the outer pager to the main page.
        controller.newIntent(new Intent(app, MainActivity.class).setAction(app.getPackageName() + ".BOOST_MAIN"));
        assertEquals(0, pager(controller.get()).getCurrentItem());
    }

    @Test
    public void ongoingNotificationSendsTheActionsMainActivityHandles() {
        // With the preference on before start, MainActivity posts the notification under
        // NotificationHelper.notificationId.
        AppPreferences.getOrCreate(app).setNotificationShow(true);
        start();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(NotificationHelper.notificationId);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        List<String> actions = new ArrayList<>();
        // Collects the content intent's action first, then each button's, so the list below
        // follows the notification's order.
        actions.add(shadowOf(notification.contentIntent).getSavedIntent().getAction());
        for (Notification.Action action : notification.actions) {
            Intent intent = shadowOf(action.actionIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
            actions.add(intent.getAction());
        }
        String p = app.getPackageName();
        assertEquals(java.util.Arrays.asList(p + ".BOOST_MAIN", p + ".BOOST_CLEAN", p + ".BOOST_MEMBOOST",
                p + ".BOOST_CPUCOOL", p + ".BOOST_NOTIFICATION"), actions);
    }

    @Test
    public void mainPageButtonsOpenTheTools() throws Exception {
        // 4,000,000 KB total with 1,500,000 KB available, which the gauge reads at the end of the
        // test.
        memInfo(4000000, 1500000);
        MainActivity activity = start();
        // The lottie animation and the cleaned label both lead to the memory boost screen.
        int[] buttons = {R.id.boost_button, R.id.appmanage_button, R.id.cpu_cool_button, R.id.battery_save_button,
                R.id.lottie_animation, R.id.cleaned};
        String[] screens = {".CleanActivity", ".AppManagerActivity", ".CpuCoolActivity", ".BatterySaverActivity",
                ".MemBoostActivity", ".MemBoostActivity"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertTrue(started(activity).endsWith(screens[i]));
        }
        View pages = activity.findViewById(R.id.view_pager);
        float x = activity.getResources().getDisplayMetrics().widthPixels / 2f;
        // above the lottie, so only the pager's touch listener sees the tap
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        // Down and up 10 ms apart at the same point make a tap, which must start the memory boost
        // screen.
        pages.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(started(activity).endsWith(".MemBoostActivity"));
        int[] state = drawerState(activity);
        activity.findViewById(R.id.drawer_menu).performClick();
        assertEquals(DrawerLayout.STATE_SETTLING, state[0]);
        // 1,500,000 of 4,000,000 KB available: 62% used once the count-up ends
        idle(6500);
        // 2,500,000 of 4,000,000 KB is 62.5%, which comes out as 62; the label follows after two
        // spaces.
        assertEquals("62%  Memory used", text(activity, R.id.used_and_total));
    }

    @Test
    public void cleanedSizeShowsWhenStorageMayBeRead() {
        MainActivity activity = start();
        idle(8000);
        grantStorage();
        // lastCleanedSize is static, so the test sets it directly; setShowAd(true) on the first,
        // already shown page then renders it as 5.0MB once storage is granted.
        MainPageFragment.lastCleanedSize = 5 * 1024 * 1024;
        ((MainPageFragment) activity.getSupportFragmentManager().getFragments().get(0)).setShowAd(true);
        assertEquals("5.0MB", text(activity, R.id.cleaned));
        // a page not yet shown keeps only the flag
        new MainPageFragment().setShowAd(false);
    }

    @Test
    public void toolsAndProfilePagesOpenTheirScreens() {
        ToolsActivity tools = Robolectric.buildActivity(ToolsActivity.class).setup().get();
        assertEquals("Tools", text(tools, R.id.main_title_text));
        tools.findViewById(R.id.notification_clean_btn).performClick();
        assertTrue(started(tools).endsWith(".NotificationManagerActivity"));
        tools.findViewById(R.id.junk_clean_btn).performClick();
        assertTrue(started(tools).endsWith(".CleanActivity"));

        Fragment me = new MeFragment();
        // commitNow swaps MeFragment into tools_container at once, so its views can be found on
        // the next line.
        tools.getSupportFragmentManager().beginTransaction().replace(R.id.tools_container, me).commitNow();
        // The profile page uses "days" even for one day, unlike the drawer's "1 day".
        assertEquals("Thanks for being with us for 1 days", text(tools, R.id.being_with_us_for_days));
        assertTrue(text(tools, R.id.we_have_helped_save_space).matches("We have helped you save \\d+KB"));
        tools.findViewById(R.id.setting_btn).performClick();
        assertTrue(started(tools).endsWith(".MenuActivity"));
        shadowOf(tools.getApplication()).checkActivities(true);
        tools.findViewById(R.id.feedback_btn).performClick();
        assertNull(shadowOf(tools).getNextStartedActivity());
    }
}

package com.master.booster;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.master.booster.ads.AdOrderHelper;
import com.master.booster.ads.NativeAdCache;
import com.master.booster.ads.NativeAdManager;
import com.master.booster.notificationdb.NotificationDbHelper;
import com.master.booster.notificationdb.NotificationStore;
import com.master.booster.settings.AppPreferences;
import com.master.booster.ui.MainPageFragment;
import com.master.booster.util.AdLoader;
import com.master.booster.util.MemoryUtils;
import com.master.booster.util.StatsManager;
import com.master.booster.util.TemperatureProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs a test in Robolectric with the app's own Application, and gives it a device: running
 * apps, /proc/meminfo, a CPU thermal zone, granted access. The app's singletons outlive a test in
 * Robolectric's sandbox, so they are reset after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Context app = RuntimeEnvironment.getApplication();

    /**
     * Animation frames run only as a test idles, as on a device, not all at once when an
     * activity starts.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[]{AppPreferences.class, NativeAdManager.class, NativeAdCache.class,
                AdLoader.class, NotificationStore.class, NotificationDbHelper.class, StatsManager.class}) {
            setStatic(type, "instance", null);
        }
        setStatic(MemoryUtils.class, "memInfoFile", new File("/proc/meminfo"));
        setStatic(TemperatureProvider.class, "thermalDir", new File("/sys/class/thermal"));
        AdOrderHelper.admobIds.clear();
        AdOrderHelper.backupAdIds.clear();
        AdOrderHelper.adIndexes.clear();
        MainPageFragment.lastCleanedSize = 0;
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper in 50 ms steps, letting Lottie's wall-clock animations run too, until
     * the condition holds.
     */
    protected static void idleUntil(BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("condition not reached");
            }
            idle(50);
        }
    }

    /**
     * Runs the main looper for that long in 50 ms steps, drawing the windows after each step as the
     * screen would: view animations only run while their views are drawn.
     */
    protected static void idle(long millis) {
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            drawWindows();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void drawWindows() {
        try {
            Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            Field views = windows.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (View root : new ArrayList<>((List<View>) views.get(windows))) {
                Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                attachInfo.setAccessible(true);
                Object info = attachInfo.get(root);
                if (info != null && root.getWidth() > 0 && root.getHeight() > 0) {
                    // the time that view animations read, as a frame would set it
                    Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                    drawingTime.setAccessible(true);
                    drawingTime.setLong(info, android.os.SystemClock.uptimeMillis());
                    root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void memInfo(long totalKb, long availableKb) throws Exception {
        File file = File.createTempFile("meminfo", "");
        write(file, "MemTotal:       " + totalKb + " kB\nMemFree:          1000 kB\nMemAvailable:   " + availableKb + " kB\n");
        setStatic(MemoryUtils.class, "memInfoFile", file);
    }

    /**
     * A thermal zone of the given type reading millidegrees.
     */
    protected static void thermalZone(String type, String temp) throws Exception {
        File dir = Files.createTempDirectory("thermal").toFile();
        File zone = new File(dir, "thermal_zone0");
        zone.mkdir();
        write(new File(zone, "type"), type + "\n");
        write(new File(zone, "temp"), temp + "\n");
        setStatic(TemperatureProvider.class, "thermalDir", dir);
    }

    protected static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * Installs each package with its name as label, and runs it with pid 100, 101, ...
     */
    protected void runningApps(String... packages) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < packages.length; i++) {
            installApp(packages[i]);
            ActivityManager.RunningAppProcessInfo process =
                    new ActivityManager.RunningAppProcessInfo(packages[i], 100 + i, new String[]{packages[i]});
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    protected void installApp(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = packageName;
        info.applicationInfo.nonLocalizedLabel = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    protected void usageAccess(boolean granted) {
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    /**
     * The activity opened the access setting for a result and, 300 ms later, the guide with that
     * permission extra (0 when absent) over it; without access on return, it closes.
     */
    protected static void assertOpensSettingWithGuide(android.app.Activity activity, String setting, int permission) {
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(activity);
        org.junit.Assert.assertEquals(setting, shadow.getNextStartedActivityForResult().intent.getAction());
        idle(300);
        android.content.Intent guide = shadow.getNextStartedActivity();
        org.junit.Assert.assertEquals("com.master.booster.ui.GuideDialogActivity", guide.getComponent().getClassName());
        org.junit.Assert.assertEquals(permission, guide.getIntExtra("permission", 0));
        shadow.receiveResult(new android.content.Intent(setting), android.app.Activity.RESULT_CANCELED, null);
        org.junit.Assert.assertTrue(activity.isFinishing());
    }

    /**
     * A new row view of the list's item for that package, as the list would bind it.
     */
    protected static View row(android.widget.ListView list, String packageName) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((com.master.booster.bean.AppInfo) list.getItemAtPosition(i)).packageName.equals(packageName)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(packageName);
    }

    /**
     * The next activity the activity started: its class name (short inside the app package), or its
     * action when it names none.
     */
    protected static String started(android.app.Activity activity) {
        android.content.Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    protected String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Runs the app once under Robolectric, outside any test suite. main hands its argument to a single
 * JUnit test through a system property. That test grants storage, usage-stats and
 * notification-listener access, then starts activities one after another, each from the intent the
 * previous one started, and gives each ten seconds of looper time. The chain ends at the first
 * intent without a component, or when nothing more is started. The last screen's visible texts are
 * printed and its decor view is drawn into a PNG. The exit code is 0 only when the test passed.
 */
package com.master.booster;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in Robolectric, its host here, as Android's launcher would (MainActivity
 * from its MAIN/LAUNCHER intent, in the app's own Application), on a device where the user has
 * granted what the app asks for. It lets the app run, follows the screens it opens, prints the
 * texts on the last one and saves a picture of it to target/screen.png.
 * Argument: none, an activity's simple name (CleanActivity), or an intent action that MainActivity
 * handles (.BOOST_CLEAN or the whole action).
 */
public class Launch {

    public static void main(String[] args) {
        // JUnitCore passes no arguments to a test, so the target travels as a system property that
        // start reads back; no argument becomes the empty string, which means the plain launcher
        // intent.
        System.setProperty("launch.target", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode makes drawing into a Bitmap produce real pixels, which the saved
     * picture needs.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Screen {

        @Test
        public void start() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                    AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            // Listing the service's flattened component in this secure setting is how
            // notification-listener access appears granted.
            Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                    new ComponentName(app, "com.master.booster.notification.NotificationCleanerService").flattenToString());

            String target = System.getProperty("launch.target", "");
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Example: CleanActivity becomes an explicit intent for
            // com.master.booster.ui.CleanActivity, while .BOOST_CLEAN becomes the package name
            // followed by .BOOST_CLEAN, set as the action of the launcher intent, which keeps its
            // component.
            if (target.endsWith("Activity")) {
                intent = new Intent().setClassName(app, "com.master.booster.ui." + target);
            } else if (!target.isEmpty()) {
                intent.setAction(target.startsWith(".") ? app.getPackageName() + target : target);
            }
            Activity activity = null;
            while (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(screen, intent).setup().get();
                // 100 steps of 100 ms give each screen ten seconds of scheduled work; the 30 ms
                // sleeps let animations that follow the wall clock advance as well.
                for (int i = 0; i < 100; i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    Thread.sleep(30);
                }
                intent = shadowOf(activity).getNextStartedActivity();
                // An intent without a component, such as a settings action, leaves the app, so the
                // chain stops here and the current activity is the one reported.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("opens outside the app: " + intent);
                    intent = null;
                }
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("screen: " + activity.getClass().getSimpleName());
            printTexts(root);
            // The picture takes the decor view's laid-out size; the target directory must already
            // exist, or opening the file throws.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/screen.png");
        }

        private static void printTexts(View view) {
            // A hidden view's whole subtree is skipped; buttons are TextViews, so their labels are
            // printed too.
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}

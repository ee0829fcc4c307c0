/*
 * Posts the app's one ongoing notification. Its body and each of its four buttons open
 * MainActivity, with an action made of the package name and a suffix. Calling show again replaces
 * the notification because notificationId never changes.
 */
package com.master.booster.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.master.booster.ui.MainActivity;

import world.unguent.celery.R;

/**
 * The ongoing notification: its buttons open MainActivity with the actions it handles.
 */
public class NotificationHelper {

    public static final int notificationId = 1001;
    private static final String CHANNEL_ID = "booster";

    public static void show(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0. Creating one whose id already exists adds nothing,
        // so calling this on every show is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.app_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setOngoing(true)
                .setContentIntent(open(context, ".BOOST_MAIN", 0))
                .addAction(0, context.getString(R.string.clean), open(context, ".BOOST_CLEAN", 1))
                .addAction(0, context.getString(R.string.phone_boost), open(context, ".BOOST_MEMBOOST", 2))
                .addAction(0, context.getString(R.string.cpu_cooler), open(context, ".BOOST_CPUCOOL", 3))
                .addAction(0, context.getString(R.string.notification_cleaner), open(context, ".BOOST_NOTIFICATION", 4));
        // Reusing the same id updates the notification already shown rather than adding a second.
        manager.notify(notificationId, builder.build());
    }

    /**
     * Example: suffix .BOOST_CLEAN gives the action <package>.BOOST_CLEAN. A distinct request code
     * per button keeps the five PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes a matching
     * one instead of adding another.
     */
    private static PendingIntent open(Context context, String suffix, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setAction(context.getPackageName() + suffix);
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}

/*
 * Receives every notification the system posts once notification access is granted. A clearable
 * notification from another app whose package is not on the white list is saved to
 * NotificationStore with its package, title, text and post time, and is then cancelled. The app's
 * own notifications, and those that cannot be cleared, are left alone.
 */
package com.master.booster.notification;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.master.booster.notificationdb.NotificationStore;
import com.master.booster.settings.AppPreferences;

/**
 * Takes away the clearable notifications of other apps that are not on the notification white
 * list, and keeps them in NotificationStore.
 */
public class NotificationCleanerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        String packageName = sbn.getPackageName();
        // Ongoing notifications are not clearable, so they pass through untouched.
        if (!sbn.isClearable() || packageName.equals(getPackageName())
                || AppPreferences.getOrCreate(this).getNotificationWhiteList().contains(packageName)) {
            return;
        }
        Notification notification = sbn.getNotification();
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // A null title or text is saved as an empty string instead.
        NotificationStore.getInstance(this).saveNotification(packageName,
                title == null ? "" : title.toString(), text == null ? "" : text.toString(), sbn.getPostTime());
        // Cancels only after saving, so a record exists for every notification removed.
        cancelNotification(sbn.getKey());
    }
}

/*
 * Tests the notification cleaner from listener to screen. NotificationCleanerService, given posted
 * notifications, stores and takes away those of apps not on the white list.
 * NotificationManagerActivity lists the stored rows and clears them. The posted helper builds a
 * StatusBarNotification with a chosen package, title and post time, and the text always hello, so
 * the stored fields can be matched against what was posted.
 */
package com.master.booster.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.ListView;

import com.master.booster.AppTest;
import com.master.booster.notificationdb.NotificationStore;
import com.master.booster.settings.AppPreferences;
import com.master.booster.ui.NotificationManagerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import world.unguent.celery.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NotificationCleanerTest extends AppTest {

    /**
     * The package doubles as the op package, the tag and override group key are null, and the post
     * time is passed through unchanged, so it can be compared with the stored value.
     */
    private StatusBarNotification posted(String packageName, String title, long postTime) {
        Notification notification = new Notification.Builder(app, "chat")
                .setContentTitle(title).setContentText("hello").build();
        return new StatusBarNotification(packageName, packageName, 1, null, 10000, 0, notification,
                Process.myUserHandle(), null, postTime);
    }

    @Test
    public void serviceTakesAwayOtherAppsNotificationsButTheWhiteListed() throws Exception {
        AppPreferences.getOrCreate(app).setNotificationWhiteList(Collections.singleton("com.friend.app"));
        NotificationCleanerService service = Robolectric.setupService(NotificationCleanerService.class);
        StatusBarNotification chat = posted("com.chat.app", "News", 1500);
        StatusBarNotification friend = posted("com.friend.app", "Hi", 1600);
        // Both notifications are made active on the shadow first, so that one can be seen to be
        // removed and the other to stay.
        shadowOf(service).addActiveNotification(chat);
        shadowOf(service).addActiveNotification(friend);
        service.onNotificationPosted(chat);
        service.onNotificationPosted(friend);

        List<JSONObject> stored = NotificationStore.getInstance(app).queryAll();
        assertEquals(1, stored.size());
        assertEquals("com.chat.app", stored.get(0).getString("packageName"));
        assertEquals("News", stored.get(0).getString("title"));
        assertEquals("hello", stored.get(0).getString("message"));
        // The post time comes back from the JSON row as the string 1500, not as a number.
        assertEquals("1500", stored.get(0).get("postTime"));
        // Only the white-listed app's notification is left active.
        assertEquals(1, service.getActiveNotifications().length);
        assertEquals("com.friend.app", service.getActiveNotifications()[0].getPackageName());
    }

    @Test
    public void screenListsTheStoredNewestFirstAndClearsThem() {
        // The store must start empty, so that the two rows counted below are only the ones saved
        // here.
        assertTrue(NotificationStore.getInstance(app).queryAll().isEmpty());
        // Naming the service in the enabled listener setting grants access, so the screen shows
        // its list instead of sending the user to the setting.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCleanerService.class).flattenToString());
        NotificationStore.getInstance(app).saveNotification("com.chat.app", "First", "one", 1000);
        NotificationStore.getInstance(app).saveNotification("com.chat.app", "Second", "two", 2000);
        Activity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.app_list);
        assertEquals(2, list.getCount());
        // Rows are maps; the one saved with time 2000 comes first, so the newest is on top.
        assertEquals("Second", ((Map<?, ?>) list.getItemAtPosition(0)).get("title"));
        assertEquals("com.chat.app", ((Map<?, ?>) list.getItemAtPosition(0)).get("app"));

        // The button empties the list, shows the empty status and deletes the stored rows as well.
        activity.findViewById(R.id.list_button).performClick();
        assertEquals(0, list.getCount());
        assertEquals("No notifications cleaned", text(activity, R.id.list_status));
        assertTrue(NotificationStore.getInstance(app).queryAll().isEmpty());
    }

    @Test
    public void withoutAccessItOpensTheSettingWithTheGuide() {
        // An empty enabled-listener setting means no access; the expected guide extra is 0, so
        // none is passed.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        NotificationManagerActivity activity = Robolectric.buildActivity(NotificationManagerActivity.class).setup().get();
        assertOpensSettingWithGuide(activity, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, 0);
    }
}

/*
 * Shows the notifications held in NotificationStore as rows of app label, title and message, and
 * the button empties the store. When this app is not an enabled notification listener, the screen
 * opens the system listener settings for a result and then the guide. On return, granted access
 * leads to the list, and no access closes the screen. showNotifications rebuilds the whole adapter
 * each time, so it serves the first load, the return from settings and the refresh after clearing.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.master.booster.notificationdb.NotificationStore;
import com.master.booster.thread.AsyncExecutor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import world.unguent.celery.R;

/**
 * The notifications that the cleaner took away, newest first, and a button that clears them.
 * Needs notification access; without it the setting opens first, with the guide over it.
 */
public class NotificationManagerActivity extends AppCompatActivity {

    private ListView listView;
    private TextView status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        TitleBar.setup(this, getString(R.string.notification_cleaner));
        listView = (ListView) findViewById(R.id.app_list);
        status = (TextView) findViewById(R.id.list_status);
        findViewById(R.id.list_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the store, then redraws so that the empty text appears and the button
                // disables itself.
                NotificationStore.getInstance(getApplicationContext()).clearAll();
                showNotifications();
            }
        });
        if (hasAccess()) {
            showNotifications();
        } else {
            startActivityForResult(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), 100);
            // The guide is started after the settings screen, following a delay of 300, so that it
            // lands on top of the settings rather than under them.
            AsyncExecutor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(NotificationManagerActivity.this, GuideDialogActivity.class));
                }
            }, 300);
        }
    }

    private boolean hasAccess() {
        // Access means this package is among the enabled notification listener packages.
        return NotificationManagerCompat.getEnabledListenerPackages(this).contains(getPackageName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result is handled as the return from the listener settings: access now on shows the
        // list, and access still off closes this screen.
        if (hasAccess()) {
            showNotifications();
        } else {
            finish();
        }
    }

    private void showNotifications() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (JSONObject notification : NotificationStore.getInstance(getApplicationContext()).queryAll()) {
            Map<String, String> row = new HashMap<>();
            String packageName = notification.optString("packageName");
            try {
                row.put("app", getPackageManager().getApplicationLabel(
                        getPackageManager().getApplicationInfo(packageName, 0)).toString());
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                row.put("app", packageName);
            }
            row.put("title", notification.optString("title"));
            row.put("message", notification.optString("message"));
            // Inserting at 0 reverses the store's order, so the last entry that queryAll returns
            // becomes the top row.
            rows.add(0, row);
        }
        listView.setAdapter(new SimpleAdapter(this, rows, R.layout.notification_item,
                new String[]{"app", "title", "message"},
                new int[]{R.id.notification_app, R.id.notification_title, R.id.notification_message}));
        status.setText(rows.isEmpty() ? getString(R.string.no_notifications) : "");
        findViewById(R.id.list_button).setEnabled(!rows.isEmpty());
    }
}

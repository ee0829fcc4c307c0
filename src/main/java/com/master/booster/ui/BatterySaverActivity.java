/*
 * Builds a checklist of running apps minus those on the ignore list, all checked at first, and
 * stops the checked ones when the button is pressed. The apps list and the shown names are filled
 * in step, so list position i maps to apps.get(i) both when rows are checked and when the choice
 * is collected. After a stop the list hides and the button stays disabled until the screen is
 * opened again.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.master.booster.bean.AppInfo;
import com.master.booster.settings.AppPreferences;
import com.master.booster.util.AppUtils;
import com.master.booster.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import world.unguent.celery.R;

/**
 * Running apps that are not on the ignore list, all chosen; the button stops the chosen ones.
 */
public class BatterySaverActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before AppPreferences.getInstance() below.
        AppUtils.init(this);
        setContentView(R.layout.activity_list);
        TitleBar.setup(this, getString(R.string.battery_saver));
        final List<AppInfo> apps = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Set<String> whiteList = AppPreferences.getInstance().getWhiteList();
        for (AppInfo app : AppUtils.getInstance(this).getRunningApps(this)) {
            if (!whiteList.contains(app.packageName)) {
                apps.add(app);
                names.add(app.name);
            }
        }
        final ListView listView = (ListView) findViewById(R.id.app_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int i = 0; i < apps.size(); i++) {
            // Every row starts checked, so by default all listed apps get stopped.
            listView.setItemChecked(i, true);
        }
        final TextView status = (TextView) findViewById(R.id.list_status);
        final Button stopButton = (Button) findViewById(R.id.list_button);
        stopButton.setText(R.string.stop_apps);
        // With nothing to stop, the button is disabled and the status reads as optimized instead
        // of blank.
        stopButton.setEnabled(!apps.isEmpty());
        status.setText(apps.isEmpty() ? getString(R.string.optimized) : "");
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> chosen = new ArrayList<>();
                for (int i = 0; i < apps.size(); i++) {
                    if (listView.isItemChecked(i)) {
                        chosen.add(apps.get(i).packageName);
                    }
                }
                MemoryUtils.killProcesses(BatterySaverActivity.this, chosen);
                // Stores how many were stopped, which also goes into the status text. For example,
                // 5 apps listed with 2 unchecked stores 3.
                AppPreferences.getInstance().setBatterySaveApps(chosen.size());
                status.setText(getString(R.string.apps_stopped, chosen.size()));
                listView.setVisibility(View.GONE);
                stopButton.setEnabled(false);
            }
        });
    }
}

/*
 * Edits the ignore list stored in AppPreferences through a checklist of running apps, each checked
 * if its package is already on the list. Each tap saves at once, so the screen has no save button.
 * Packages on the list that are not running now are not shown and stay on the list.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.master.booster.bean.AppInfo;
import com.master.booster.settings.AppPreferences;
import com.master.booster.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import world.unguent.celery.R;

/**
 * The ignore list: running apps, checked when the boost and the cooler leave them alone.
 */
public class WhiteListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.init(this);
        setContentView(R.layout.activity_list);
        TitleBar.setup(this, getString(R.string.ignore_list));
        findViewById(R.id.list_button).setVisibility(View.GONE);
        // Fetched once; the names and row positions follow this list, so position i is
        // apps.get(i).
        final List<AppInfo> apps = AppUtils.getInstance(this).getRunningApps(this);
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps) {
            names.add(app.name);
        }
        final ListView listView = (ListView) findViewById(R.id.app_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        Set<String> whiteList = AppPreferences.getInstance().getWhiteList();
        for (int i = 0; i < apps.size(); i++) {
            listView.setItemChecked(i, whiteList.contains(apps.get(i).packageName));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works on a copy of the stored set and saves the whole set back.
                Set<String> whiteList = new HashSet<>(AppPreferences.getInstance().getWhiteList());
                if (listView.isItemChecked(position)) {
                    whiteList.add(apps.get(position).packageName);
                } else {
                    whiteList.remove(apps.get(position).packageName);
                }
                AppPreferences.getInstance().setWhiteList(whiteList);
            }
        });
    }
}

/*
 * Lists the installed non-system apps other than this one by label, and on a tap hands the
 * matching package to the system uninstall screen. The labels live in the adapter and the package
 * names in a parallel list. Both are rebuilt in onResume, so a row's position indexes both.
 */
package com.master.booster.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import world.unguent.celery.R;

/**
 * The installed apps that the user added; a tap asks to uninstall one.
 */
public class AppManagerActivity extends AppCompatActivity {

    /**
     * Package names in the same order as the adapter's labels, so position i here is row i on
     * screen.
     */
    private final List<String> packages = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        TitleBar.setup(this, getString(R.string.app_manager));
        // The shared list layout has an action button that this screen does not use.
        findViewById(R.id.list_button).setVisibility(View.GONE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView listView = (ListView) findViewById(R.id.app_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ACTION_DELETE with a package: URI opens the system's uninstall prompt, and the
                // user still has to confirm there.
                startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packages.get(position))));
            }
        });
    }

    /**
     * Read again on every return, so an app uninstalled meanwhile leaves the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PackageManager packageManager = getPackageManager();
        packages.clear();
        adapter.clear();
        for (ApplicationInfo info : packageManager.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !info.packageName.equals(getPackageName())) {
                packages.add(info.packageName);
                adapter.add(info.loadLabel(packageManager).toString());
            }
        }
    }
}

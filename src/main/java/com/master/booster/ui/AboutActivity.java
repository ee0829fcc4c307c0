package com.master.booster.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import world.unguent.celery.R;

/**
 * The app's name and version, under the title given in the "target" extra.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String target = getIntent().getStringExtra("target");
        TitleBar.setup(this, target != null ? target : getString(R.string.about));
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, version));
    }
}

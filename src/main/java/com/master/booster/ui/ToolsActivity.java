/*
 * Hosts the tools fragment under the shared title bar.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import world.unguent.celery.R;

/**
 * Shows the tools page on its own.
 */
public class ToolsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tools);
        TitleBar.setup(this, getString(R.string.tools));
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.tools_container, new ToolsFragment()).commit();
        }
    }
}

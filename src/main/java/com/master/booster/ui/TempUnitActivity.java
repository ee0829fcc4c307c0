/*
 * Shows the stored temperature unit as a radio choice and saves the new choice as soon as it
 * changes.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.master.booster.settings.AppPreferences;
import com.master.booster.util.AppUtils;

import world.unguent.celery.R;

/**
 * Chooses Celsius or Fahrenheit for the temperatures.
 */
public class TempUnitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppPreferences.getInstance() below needs this to run first.
        AppUtils.init(this);
        setContentView(R.layout.activity_temp_unit);
        TitleBar.setup(this, getString(R.string.temperature_unit));
        RadioGroup units = (RadioGroup) findViewById(R.id.unit_group);
        units.check(AppPreferences.getInstance().isCelsius() ? R.id.unit_celsius : R.id.unit_fahrenheit);
        // The listener is set after the initial check, so showing the stored unit does not write
        // it back.
        units.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the Celsius button saves Fahrenheit.
                AppPreferences.getInstance().setCelsius(checkedId == R.id.unit_celsius);
            }
        });
    }
}

/*
 * Fills three text rows once at creation: memory used and total from /proc/meminfo, used and total
 * space of external storage, and the CPU temperature in the chosen unit. Nothing refreshes until
 * the screen is created again.
 */
package com.master.booster.ui;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.master.booster.util.MemoryUtils;
import com.master.booster.util.SizeFormatter;
import com.master.booster.util.TemperatureFormat;
import com.master.booster.util.TemperatureProvider;

import world.unguent.celery.R;

/**
 * Memory and storage in use, and the CPU temperature.
 */
public class MyDeviceStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_status);
        TitleBar.setup(this, getString(R.string.my_device));
        // Holds {used KB, total KB}; both are 0 when /proc/meminfo can't be read, which shows as
        // 0B of 0B.
        int[] memory = MemoryUtils.getSystemMemory();
        ((TextView) findViewById(R.id.status_memory)).setText(getString(R.string.status_memory,
                SizeFormatter.formatKb(memory[0]), SizeFormatter.formatKb(memory[1])));
        StatFs storage = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Used space is total minus available bytes. For example, 64GB total with 20GB free shows
        // 44.0GB of 64.0GB.
        long total = storage.getTotalBytes();
        ((TextView) findViewById(R.id.status_storage)).setText(getString(R.string.status_storage,
                SizeFormatter.format(total - storage.getAvailableBytes()), SizeFormatter.format(total)));
        ((TextView) findViewById(R.id.status_cpu)).setText(getString(R.string.status_cpu,
                TemperatureFormat.format(this, TemperatureProvider.getInstance().getTemperature()) + TemperatureFormat.getUnit(this)));
    }
}

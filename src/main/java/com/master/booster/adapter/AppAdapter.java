/*
 * Adapts a list of running apps for a ListView. Each row shows the app's icon, its name, its
 * memory in KB when known, and a check image. The app list and the selected set are the caller's
 * own objects, held by reference. A tap on a row's check image changes that set in place, redraws
 * every row and reports the new count to the optional listener.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.master.booster.bean.AppInfo;
import com.master.booster.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import world.unguent.celery.R;

/**
 * Running apps with a check image each. A tap adds the package to, or takes it from, the selected
 * set that the activity handed in and reads when it acts.
 */
public class AppAdapter extends BaseAdapter {

    /**
     * Called after every tap with the size of the selected set, not with the change.
     */
    public interface OnSelectionChangeListener {
        void onSelectionChanged(int count);
    }

    private final LayoutInflater inflater;
    private final PackageManager packageManager;
    /**
     * Starts empty, so getCount returns 0 until setApps is called.
     */
    private List<AppInfo> apps = new ArrayList<>();
    /**
     * Replaced by setSelectedPackages, after which taps add to and remove from the caller's own
     * set.
     */
    private Set<String> selectedPackages = new HashSet<>();
    private OnSelectionChangeListener listener;

    public AppAdapter(Context context, PackageManager packageManager) {
        this.inflater = LayoutInflater.from(context);
        this.packageManager = packageManager;
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list, so clearing it empties the adapter.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public void setSelectedPackages(Set<String> selectedPackages) {
        this.selectedPackages = selectedPackages;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tasklist_item, parent, false);
            // The layout's check box is hidden once, when the row is inflated, and a recycled row
            // already has it hidden. The check image shows the selection instead.
            convertView.findViewById(R.id.cb_app_checkbox).setVisibility(View.GONE);
        }
        final AppInfo appInfo = apps.get(position);
        Drawable icon = appInfo.icon;
        // An AppInfo without an icon gets it from the package manager on each bind. If the package
        // is not found, icon stays null and the image is cleared.
        if (icon == null) {
            try {
                icon = packageManager.getApplicationIcon(appInfo.packageName);
            } catch (PackageManager.NameNotFoundException e) {
                // the package is gone: no icon
            }
        }
        ((ImageView) convertView.findViewById(R.id.iv_app_icon)).setImageDrawable(icon);
        ((TextView) convertView.findViewById(R.id.tv_app_name)).setText(appInfo.name);
        TextView memoryText = (TextView) convertView.findViewById(R.id.tv_memory);
        // A memory of -1 means unknown, so the text is hidden but still set.
        memoryText.setVisibility(appInfo.memory == -1 ? View.GONE : View.VISIBLE);
        memoryText.setText(SizeFormatter.formatKb(appInfo.memory));
        final ImageView checkImage = (ImageView) convertView.findViewById(R.id.app_check_image);
        checkImage.setImageResource(selectedPackages.contains(appInfo.packageName)
                ? R.drawable.ic_check_box_checked : R.drawable.ic_check_box_unchecked);
        // A new listener is set on every bind, so a recycled row acts on the app it now shows,
        // captured as appInfo.
        checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the package was not selected, so one call both
                // unchecks and picks out the add case. Example: tapping an unchecked app with 2
                // selected adds it and reports 3.
                if (!selectedPackages.remove(appInfo.packageName)) {
                    selectedPackages.add(appInfo.packageName);
                }
                // Redraws all rows so each check image matches the set again.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectionChanged(selectedPackages.size());
                }
            }
        });
        return convertView;
    }
}

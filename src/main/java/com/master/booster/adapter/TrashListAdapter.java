/*
 * Adapts the junk scan for an ExpandableListView, with TrashGroups as groups and their TrashItems
 * as children. Until the scan has finished, groups have no children, and group i shows the size of
 * category i. After that, a group shows the sum of its items. A click on a group box flips the
 * group and all of its items, and a click on an item box flips just that item. Both clicks write
 * the caller's map and array in place and set the item's own flag, then redraw the list and call
 * the listener.
 */
package com.master.booster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.master.booster.bean.JunkCategory;
import com.master.booster.trash.entity.group.TrashGroup;
import com.master.booster.trash.entity.group.TrashItem;
import com.master.booster.trash.model.TrashType;
import com.master.booster.util.SizeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import world.unguent.celery.R;

/**
 * The junk list: a row for each group with its size, and once the scan has finished a row for
 * each item, all with check boxes. checkedStates[group][item] holds what is checked, groupStates
 * the group boxes. While scanning the groups show the sizes of the categories. childSizes and
 * cleanButton are not read: sizes come from the items, and the screen sets its button through
 * OnDataChangedListener.
 */
public class TrashListAdapter extends BaseExpandableListAdapter {

    /**
     * Called after every box click, once the list has been told to redraw.
     */
    public interface OnDataChangedListener {
        void updateCleanButton();
    }

    private final LayoutInflater inflater;
    private final List<TrashGroup> groups;
    private final ArrayList<JunkCategory> categories;
    /**
     * Keyed by group position; a group with no entry counts as checked.
     */
    private final HashMap<Integer, Boolean> groupStates;
    /**
     * Final, so an adapter built during the scan never shows items; showing them needs a new
     * adapter.
     */
    private final boolean scanFinished;
    /**
     * The row for group i must be at least as long as that group's item list, or reading an item's
     * state throws.
     */
    private final boolean[][] checkedStates;
    private OnDataChangedListener listener;

    public TrashListAdapter(Context context, List<TrashGroup> groups, ArrayList<JunkCategory> categories,
                            HashMap<Integer, Boolean> groupStates, boolean scanFinished, ArrayList<Long> childSizes,
                            boolean[][] checkedStates, Button cleanButton) {
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.categories = categories;
        this.groupStates = groupStates;
        this.scanFinished = scanFinished;
        this.checkedStates = checkedStates;
    }

    public void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    /**
     * The size of the checked items; while scanning, of the checked categories.
     */
    public long getTotalSize() {
        long size = 0;
        // Example while scanning: one category of 5 MB checked and one of 3 MB unchecked give 5
        // MB.
        if (!scanFinished) {
            for (JunkCategory category : categories) {
                size += category.isChecked() ? category.getSize() : 0;
            }
            return size;
        }
        for (TrashItem item : getCheckedItems()) {
            size += item.getSize();
        }
        return size;
    }

    public List<TrashItem> getCheckedItems() {
        List<TrashItem> checked = new ArrayList<>();
        // The scanFinished test in the loop condition makes the list empty while scanning.
        for (int i = 0; scanFinished && i < groups.size(); i++) {
            List<TrashItem> items = groups.get(i).getItems();
            for (int j = 0; j < items.size(); j++) {
                // Reads checkedStates, not the item's own flag; the click handlers set both
                // together.
                if (checkedStates[i][j]) {
                    checked.add(items.get(j));
                }
            }
        }
        return checked;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returning zero children during the scan keeps the groups from expanding.
        return scanFinished ? groups.get(groupPosition).getItems().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        long size = 0;
        if (scanFinished) {
            for (TrashItem item : groups.get(groupPosition).getItems()) {
                size += item.getSize();
            }
        } else if (groupPosition < categories.size()) {
            size = categories.get(groupPosition).getSize();
        }
        Boolean state = groupStates.get(groupPosition);
        // Example: no entry yet gives checked true, so every group starts ticked.
        final boolean checked = state == null || state;
        View row = bindRow(convertView, parent, inflater.getContext().getString(groups.get(groupPosition).getTitle()), size, checked, 16);
        row.findViewById(R.id.trash_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state is the opposite of what the row showed when it was bound, captured
                // in checked.
                groupStates.put(groupPosition, !checked);
                List<TrashItem> items = groups.get(groupPosition).getItems();
                // Item boxes follow the group: unticking a group of 3 items clears all three
                // entries and their flags.
                for (int j = 0; j < items.size(); j++) {
                    checkedStates[groupPosition][j] = !checked;
                    items.get(j).setChecked(!checked);
                }
                changed();
            }
        });
        return row;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final TrashItem item = groups.get(groupPosition).getItems().get(childPosition);
        // An item row's box shows checkedStates, so that array, not the item's flag, is what the
        // user sees.
        final boolean checked = checkedStates[groupPosition][childPosition];
        View row = bindRow(convertView, parent, nameOf(item), item.getSize(), checked, 48);
        row.findViewById(R.id.trash_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedStates[groupPosition][childPosition] = !checked;
                item.setChecked(!checked);
                changed();
            }
        });
        return row;
    }

    /**
     * An app cache is named by its app: the label, else its package folder's name; any other
     * item by its file's name.
     */
    private String nameOf(TrashItem item) {
        // APP_MEM items are the cache folders under Android/data/<package>, so the parent folder's
        // name is the package.
        if (item.getType() != TrashType.APP_MEM) {
            return item.getFile().getName();
        }
        String packageName = item.getFile().getParentFile().getName();
        PackageManager packageManager = inflater.getContext().getPackageManager();
        try {
            // Falls back to the folder name when the package is no longer installed.
            return packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    private View bindRow(View row, ViewGroup parent, String name, long size, boolean checked, int indentDp) {
        if (row == null) {
            row = inflater.inflate(R.layout.trash_list_item, parent, false);
        }
        // Converts dp to px: 16 dp for groups, 48 dp for items. Example: 48 dp at density 2.0
        // gives 96 px. It is set on every bind because a reused row keeps its old padding.
        int indent = (int) (indentDp * row.getResources().getDisplayMetrics().density);
        // Only the start padding changes; top, end and bottom are kept.
        row.setPaddingRelative(indent, row.getPaddingTop(), row.getPaddingEnd(), row.getPaddingBottom());
        ((TextView) row.findViewById(R.id.trash_name)).setText(name);
        ((TextView) row.findViewById(R.id.trash_item_size)).setText(SizeFormatter.format(size));
        ((CheckBox) row.findViewById(R.id.trash_check)).setChecked(checked);
        return row;
    }

    private void changed() {
        notifyDataSetChanged();
        if (listener != null) {
            listener.updateCleanButton();
        }
    }
}

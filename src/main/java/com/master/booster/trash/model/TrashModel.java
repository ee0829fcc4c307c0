package com.master.booster.trash.model;

import com.master.booster.trash.entity.group.TrashItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * What a scan found, by type. The scan adds while the screen may read, so every method locks.
 */
public class TrashModel {

    private final Map<TrashType, List<TrashItem>> items = new EnumMap<>(TrashType.class);

    public synchronized void add(TrashItem item) {
        List<TrashItem> list = items.get(item.getType());
        if (list == null) {
            list = new ArrayList<>();
            items.put(item.getType(), list);
        }
        list.add(item);
    }

    public synchronized long getSize(TrashType type) {
        long size = 0;
        List<TrashItem> list = items.get(type);
        if (list != null) {
            for (TrashItem item : list) {
                size += item.getSize();
            }
        }
        return size;
    }

    public synchronized long getTotalSize() {
        long size = 0;
        for (TrashType type : items.keySet()) {
            size += getSize(type);
        }
        return size;
    }

    /**
     * Puts the largest items of each type first.
     */
    public synchronized void prepare() {
        for (List<TrashItem> list : items.values()) {
            Collections.sort(list, new Comparator<TrashItem>() {
                @Override
                public int compare(TrashItem a, TrashItem b) {
                    return Long.compare(b.getSize(), a.getSize());
                }
            });
        }
    }

    /**
     * A copy of the items by type, for the groups to take theirs from.
     */
    public synchronized Map<TrashType, List<TrashItem>> getFilter() {
        Map<TrashType, List<TrashItem>> copy = new EnumMap<>(TrashType.class);
        for (Map.Entry<TrashType, List<TrashItem>> entry : items.entrySet()) {
            copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }
}

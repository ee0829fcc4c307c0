package com.master.booster.trash.entity.group;

import com.master.booster.trash.model.TrashType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One group of the junk list: it takes the items of its types from the scan's model.
 */
public abstract class TrashGroup {

    private final List<TrashItem> items = new ArrayList<>();
    private final int title;
    private final TrashType[] types;

    protected TrashGroup(int title, TrashType... types) {
        this.title = title;
        this.types = types;
    }

    /**
     * The string resource of the group's title.
     */
    public int getTitle() {
        return title;
    }

    /**
     * Replaces the items with those of this group's types in filter, the model's items by type.
     */
    public void applyFilter(Map<TrashType, List<TrashItem>> filter) {
        items.clear();
        for (TrashType type : types) {
            List<TrashItem> found = filter.get(type);
            if (found != null) {
                items.addAll(found);
            }
        }
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public List<TrashItem> getItems() {
        return items;
    }
}

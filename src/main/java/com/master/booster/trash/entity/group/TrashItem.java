/*
 * One scan result: the file, its size and its type are fixed at construction, and only the checked
 * flag can change.
 */
package com.master.booster.trash.entity.group;

import com.master.booster.trash.model.TrashType;

import java.io.File;

/**
 * One file or folder found by the scan; checked items are cleaned.
 */
public class TrashItem {
    private final File file;
    private final long size;
    private final TrashType type;
    /**
     * Starts true, so every found item is selected for cleaning until it is unchecked.
     */
    private boolean checked = true;

    public TrashItem(File file, long size, TrashType type) {
        this.file = file;
        this.size = size;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public long getSize() {
        return size;
    }

    public TrashType getType() {
        return type;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

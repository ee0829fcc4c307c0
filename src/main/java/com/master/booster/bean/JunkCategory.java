package com.master.booster.bean;

/**
 * The size found for one group of the junk list, and whether the group is checked.
 */
public class JunkCategory {
    private long size;
    private boolean checked;

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}

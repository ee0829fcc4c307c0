/*
 * Carries one scan progress report from TrashCleaner's background thread to the main thread, where
 * it is unpacked for the progress listener. The percent stays within 0 to 100 in every report
 * built there.
 */
package com.master.booster.bean;

/**
 * One scan progress report: the path being read, the percent done and the size found so far.
 */
public class ProgressInfo {
    private String desc;
    private int percent;
    private long size;

    /**
     * Leaves desc null and percent and size at zero until the setters fill them.
     */
    public ProgressInfo() {
    }

    public ProgressInfo(String desc, int percent, long size) {
        this.desc = desc;
        this.percent = percent;
        this.size = size;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    @Override
    public String toString() {
        return "ProgressInfo{desc=" + desc + ", percent=" + percent + ", size=" + size + "}";
    }
}

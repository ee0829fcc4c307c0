package com.master.booster.trash.core;

/**
 * The path being read, the percent done and the size found so far.
 */
public interface ScanProgressListener {
    void onScanProgressUpdate(String desc, int percent, long size);
}

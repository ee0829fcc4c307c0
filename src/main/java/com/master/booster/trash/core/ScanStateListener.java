package com.master.booster.trash.core;

import com.master.booster.trash.model.TrashType;

/**
 * The course of a scan. onTrashFound comes once for each type found, with that type's total.
 */
public interface ScanStateListener {
    void onScanStart();

    void onScanStop();

    void onScanFinish();

    void onScanIdle();

    void onTrashFound(TrashType type, long size);
}

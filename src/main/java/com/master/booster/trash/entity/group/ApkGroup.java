/*
 * Holds the scan's installer files, the APK_FILE items, under the apk files title.
 */
package com.master.booster.trash.entity.group;

import com.master.booster.trash.model.TrashType;

import world.unguent.celery.R;

/**
 * Installer files.
 */
public class ApkGroup extends TrashGroup {

    public ApkGroup() {
        super(R.string.apk_files, TrashType.APK_FILE);
    }
}

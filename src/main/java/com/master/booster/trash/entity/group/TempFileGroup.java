/*
 * Holds the data folders of packages no longer installed, the APP_TRASH_FILE items, as residual
 * files.
 */
package com.master.booster.trash.entity.group;

import com.master.booster.trash.model.TrashType;

import world.unguent.celery.R;

/**
 * What uninstalled apps left behind.
 */
public class TempFileGroup extends TrashGroup {

    public TempFileGroup() {
        super(R.string.residual_files, TrashType.APP_TRASH_FILE);
    }
}

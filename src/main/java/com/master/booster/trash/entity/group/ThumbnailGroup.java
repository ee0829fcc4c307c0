/*
 * Gathers four item types, thumbnails, temporary files, logs and empty folders, into one group
 * titled temp files.
 */
package com.master.booster.trash.entity.group;

import com.master.booster.trash.model.TrashType;

import world.unguent.celery.R;

/**
 * Thumbnails, temporary files, logs and empty folders.
 */
public class ThumbnailGroup extends TrashGroup {

    public ThumbnailGroup() {
        super(R.string.temp_files, TrashType.THUMBNAIL, TrashType.TEMP_FILE, TrashType.LOG_FILE, TrashType.EMPTY_FOLDER);
    }
}

/*
 * Holds the cache folders of installed apps, the APP_MEM items, under the app cache title.
 */
package com.master.booster.trash.entity.group;

import com.master.booster.trash.model.TrashType;

import world.unguent.celery.R;

/**
 * The caches of installed apps.
 */
public class AppCacheGroup extends TrashGroup {

    public AppCacheGroup() {
        super(R.string.app_cache, TrashType.APP_MEM);
    }
}

package com.master.booster.trash.model;

/**
 * What a found file is: the cache of an installed app, an apk, a thumbnail, a temporary file, a
 * log, an empty folder, or what an uninstalled app left behind.
 */
public enum TrashType {
    APP_MEM, APK_FILE, THUMBNAIL, TEMP_FILE, LOG_FILE, EMPTY_FOLDER, APP_TRASH_FILE
}

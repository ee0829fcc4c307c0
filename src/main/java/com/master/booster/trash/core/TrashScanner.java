package com.master.booster.trash.core;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Starts junk scans.
 */
public class TrashScanner {

    private static TrashScanner instance;

    public static synchronized TrashScanner getInstance() {
        if (instance == null) {
            instance = new TrashScanner();
        }
        return instance;
    }

    /**
     * Starts a scan of the external storage off the main thread; owner hears its course. With
     * cacheOnly only Android/data is read; a silent scan reports no progress.
     */
    public <T extends Context & ScanStateListener & ScanProgressListener> TrashCleaner startScan(
            T owner, boolean cacheOnly, boolean silent) {
        TrashCleaner cleaner = new TrashCleaner(owner, owner, silent ? null : owner, cacheOnly);
        cleaner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return cleaner;
    }
}

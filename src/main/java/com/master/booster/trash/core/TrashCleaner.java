/*
 * Walks external storage on a background thread and adds each junk find as a TrashItem to its
 * TrashModel, publishing progress to the main thread. Android/data is read first, package by
 * package. Unless cacheOnly is set, every top-level entry of storage is then walked recursively,
 * skipping Android/data. When the walk ends, the state listener gets onTrashFound once per type in
 * the model and then onScanFinish; after a cancel it gets onScanStop instead. clean deletes items
 * later, on whichever thread calls it.
 */
package com.master.booster.trash.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.master.booster.bean.ProgressInfo;
import com.master.booster.trash.entity.group.TrashItem;
import com.master.booster.trash.model.TrashModel;
import com.master.booster.trash.model.TrashType;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * One scan of the external storage, and the cleaning of what it found. Android/data/<package>/cache
 * of an installed package is app cache and the data folder of a package that is not installed is
 * residual; elsewhere apks, files in .thumbnails folders, .tmp and .log files and empty folders.
 */
public class TrashCleaner extends AsyncTask<Void, ProgressInfo, Void> {

    private final Context context;
    private final ScanStateListener stateListener;
    private final ScanProgressListener progressListener;
    private final boolean cacheOnly;
    private final TrashModel model = new TrashModel();

    TrashCleaner(Context context, ScanStateListener stateListener, ScanProgressListener progressListener, boolean cacheOnly) {
        // Keeps the application context, so the task does not hold the owner that was passed in.
        this.context = context.getApplicationContext();
        this.stateListener = stateListener;
        this.progressListener = progressListener;
        this.cacheOnly = cacheOnly;
    }

    public TrashModel getModel() {
        return model;
    }

    @Override
    protected void onPreExecute() {
        stateListener.onScanStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File root = Environment.getExternalStorageDirectory();
        File dataDir = new File(root, "Android/data");
        Set<String> installed = new HashSet<>();
        // The set of installed package names decides whether a folder under Android/data is an
        // app's cache or a leftover.
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            installed.add(info.packageName);
        }
        File[] packages = dataDir.listFiles();
        if (packages != null) {
            for (File packageDir : packages) {
                // An installed package adds only its cache folder. An entry with an unknown name
                // that is not a folder is skipped.
                if (installed.contains(packageDir.getName())) {
                    File cache = new File(packageDir, "cache");
                    if (cache.isDirectory()) {
                        model.add(new TrashItem(cache, sizeOf(cache), TrashType.APP_MEM));
                    }
                } else if (packageDir.isDirectory()) {
                    model.add(new TrashItem(packageDir, sizeOf(packageDir), TrashType.APP_TRASH_FILE));
                }
                // Percent stays 0 through this phase; only the size grows.
                publishProgress(new ProgressInfo(packageDir.getPath(), 0, model.getTotalSize()));
            }
        }
        // With cacheOnly the walk is skipped, but the final report still says 100.
        File[] top = cacheOnly ? null : root.listFiles();
        if (top != null) {
            for (int i = 0; i < top.length && !isCancelled(); i++) {
                walk(top[i], dataDir);
                // Percent counts top-level entries, not bytes. Example: with 3 entries the reports
                // are 33, 66 and 100 by integer division.
                publishProgress(new ProgressInfo(top[i].getPath(), (i + 1) * 100 / top.length, model.getTotalSize()));
            }
        }
        publishProgress(new ProgressInfo(root.getPath(), 100, model.getTotalSize()));
        return null;
    }

    private void walk(File file, File dataDir) {
        // Skipping Android/data keeps its folders from being counted twice. The isCancelled check
        // on each call stops the walk soon after a cancel.
        if (isCancelled() || file.equals(dataDir)) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles gives null for a folder that cannot be read, and that folder is skipped.
            if (children == null) {
                return;
            }
            // An empty folder becomes an item of size 0.
            if (children.length == 0) {
                model.add(new TrashItem(file, 0, TrashType.EMPTY_FOLDER));
            }
            for (File child : children) {
                walk(child, dataDir);
            }
            return;
        }
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        TrashType type = null;
        // The order matters: an apk inside a .thumbnails folder counts as APK_FILE. The file name
        // is lowercased, so LOG.LOG matches, but the .thumbnails folder name must match exactly.
        if (name.endsWith(".apk")) {
            type = TrashType.APK_FILE;
        } else if (".thumbnails".equals(file.getParentFile().getName())) {
            type = TrashType.THUMBNAIL;
        } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            type = TrashType.TEMP_FILE;
        } else if (name.endsWith(".log")) {
            type = TrashType.LOG_FILE;
        }
        if (type != null) {
            model.add(new TrashItem(file, file.length(), type));
        }
    }

    @Override
    protected void onProgressUpdate(ProgressInfo... values) {
        // Null in a silent scan, so no progress is reported.
        if (progressListener != null) {
            ProgressInfo info = values[0];
            progressListener.onScanProgressUpdate(info.getDesc(), info.getPercent(), info.getSize());
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Runs on the main thread after doInBackground, once for each type that has items in the
        // model.
        for (TrashType type : model.getFilter().keySet()) {
            stateListener.onTrashFound(type, model.getSize(type));
        }
        stateListener.onScanFinish();
    }

    @Override
    protected void onCancelled() {
        stateListener.onScanStop();
    }

    /**
     * Deletes the files and folders of the items.
     */
    public void clean(Context context, List<TrashItem> items) {
        // Runs on the caller's thread and blocks it until every file is gone.
        for (TrashItem item : items) {
            delete(item.getFile());
        }
    }

    /**
     * Sums file lengths recursively; a file, or a folder that cannot be listed, counts as its own
     * length. Example: a cache folder holding files of 4 KB and 6 KB gives 10 KB.
     */
    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    private static void delete(File file) {
        // Children are deleted first because a folder can be removed only once it is empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}

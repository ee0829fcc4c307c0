/*
 * Gives static helpers for threads. post and postDelayed queue a Runnable on the main looper.
 * runInBackground hands it to one shared cached pool, which starts threads as needed and reuses
 * idle ones.
 */
package com.master.booster.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on the main thread, now or later, or on a background thread.
 */
public class AsyncExecutor {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService background = Executors.newCachedThreadPool();

    public static void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void runInBackground(Runnable runnable) {
        background.execute(runnable);
    }
}

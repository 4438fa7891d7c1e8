/*
 * Hands out two executors: one shared background thread that runs cache and parsing tasks one at a
 * time in submission order, and one that posts results to the main thread.
 */
package com.ixvofen.upsave.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The background executor for cache and parsing work, and the main-thread executor for results.
 */
public class AppExecutors {
    /**
     * Shared by every instance, so the repositories do not each start a thread.
     */
    private static final Executor DISK_IO = Executors.newSingleThreadExecutor();

    /**
     * Tasks are always posted to the main looper, so they run later even when execute is called on
     * the main thread.
     */
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public Executor diskIO() {
        return DISK_IO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}

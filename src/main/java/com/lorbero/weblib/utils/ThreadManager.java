/*
 * Keeps one lazily built set of executors that the rest of the app shares. A cached pool runs
 * network work. A pool of three threads runs downloads. A third executor hands tasks to the main
 * thread's Handler, so work done on a pool can return its results to views. The executors are
 * built together the first time getInstance is called.
 */
package com.lorbero.weblib.utils;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadManager {

    /**
     * The app's shared executors: network requests and uploads, downloads (at most
     * downloadThreadCount at a time), and the main thread.
     */
    public static class AppExecutors {
        private static final int DOWNLOAD_THREAD_COUNT = 3;

        private static AppExecutors instance;

        private final ExecutorService networkIO;
        private final ExecutorService download;
        private final Executor mainThread;

        private AppExecutors() {
            // A cached pool starts a new thread whenever no idle one is free, so network tasks do
            // not queue behind each other.
            networkIO = Executors.newCachedThreadPool();
            // With three threads, a fourth download waits until one of the running three finishes.
            download = Executors.newFixedThreadPool(DOWNLOAD_THREAD_COUNT);
            mainThread = new MainThreadExecutor();
        }

        /**
         * Synchronized so that two threads calling at the same moment cannot build two sets of
         * pools.
         */
        public static synchronized AppExecutors getInstance() {
            if (instance == null) {
                instance = new AppExecutors();
            }
            return instance;
        }

        /**
         * 同时下载的文件数
         */
        public static int downloadThreadCount() {
            return DOWNLOAD_THREAD_COUNT;
        }

        /**
         * The getters return the plain Executor type, so callers can submit work but are not
         * handed the ExecutorService shutdown methods.
         */
        public Executor networkIO() {
            return networkIO;
        }

        public Executor download() {
            return download;
        }

        public Executor mainThread() {
            return mainThread;
        }

        private static class MainThreadExecutor implements Executor {
            private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

            @Override
            public void execute(@NonNull Runnable command) {
                // Posting queues the command to run later on the main looper, even when the caller
                // is already on the main thread.
                mainThreadHandler.post(command);
            }
        }
    }
}

package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * Loopers for the app's handlers: the main looper for UI messages, and two background threads of
 * background priority, started on first use and kept for the life of the process: one that loads
 * thumbnails, one for the list workers.
 */
public final class ThreadHelper {

    private static HandlerThread backgroundThread;

    private static HandlerThread workerThread;

    private ThreadHelper() {
    }

    public static Looper getLooper() {
        return Looper.getMainLooper();
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static synchronized Looper getBackgroundLooper() {
        if (backgroundThread == null) {
            backgroundThread = start("ThreadHelper-background");
        }
        return backgroundThread.getLooper();
    }

    public static synchronized Looper getWorkerLooper() {
        if (workerThread == null) {
            workerThread = start("ThreadHelper-worker");
        }
        return workerThread.getLooper();
    }

    private static HandlerThread start(String name) {
        HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        return thread;
    }
}

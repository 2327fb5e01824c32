package com.obnevio.discoveryinxiang.common.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background executor of the notebook export: the export, sync and notebook-check tasks run one
 * after another on a single worker thread, so two exports never write at the same time.
 */
public class TaskExecutor {
    private static volatile ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (TaskExecutor.class) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
            }
        }
        return executor;
    }

    public static void execute(Runnable task) {
        getExecutor().execute(task);
    }
}

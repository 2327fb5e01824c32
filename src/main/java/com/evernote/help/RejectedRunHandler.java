package com.evernote.help;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A drain of a {@link ThrottledTaskQueue} that its executor refused: the queue is marked idle again
 * and the drain is tried in the next window, so the queued items are not stranded.
 */
class RejectedRunHandler implements RejectedExecutionHandler {
    private final ThrottledTaskQueue<?> taskQueue;

    RejectedRunHandler(ThrottledTaskQueue<?> taskQueue) {
        this.taskQueue = taskQueue;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        ThrottledTaskQueue.LOG.warn("Drain rejected; retrying in the next window", null);
        taskQueue.running.set(false);
        if (!executor.isShutdown()) {
            taskQueue.scheduleRun();
        }
    }
}

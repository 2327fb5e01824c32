/*
 * ThreadPoolExecutor whose waiting tasks sit in the given PriorityBlockingQueue. Each submitted
 * Callable or Runnable is wrapped in a PriorityFutureTask instead of the default FutureTask.
 */
package app.download;

import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPool extends ThreadPoolExecutor {
    public PriorityThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit timeUnit, PriorityBlockingQueue<Runnable> priorityBlockingQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, timeUnit, priorityBlockingQueue, threadFactory);
    }

    /**
     * These hooks are called by submit(). Runnables passed to execute() go into the queue
     * unwrapped.
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        return new PriorityFutureTask<>(callable);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T result) {
        return new PriorityFutureTask<>(runnable, result);
    }
}

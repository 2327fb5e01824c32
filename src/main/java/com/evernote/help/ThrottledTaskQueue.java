package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import logging2.Logger2;

/**
 * Base class for queuing tasks according to a given schedule.
 * <p/>
 * A task is queued up for processing. If tasks are submitted
 * faster than the interval allows, processing is deferred to
 * the next window, so that the actual number of tasks processed
 * in a given time window is throttled.
 * <p/>
 * Implementers are responsible for overriding the {@code process(T o)} method
 * that contains the actual task processing.
 * <p/>
 */
@SuppressWarnings("WeakerAccess UnusedDeclaration")
public class ThrottledTaskQueue<T> implements Runnable {

    protected static final Logger2 LOG = Logger2.forClass(ThrottledTaskQueue.class);

    private ThreadPoolExecutor executor;

    protected Handler handler;
    protected long intervalMs;
    protected long lastRunTime;

    /**
     * Can be used to suspend processing of items
     */
    protected boolean enabled = true;

    /**
     * Indicate if only the last item submitted to the queue should
     * be processed, or queued items should just be run through
     * in insertion order.
     */
    protected boolean latestOnly;

    /**
     * Indicate if there is an active run-loop processing items
     * on the queue. We only want one active thread per queue
     */
    protected AtomicBoolean running = new AtomicBoolean(false);

    /**
     * Contains the tasks waiting to be processed
     */
    protected final Queue<T> queue = new LinkedList<T>();

    /**
     * Initialize, providing interval in milliseconds
     * and indicate if only the latest item submitted
     * should be processed, ignoring all older ones.
     *
     * @param intervalMs minimum time between runs, in milliseconds
     * @param latestOnly whether only the latest submitted item is kept
     */
    public ThrottledTaskQueue(long intervalMs, boolean latestOnly) {
        // Runs are posted to the main thread, while process() runs on the executor's worker
        // thread.
        Looper mainLooper = Looper.getMainLooper();
        handler = new Handler(mainLooper);
        this.intervalMs = intervalMs;
        lastRunTime = 0;
        LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>(1);
        SchedulerThreadFactory schedulerThreadFactory = new SchedulerThreadFactory();
        // Zero core threads and at most one worker, so draining is never parallel. An idle worker
        // is kept for twice the interval; for example, 500 ms gives 1000 ms. The work queue holds
        // one task, and rejected tasks go to the RejectedRunHandler.
        executor = new ThreadPoolExecutor(0, 1, intervalMs * 2L, TimeUnit.MILLISECONDS, queue, schedulerThreadFactory, new RejectedRunHandler(this));
        this.latestOnly = latestOnly;
    }

    // Clear any pending actions.
    public void clearPending() {
        // Only removes a posted run that has not fired yet; a drain already handed to the executor
        // still completes.
        handler.removeCallbacks(this);
        synchronized (queue) {
            queue.clear();
        }
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    protected T pollNext() {
        synchronized (queue) {
            if (!queue.isEmpty()) {
                return queue.poll();
            }
        }
        return null;
    }

    // This will actually dispatch work items one-by-one.
    // The run loop may only have one active thread
    // processing items from this particular queue.
    private final Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            // The finally block clears running even if process() throws or the queue was already
            // empty. Otherwise every later run() would only reschedule itself.
            try {
                // One item per drain. Any remaining item waits for the next scheduled window,
                // which is what limits the rate to one item per interval.
                T item;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        return;
                    }
                    item = queue.poll();
                }
                // Called outside the lock, so submit() is not blocked while an item is processed.
                process(item);
            } finally {
                // Unlock the running flag
                running.set(false);
                // If items remain on the queue, schedule the next run.
                if (!queue.isEmpty()) {
                    scheduleRun();
                }
            }
        }
    };

    /**
     * Submit an object for scheduled processing.
     *
     * @param o the object to process
     */
    public void submit(T o) {
        synchronized (queue) {
            // With latestOnly the older waiting items are dropped, so only the newest is
            // processed.
            if (latestOnly) {
                queue.clear();
            }
            queue.add(o);
        }
        scheduleRun();
    }

    protected void scheduleRun() {
        // The pending run is removed first, so at most one posted run exists and a burst of
        // submits collapses into one.
        handler.removeCallbacks(this);
        if (!enabled) {
            LOG.warn("Ignore schedule in disabled state", null);
            return;
        }

        long delay;
        // Example: intervalMs = 500 and the last run 200 ms ago gives a delay of 300 ms. If 500 ms
        // or more have passed, the run is posted with no delay.
        if (lastRunTime + intervalMs <= System.currentTimeMillis()) {
            // if we are running outside the interval, then schedule for now.
            delay = 0;
        } else {
            // else schedule to the next window
            delay = intervalMs - (System.currentTimeMillis() - lastRunTime);
            // The clock is read twice, so the computed delay can come out at zero or below; it is
            // raised to 1 ms.
            if (delay <= 0) {
                delay = 1;
            }
        }
        handler.postDelayed(this, delay);
    }

    /**
     * Submit an array of objects to be queued up for processing.
     *
     * @param objects the objects to process
     */
    public void submitAll(T[] objects) {
        synchronized (queue) {
            // With latestOnly only the last array element is kept. An empty array then throws
            // ArrayIndexOutOfBoundsException.
            if (latestOnly) {
                queue.clear();
                queue.add(objects[objects.length - 1]);
            } else {
                Collections.addAll(queue, objects);
            }
        }
        scheduleRun();
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Disabling drops all queued items; enabling again does not bring them back.
        if (!enabled) {
            clearPending();
        }
    }

    /**
     * Subclasses may override this method to implement their
     * own specific processing logic. This is where specific
     * event listeners should be notified.
     *
     * @param object - the event snapshot to process
     */
    public void process(T object) {
    }

    /**
     * Threads are named "EvernoteScheduler #1", "#2" and so on, counted per factory.
     */
    private static class SchedulerThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        SchedulerThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EvernoteScheduler #" + threadCount.getAndIncrement());
        }
    }

    @Override
    public void run() {
        if (!enabled) {
            LOG.warn("Ignore run in disabled state", null);
            return;
        }
        // Set even when a drain is still active, so the retry below is pushed back a full
        // interval.
        lastRunTime = System.currentTimeMillis();
        // Only one drain may be in flight. If one is active, try again in the next window instead
        // of dispatching a second.
        if (running.compareAndSet(false, true)) {
            try {
                // After shutdown() nothing is dispatched. Execution failures are logged, not
                // rethrown.
                if (!executor.isShutdown()) {
                    executor.execute(drainTask);
                }
            } catch (Throwable e) {
                LOG.error("Execution failed", e);
            }
        } else {
            scheduleRun();
        }
    }
}

package com.evernote.android.multishotcamera.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Runs {@link #runTask()} on the main thread and hands its result to a background thread (the
 * camera's frame consumers), which waits for it. On the main thread itself the task runs at once.
 *
 * @param <T> the result type
 */
public abstract class BlockingMainThreadResult<T> {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    protected abstract T runTask();

    /**
     * @return the task's result; null if the waiting thread is interrupted first
     */
    public T getResult() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return runTask();
        }
        final Object[] result = new Object[1];
        final CountDownLatch done = new CountDownLatch(1);
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = runTask();
                } finally {
                    done.countDown();
                }
            }
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * A task with a yes/no answer.
     */
    public abstract static class BlockingMainThreadResultBoolean extends BlockingMainThreadResult<Boolean> {

        /**
         * @return the answer, false when there is none (interrupted, or the task gave null)
         */
        public boolean getResultBoxed() {
            Boolean result = getResult();
            return result != null && result;
        }
    }
}

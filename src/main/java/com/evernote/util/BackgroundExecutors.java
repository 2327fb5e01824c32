package com.evernote.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutors {

    /**
     * execute never throws RejectedExecutionException here. A third task arriving while one runs
     * and one waits is silently lost.
     */
    public final static Executor executor = new ThreadPoolExecutor(
            // 0 core threads so they get cleaned when idle
            0,
            // 1 thread, so at most 1 task runs at a time
            1,
            0, TimeUnit.SECONDS,
            // bounded queue to limit too many waiting to be executed
            new LinkedBlockingQueue<>(1),
            // tasks submitted while the queue is full are dropped
            new ThreadPoolExecutor.DiscardPolicy());
}

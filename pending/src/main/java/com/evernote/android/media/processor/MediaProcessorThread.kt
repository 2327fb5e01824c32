/*
 * Runs one background HandlerThread, started on first access to this object, and exposes an RxJava
 * scheduler that posts work to its looper, plus checks for whether the caller runs on that thread.
 */
package com.evernote.android.media.processor

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object MediaProcessorThread : WorkerThreadProvider{
    private val workerThread = HandlerThread("MediaProcessorWorker").apply { start() }
    private val scheduler: Scheduler = AndroidSchedulers.from(workerThread.looper)
    override fun getScheduler() = scheduler

    override fun isOnWorkerThread() = Thread.currentThread() == workerThread

    /**
     * Throws IllegalStateException naming the current thread when called off the worker.
     */
    override fun checkOnWorkerThread() {
        check(isOnWorkerThread()) { "Expected media processor worker thread, but is ${Thread.currentThread()}" }
    }
}

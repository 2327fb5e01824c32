/*
 * Runs pipeline work on a single HandlerThread, started once in init, whose looper backs the
 * Scheduler that getTask returns.
 */
package com.evernote.android.media.processor

import android.os.HandlerThread
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Dedicated worker thread of the media processor pipeline.
 */
object MediaProcessorWorker : PipelineWorker {

    private val thread = HandlerThread("MediaProcessorWorker")

    private val dispatcher: Scheduler

    override fun getTask(): Scheduler = dispatcher

    override fun isReady() = Thread.currentThread() == thread

    /**
     * Throws IllegalStateException when called from any thread but the worker thread, because
     * isReady compares thread identity.
     */
    override fun ensureInitialized() {
        check(isReady(), { "Expected media processor worker thread, but is ${Thread.currentThread()}" })
    }

    init {
        thread.start()
        dispatcher = AndroidSchedulers.from(thread.looper)
    }
}

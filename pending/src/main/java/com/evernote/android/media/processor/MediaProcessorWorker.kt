package com.evernote.android.media.processor

import android.os.HandlerThread
import fs.z_2
import rx.android.a_2

/**
 * Dedicated worker thread of the media processor pipeline.
 */
object MediaProcessorWorker : PipelineWorker {

    private val thread = HandlerThread("MediaProcessorWorker")

    private val dispatcher: z_2

    override fun getTask(): z_2 = dispatcher

    override fun isReady() = Thread.currentThread() == thread

    override fun ensureInitialized() {
        check(isReady(), { "Expected media processor worker thread, but is ${Thread.currentThread()}" })
    }

    init {
        thread.start()
        dispatcher = a_2.a(thread.looper)
    }
}

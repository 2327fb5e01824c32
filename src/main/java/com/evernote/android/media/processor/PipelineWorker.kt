/*
 * Readiness check, initialization and scheduler; the pipeline calls ensureInitialized before every
 * operation.
 */
package com.evernote.android.media.processor

interface PipelineWorker {

    fun isReady(): Boolean
    fun ensureInitialized()
    fun getTask(): io.reactivex.Scheduler

}

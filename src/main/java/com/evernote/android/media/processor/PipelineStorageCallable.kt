/*
 * Callable form of pipeline creation: it builds the pipeline for the owner and prunes its
 * incomplete items before returning it, so a scheduler can run it.
 */
package com.evernote.android.media.processor

import java.util.concurrent.Callable

class PipelineStorageCallable(val owner: MediaProcessor) : Callable<SharedPrefsMediaPipeline> {

    override fun call(): SharedPrefsMediaPipeline {
        return owner.let {
            val pipeline = SharedPrefsMediaPipeline(context = it.context, worker = it.schedulerProvider)
            it.pruneIncompleteItems(pipeline)
            pipeline
        }
    }
}

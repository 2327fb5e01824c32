/*
 * Builds the shared-preferences pipeline and prunes incomplete items. This runs on the calling
 * thread when the worker is ready, and on the io scheduler otherwise.
 */
package com.evernote.android.media.processor

import io.reactivex.internal.operators.single.SingleFromCallable

internal class LazyPipelineSupplier(private val owner: MediaProcessor) : () -> SharedPrefsMediaPipeline {
    override fun invoke(): SharedPrefsMediaPipeline {
        val pipeline = if (owner.schedulerProvider.isReady()) {
            SharedPrefsMediaPipeline(owner.context, owner.schedulerProvider)
                .also { owner.pruneIncompleteItems(it) }
        } else {
            // Builds the pipeline on the io scheduler and waits for it.
            val callable = PipelineStorageCallable(owner)
            // blockingGet holds the calling thread until the callable finishes and rethrows any
            // error it raises.
            io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable(callable))
                .subscribeOn(owner.ioScheduler)
                .blockingGet()
        }
        return pipeline
    }
}

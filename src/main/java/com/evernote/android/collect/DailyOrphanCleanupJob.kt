/*
 * Runs a daily cleanup as one Rx chain. The chain clears the media processor, then passes each
 * item that NotActiveFilter lets through to ItemRemover, which gets the count counter. It then
 * hands the remaining items to DeleteItemsMapper, which gets countAll. The chain blocks for at
 * most one minute, and its Boolean result is only logged; every path returns SUCCESS.
 */
package com.evernote.android.collect

import android.util.Log
import com.evernote.android.job.DailyJob
import com.evernote.android.media.processor.ItemVersion
import kotlin.jvm.internal.Ref
import logging3.Timber as Logger
import java.util.concurrent.TimeUnit

/**
 * Daily job that removes items from the media processor and deletes orphaned files.
 */
class DailyOrphanCleanupJob : DailyJob() {

    override fun onRunDailyJob(params: Params): DailyJobResult {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "onRunDailyJob")
        }

        val collect = CollectManager.create(context)

        if (!collect.storage.ensureStorageDirExists()) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "Storage not available")
            }
            // Missing storage skips the cleanup but still reports SUCCESS.
            return DailyJobResult.SUCCESS
        }

        val mediaProcessor = collect.mediaProcessor

        // IntRef holders let the chain's mapper objects share counters that are read only after
        // blockingAwait returns.
        val count = Ref.IntRef()
        val countAll = Ref.IntRef()
        val cleanup = mediaProcessor.clearAllAsync()
                .andThen(mediaProcessor.getItemsAsync())
                .flattenAsObservable(ItemsToIterable)
                .filter(NotActiveFilter)
                .flatMapCompletable(ItemRemover(count, mediaProcessor))
                .andThen(mediaProcessor.getItemsAsync())
                .flatMapCompletable(DeleteItemsMapper(collect, mediaProcessor, countAll))
                .blockingAwait(1, TimeUnit.MINUTES)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Removed ${count.element} items, success $cleanup")
        }

        // every removed item accounts for one file per item version
        val n = countAll.element - (count.element * ItemVersion.values().size)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Deleted $n orphaned files")
        }

        return DailyJobResult.SUCCESS
    }
}

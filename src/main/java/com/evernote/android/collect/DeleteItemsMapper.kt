/*
 * Maps a list of kept items to a Completable that runs DeleteFilesTask for that list, adding
 * successful file deletions to the shared deletedFiles counter.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.Completable
import kotlin.jvm.internal.Ref

internal class DeleteItemsMapper(private val collectManager: CollectManager,
                        private val mediaProcessor: MediaProcessor, private val deletedFiles: Ref.IntRef
) : (List<MediaProcessorItem>) -> Completable {

    override fun invoke(items: List<MediaProcessorItem>): Completable {
        val task = DeleteFilesTask(collectManager, items, mediaProcessor, deletedFiles)
        // fromAction runs the task on each subscription, so subscribing again repeats the scan and
        // adds to the counter again.
        return Completable.fromAction(task)
    }
}

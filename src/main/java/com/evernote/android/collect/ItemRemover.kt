/*
 * For each item it increments the shared removedItems counter and returns the processor's
 * Completable that deletes the item.
 */
package com.evernote.android.collect

import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.Completable
import kotlin.jvm.internal.Ref

internal class ItemRemover(private val removedItems: Ref.IntRef,
                  private val mediaProcessor: MediaProcessor
) : (MediaProcessorItem) -> Completable {
    override fun invoke(item: MediaProcessorItem): Completable {
        // The count goes up when invoke is called, before the returned Completable is subscribed,
        // so it counts requested deletions.
        removedItems.element++
        return mediaProcessor.deleteItem(item)
    }
}
